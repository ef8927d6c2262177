/*
 * Holds an access key id, secret and security token together with an expiration stored as a long.
 * The strings start empty and expiration starts at 0 until their setters are called.
 */
package com.ixlenor.falibrary.entry.others;

import java.io.Serializable;

/**
 * 阿里云临时凭证相关信息
 */
public class OSSCredential implements Serializable {
  private String accessKeyId = "";
  private String accessKeySecret = "";
  private String securityToken = "";
  /**
   * The class does not fix this value's unit or reference point; it only stores the long it is
   * given.
   */
  private long expiration = 0;

  public String getAccessKeyId() {
    return accessKeyId;
  }

  public String getAccessKeySecret() {
    return accessKeySecret;
  }

  public long getExpiration() {
    return expiration;
  }

  public String getSecurityToken() {
    return securityToken;
  }

  public void setAccessKeyId(String accessKeyId) {
    this.accessKeyId = accessKeyId;
  }

  public void setAccessKeySecret(String accessKeySecret) {
    this.accessKeySecret = accessKeySecret;
  }

  public void setExpiration(long expiration) {
    this.expiration = expiration;
  }

  public void setSecurityToken(String securityToken) {
    this.securityToken = securityToken;
  }
}
