/*
 * Holds a full-cut baseline, a discount and an order integer as a value object. equals and
 * hashCode both use all three fields, so instances with equal values act as the same key in hash
 * sets and maps. toString prints the same three fields.
 */
package com.ixlenor.falibrary.entry.others;

import java.io.Serializable;

public class GlobalFullCut implements Serializable {

  private double fullCutBaseLine = 0;
  private double fullCutDiscount = 0;
  private int fullCutOrder = 0;

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    GlobalFullCut that = (GlobalFullCut) o;

    // Double.compare is used instead of ==, so NaN equals NaN and 0.0 differs from -0.0. This
    // matches the bit-based hashCode below.
    if (Double.compare(that.fullCutBaseLine, fullCutBaseLine) != 0) return false;
    if (Double.compare(that.fullCutDiscount, fullCutDiscount) != 0) return false;
    return fullCutOrder == that.fullCutOrder;
  }

  public double getFullCutBaseLine() {
    return fullCutBaseLine;
  }

  public double getFullCutDiscount() {
    return fullCutDiscount;
  }

  public int getFullCutOrder() {
    return fullCutOrder;
  }

  /**
   * Folds each double's 64 bits into 32 by xoring its high and low halves, then combines the
   * fields with multiplier 31. For example, with both doubles 0.0 and order 2, the bits are zero,
   * so result goes 0, then 0, then 2.
   */
  @Override
  public int hashCode() {
    int result;
    long temp;
    temp = Double.doubleToLongBits(fullCutBaseLine);
    result = (int) (temp ^ (temp >>> 32));
    temp = Double.doubleToLongBits(fullCutDiscount);
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    result = 31 * result + fullCutOrder;
    return result;
  }

  /**
   * Changing any field after the object is in a hash set or map changes its hash, so it can no
   * longer be found there.
   */
  public void setFullCutBaseLine(double fullCutBaseLine) {
    this.fullCutBaseLine = fullCutBaseLine;
  }

  public void setFullCutDiscount(double fullCutDiscount) {
    this.fullCutDiscount = fullCutDiscount;
  }

  public void setFullCutOrder(int fullCutOrder) {
    this.fullCutOrder = fullCutOrder;
  }

  @Override
  public String toString() {
    return "GlobalFullCut{" +
      "fullCutBaseLine=" + fullCutBaseLine +
      ", fullCutDiscount=" + fullCutDiscount +
      ", fullCutOrder=" + fullCutOrder +
      '}';
  }
}
