/*
 * Pairs a sex constant with a display name. The nested UserSex enum converts between its constants
 * and three outside forms: integer codes 100 to 104, the input strings "male" and "female", and
 * output labels. These mappings do not mirror each other, as the method comments show.
 */
package com.ixlenor.falibrary.entry.user;

import java.io.Serializable;

public class UserGender implements Serializable {
  private String name;
  private UserSex sex;

  public UserGender(UserSex sex,String name){
    this.sex = sex;
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public UserSex getSex() {
    return sex;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setSex(UserSex sex) {
    this.sex = sex;
  }

  public enum UserSex {
    UserSexFemale,
    UserSexMale,
    UserSexOther,
    UserSexUnisex,
    UserSexNone;

    /**
     * UserSexNone takes the default 100. The codes do not follow declaration order, since Male is
     * 101 and Female is 102.
     */
    public int getTypeValue(){
      int value;
      switch (this){
        case UserSexMale:
          value = 101;
          break;
        case UserSexFemale:
          value = 102;
          break;
        case UserSexOther:
          value = 103;
          break;
        case UserSexUnisex:
          value = 104;
          break;
        default:
          value = 100;
      }
      return value;
    }

    /**
     * Every code outside 101 to 104, including 100, becomes UserSexNone. As a result, getTypeValue
     * followed by convertToType gives back the same constant for all five.
     */
    public static UserSex convertToType(int level){
      UserSex type ;
      switch (level){
        case 101:
          type = UserSexMale;
          break;
        case 102:
          type = UserSexFemale;
          break;
        case 103:
          type = UserSexOther;
          break;
        case 104:
          type = UserSexUnisex;
          break;
        default:
          type = UserSexNone;
          break;
      }
      return type;
    }

    /**
     * The match is exact and case-sensitive, and any other string, such as "Male" or "", becomes
     * UserSexOther. This method never returns UserSexNone or UserSexUnisex, and a null str throws
     * NullPointerException from str.equals.
     */
    public static UserSex convertToUserSex(String str){
        return str.equals("male")?UserSexMale:(str.equals("female")?UserSexFemale:UserSexOther);
    }

    /**
     * The labels differ from the strings convertToUserSex accepts: UserSexMale gives "men", not
     * "male", so passing the result back yields UserSexOther. A null sex throws
     * NullPointerException at the switch, and no current constant reaches the default branch.
     */
    public static String convertToStr(UserSex sex){
      String str;
      switch (sex){
        case UserSexFemale:
          str = "women";
          break;
        case UserSexMale:
          str = "men";
          break;
        case UserSexNone:
          str = "All";
          break;
        case UserSexOther:
          str = "unknow";
          break;
        case UserSexUnisex:
          str = "Unisex";
          break;
        default:
          str = "";
          break;
      }
      return str;
    }

  }

}
