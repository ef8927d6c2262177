/*
 * A serializable user profile holding account, login, contact and notification fields. The
 * companion object defines integer account states for userState. Two nested enums map stored
 * integers back to a login method and a gender, and each falls back to a default when no value
 * matches.
 */
package com.ixlenor.falibrary.entry.user

import java.io.Serializable

class UserInfo : Serializable {


    /**
     * 是否订购过产品
     * 0: 未订购
     * 1: 订购过
     *
     */
    var hasOrder: Int = 0

    /**
     * user account state
     */
    var userState: Int = 0

    var userVIP: UserVip? = null

    var userId: String = ""

    var userFirstName: String = ""

    var userLastName: String = ""

    var userHeadImg: String = ""

    var userOpenId: String = ""

    var userEmailAddress: String = ""
    var passWord: String = ""

    var userToken: String = ""

    /**
     * Defaults to email login, which is also what fromTypeValue returns for unknown values.
     */
    var userLoginType: UserLoginMethod = UserLoginMethod.UserLoginMethodEmail

    var userGender: UserSex = UserSex.UserSexNone
    var contactEmail=""
    var country: String = ""

    var ageRange: String = ""

    var countryCode: String = ""
    var notification01 = true
    var notification02 = true

    var refusedReason = ""

    var extra: String = ""
    /**
     * user account states
     */
    companion object {
        /**
         * These are plain integers rather than an enum, so userState can hold values outside this
         * set.
         */
        const val StateDisable = 120
        const val StateNormal = 100
        const val StateUnactivie = 110

        /** VIP request pending */
        const val StateVipRequesting = 111

        /** VIP request rejected */
        const val StateVipReject = 112
    }


    /**
     * typeValue is the integer used to map back to a constant. Values do not follow declaration
     * order: Google is 7 and Apple is 2.
     */
    enum class UserLoginMethod(var typeValue:Int) {
        /** none */
        UserLoginMethodNone(0),
        /** user emaile bilen yngirdi */
        UserLoginMethodEmail(1),

        /** user goggle bilen yngirdi */
        UserLoginMethodGoogle(7),

        /** user facebook bilen yngirdi */
        UserLoginMethodFacebook(5),

        /** user apple bilen yngirdi */
        UserLoginMethodApple(2),

        /** user twitter bilen yngirdi */
        UserLoginMethodTwitter(6);

        companion object {
            /**
             * Checks the five known codes in turn. Any other value returns UserLoginMethodEmail,
             * including 0 for UserLoginMethodNone, so 3 and 0 both give Email.
             */
            fun fromTypeValue(typeValue : Int) : UserLoginMethod{
                return if (typeValue == 1) {
                    UserLoginMethodEmail
                }else if (typeValue == 7) {
                    UserLoginMethodGoogle
                }else if (typeValue == 5) {
                    UserLoginMethodFacebook
                }else if (typeValue == 2) {
                    UserLoginMethodApple
                }else if (typeValue == 6) {
                    UserLoginMethodTwitter
                }else{
                    UserLoginMethodEmail//默认邮箱
                }
            }
        }
    }


    /**
     * 用户性别的枚举项
     */

    enum class UserSex(var code:Int,var sexName: String) {
        UserSexFemale(102,"female"),
        UserSexMale(101,"male"),
        UserSexOther(100,"other"),
        UserSexNone(103,"unKnown");

        companion object {
            /**
             * Scans every constant and keeps the last one whose code matches. The codes are
             * distinct, so at most one matches, and an unmatched code such as 99 leaves
             * UserSexNone.
             */
            fun fromCode(code: Int): UserSex {
                var type: UserSex = UserSexNone
                values().forEach {
                    if (it.code == code) {
                        type = it
                    }
                }
                return type
            }
        }


    }
}
