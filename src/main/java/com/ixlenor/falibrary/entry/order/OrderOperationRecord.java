/*
 * Holds one serializable order operation entry: an id, a long timestamp and a description. The
 * strings start empty and the timestamp starts at 0 until their setters are called. Because the
 * class carries @Deprecated, the compiler warns wherever it is used.
 */
package com.ixlenor.falibrary.entry.order;

import java.io.Serializable;

@Deprecated
public class OrderOperationRecord implements Serializable {
  private String recordId = "";
  private long recordTimeStamp = 0;
  private String recordDesc = "";

  public String getRecordDesc() {
    return recordDesc;
  }

  public String getRecordId() {
    return recordId;
  }

  public long getRecordTimeStamp() {
    return recordTimeStamp;
  }

  public void setRecordDesc(String recordDesc) {
    this.recordDesc = recordDesc;
  }

  public void setRecordId(String recordId) {
    this.recordId = recordId;
  }

  public void setRecordTimeStamp(long recordTimeStamp) {
    this.recordTimeStamp = recordTimeStamp;
  }
}
