/*
 * Lists image upload categories and maps each to an integer from 1 to 5 in declaration order.
 * convertToType and getTypeValue are inverse mappings over those five values.
 */
package com.ixlenor.falibrary.entry.others;

public enum OSSUploadImgType {

  UserHeader,
  Post,
  UserModel,
  ServiceImg,
  ChatAttch;

  /**
   * Values outside 1 to 5 keep the initial UserHeader. For example, convertToType(9) returns
   * UserHeader, which getTypeValue reports as 1.
   */
  public static OSSUploadImgType convertToType(int typeInt){
    OSSUploadImgType type = UserHeader;
    switch (typeInt){
      case 1:
        type = UserHeader;
        break;
      case 2:
        type = Post;
        break;
      case 3:
        type = UserModel;
        break;
      case 4:
        type = ServiceImg;
        break;
      case 5:
        type = ChatAttch;
        break;
    }
    return type;
  }

  public int getTypeValue(){
    int value = 1;
    switch (this){
      case Post:
        value = 2;
        break;
      case UserModel:
        value = 3;
        break;
      case ServiceImg:
        value = 4;
        break;
      case ChatAttch:
        value = 5;
        break;
    }
    return value;
  }

}
