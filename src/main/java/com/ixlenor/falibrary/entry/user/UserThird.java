/*
 * Holds a third-party login profile: login method, open id, avatar URL, first and last name,
 * email, gender, age range and an extra string. convertByUserInfo fills all nine from a UserInfo,
 * and toString prints them. Gender uses UserInfo.UserSex, not the same-named enum nested in
 * UserGender.
 */
package com.ixlenor.falibrary.entry.user;

import java.io.Serializable;

public class UserThird implements Serializable {

  /**
   * 注册方式
   */
  private UserInfo.UserLoginMethod userLoginType;

  /**
   * 注册id
   */
  private String userOpenid = "";

  /**
   * 头像图片地址
   */
  private String userHeadImg = "";

  /**
   * 用户名
   */
  private String userFirstName = "";

  /**
   * 用户名
   */
  private String userLastName = "";

  /**
   * 邮箱
   */
  private String contactEmail = "";

  /**
   * 性别
   */
  private UserInfo.UserSex gender;

  /**
   * 年龄范围
   */
  private String ageRange;

  /**
   * Starts as an empty string, whereas ageRange, userLoginType and gender start null. toString
   * therefore prints null for those three until they are set.
   */
  private String extra = "";

  /**
   * Copies nine values one setter at a time, so a null userInfo throws NullPointerException at the
   * first getter. Each setter stores its argument as given, so a null returned by a UserInfo
   * getter replaces the empty-string default.
   */
  public static UserThird convertByUserInfo(UserInfo userInfo) {
    UserThird third = new UserThird();
    third.setUserOpenid(userInfo.getUserOpenId());
    third.setUserFirstName(userInfo.getUserFirstName());
    third.setUserLastName(userInfo.getUserLastName());
    third.setUserHeadImg(userInfo.getUserHeadImg());
    third.setContactEmail(userInfo.getContactEmail());
    third.setUserLoginType(userInfo.getUserLoginType());
    third.setGender(userInfo.getUserGender());
    third.setAgeRange(userInfo.getAgeRange());
    third.setExtra(userInfo.getExtra());
    return third;
  }

  public String getAgeRange() {
    return ageRange;
  }

  public String getContactEmail() {
    return contactEmail;
  }

  public String getExtra() {
    return extra;
  }

  public UserInfo.UserSex getGender() {
    return gender;
  }

  public String getUserFirstName() {
    return userFirstName;
  }

  public String getUserHeadImg() {
    return userHeadImg;
  }

  public String getUserLastName() {
    return userLastName;
  }

  public UserInfo.UserLoginMethod getUserLoginType() {
    return userLoginType;
  }

  public String getUserOpenid() {
    return userOpenid;
  }

  public void setAgeRange(String ageRange) {
    this.ageRange = ageRange;
  }

  public void setContactEmail(String contactEmail) {
    this.contactEmail = contactEmail;
  }

  public void setExtra(String extra) {
    this.extra = extra;
  }

  public void setGender(UserInfo.UserSex gender) {
    this.gender = gender;
  }

  public void setUserFirstName(String userFirstName) {
    this.userFirstName = userFirstName;
  }

  public void setUserHeadImg(String userHeadImg) {
    this.userHeadImg = userHeadImg;
  }

  public void setUserLastName(String userLastName) {
    this.userLastName = userLastName;
  }

  public void setUserLoginType(UserInfo.UserLoginMethod userLoginType) {
    this.userLoginType = userLoginType;
  }

  public void setUserOpenid(String userOpenid) {
    this.userOpenid = userOpenid;
  }

  /**
   * String fields are wrapped in single quotes but the two enums are not. A null string prints
   * inside the quotes, for example ageRange='null', while a null enum prints as a bare null.
   */
  @Override
  public String toString() {
    return "UserThird{" +
      "userLoginType=" + userLoginType +
      ", userOpenid='" + userOpenid + '\'' +
      ", userHeadImg='" + userHeadImg + '\'' +
      ", userFirstName='" + userFirstName + '\'' +
      ", userLastName='" + userLastName + '\'' +
      ", contactEmail='" + contactEmail + '\'' +
      ", gender=" + gender +
      ", ageRange='" + ageRange + '\'' +
      ", extra='" + extra + '\'' +
      '}';
  }
}
