/*
 * Builds the request JSON for logging in through a third-party account described by a UserThird.
 * Enum values go out in numeric form: the login type through typeValue and the gender through
 * code. The promoter id is read from the ServiceLocator cache at the moment execute runs. All
 * other fields are copied as they stand.
 */
package com.ixlenor.falibrary.web.user

import android.content.Context
import app.session.ServiceLocator
import com.ixlenor.falibrary.entry.user.UserThird
import com.ixlenor.falibrary.web.callback.RequestBuilder
import com.google.gson.JsonObject

class ThirdPartyLoginRequest(private var userThird: UserThird) : RequestBuilder(){
    fun execute(context: Context): String {
        val jsonObject = JsonObject()
        jsonObject.addProperty("userLoginType", userThird.userLoginType.typeValue)
        jsonObject.addProperty("userOpenid",userThird.userOpenid)
        jsonObject.addProperty("userHeadImg",userThird.userHeadImg)
        jsonObject.addProperty("userFirstName",userThird.userFirstName)
        jsonObject.addProperty("userLastName",userThird.userLastName)
        jsonObject.addProperty("contactEmail",userThird.contactEmail)
        jsonObject.addProperty("gender",userThird.gender.code)
        jsonObject.addProperty("ageRange",userThird.ageRange)
        jsonObject.addProperty("promoterId",ServiceLocator.getPromoterCache().promoterId)
        jsonObject.addProperty("extra",userThird.extra)
        return buildRequestJson(context, jsonObject)
    }
}
