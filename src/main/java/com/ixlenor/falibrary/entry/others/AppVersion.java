/*
 * Carries app update details: a numeric current version with a display name, a download URL, an
 * update flag, a text description and optional HTML content. Every string field except htmlContent
 * starts as an empty string, while htmlContent starts null.
 */
package com.ixlenor.falibrary.entry.others;

import java.io.Serializable;

public class AppVersion implements Serializable {

  /**
   * Stays 0 if setCurrentVersion is never called.
   */
  private int currentVersion;
  private String url = "";
  /**
   * Kept as an int starting at 0; this class stores the value but never interprets it.
   */
  private int forceUpdate = 0;
  private String description = "";
  private String htmlContent;
  private String versionName = "";

  public int getCurrentVersion() {
    return currentVersion;
  }

  public String getDescription() {
    return description;
  }

  public int getForceUpdate() {
    return forceUpdate;
  }

  public String getHtmlContent() {
    return htmlContent;
  }

  public String getUrl() {
    return url;
  }

  public String getVersionName() {
    return versionName;
  }

  public void setCurrentVersion(int currentVersion) {
    this.currentVersion = currentVersion;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setForceUpdate(int forceUpdate) {
    this.forceUpdate = forceUpdate;
  }

  public void setHtmlContent(String htmlContent) {
    this.htmlContent = htmlContent;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public void setVersionName(String versionName) {
    this.versionName = versionName;
  }
}
