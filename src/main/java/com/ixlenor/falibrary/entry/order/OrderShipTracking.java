/*
 * Describes an order's shipment tracking: a show type that chooses between H5 and App display, a
 * list of tracking entries and a shipping URL. The show type enum converts to and from the
 * integers 100 and 200. H5 is the fallback in both directions.
 */
package com.ixlenor.falibrary.entry.order;

import java.io.Serializable;
import java.util.List;

public class OrderShipTracking implements Serializable {

  public enum OrderShippingShowType {
    OrderShippingShowTypeH5,
    OrderShippingShowTypeApp;

    /**
     * Any value other than 200 gives H5, so convertToType(0) and convertToType(100) both return
     * OrderShippingShowTypeH5.
     */
    public static OrderShippingShowType convertToType(int value) {
      OrderShippingShowType type;
      switch (value) {
        case 100:
          type = OrderShippingShowTypeH5;
          break;
        case 200:
          type = OrderShippingShowTypeApp;
          break;
        default:
          type = OrderShippingShowTypeH5;
      }
      return type;
    }

    /**
     * The value starts at 100 and only the App constant changes it to 200, so every other constant
     * reports 100.
     */
    public int getValue() {
      int value = 100;
      switch (this) {
        case OrderShippingShowTypeApp:
          value = 200;
          break;
      }
      return value;
    }
  }

  /**
   * TrakingInfo is a non-static inner class, so each instance keeps a reference to an enclosing
   * OrderShipTracking. It must be created through one, as in outer.new TrakingInfo(), and
   * serializing it also serializes that outer object. Its timestamp is kept as a String, not a
   * number.
   */
  public class TrakingInfo implements Serializable {
    private String trackingDesc = "";
    private String trackingTimeStamp = "";

    public String getTrackingDesc() {
      return trackingDesc;
    }

    public String getTrackingTimeStamp() {
      return trackingTimeStamp;
    }

    public void setTrackingDesc(String trackingDesc) {
      this.trackingDesc = trackingDesc;
    }

    public void setTrackingTimeStamp(String trackingTimeStamp) {
      this.trackingTimeStamp = trackingTimeStamp;
    }
  }

  /**
   * Starts null until setShowType is called.
   */
  private OrderShippingShowType showType;
  /**
   * Starts null, and the getter returns the stored list itself. Callers therefore share that list
   * and any changes they make to it.
   */
  private List<TrakingInfo> trakingInfos;
  private String shippingUrl = "";

  public String getShippingUrl() {
    return shippingUrl;
  }

  public OrderShippingShowType getShowType() {
    return showType;
  }

  public List<TrakingInfo> getTrakingInfos() {
    return trakingInfos;
  }

  public void setShippingUrl(String shippingUrl) {
    this.shippingUrl = shippingUrl;
  }

  public void setShowType(OrderShippingShowType showType) {
    this.showType = showType;
  }

  public void setTrakingInfos(List<TrakingInfo> trakingInfos) {
    this.trakingInfos = trakingInfos;
  }
}
