/*
 * Pairs a refund reason code with a free-text description. The nested enum maps each reason to an
 * integer and back, so a reason can be stored or sent as an int and restored with convertToType.
 */
package com.ixlenor.falibrary.entry.order;

import java.io.Serializable;

public class OrderRefundReason implements Serializable {

  public enum OrderRefundReasonCode {
    ReasonNoReceived,
    ReasonProductBroken,
    ReasonDontNeed,
    ReasonOthers;

    /**
     * ReasonOthers falls to the default branch and yields 301, and the other three yield 101, 102
     * and 103. As a result, getValue followed by convertToType returns the same constant for every
     * reason.
     */
    public int getValue() {
      int code;
      switch (this) {
        case ReasonNoReceived:
          code = 101;
          break;
        case ReasonProductBroken:
          code = 102;
          break;
        case ReasonDontNeed:
          code = 103;
          break;
        default:
          code = 301;
      }

      return code;
    }

    /**
     * Any code other than 101 to 103 becomes ReasonOthers, including 301 and 0. For example,
     * convertToType(999) returns ReasonOthers, whose getValue is 301, so the unknown number is not
     * kept.
     */
    public static OrderRefundReasonCode convertToType(int code) {
      OrderRefundReasonCode type;
      switch (code) {
        case 101:
          type = ReasonNoReceived;
          break;
        case 102:
          type = ReasonProductBroken;
          break;
        case 103:
          type = ReasonDontNeed;
          break;
        default:
          type = ReasonOthers;
      }
      return type;
    }
  }

  /**
   * Starts null, unlike reasonDesc, until setReasonCode is called.
   */
  private OrderRefundReasonCode reasonCode;
  private String reasonDesc = "";

  public OrderRefundReasonCode getReasonCode() {
    return reasonCode;
  }

  public String getReasonDesc() {
    return reasonDesc;
  }

  public void setReasonCode(OrderRefundReasonCode reasonCode) {
    this.reasonCode = reasonCode;
  }

  public void setReasonDesc(String reasonDesc) {
    this.reasonDesc = reasonDesc;
  }
}
