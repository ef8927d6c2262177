/*
 * Builds the email registration request JSON from the account details given at construction plus a
 * promoter id. The promoter id is read from the ServiceLocator cache each time execute runs, not
 * when the object is created, so it holds whatever is cached at send time.
 */
package com.ixlenor.falibrary.web.user

import android.content.Context
import app.session.ServiceLocator
import com.ixlenor.falibrary.web.callback.RequestBuilder
import com.google.gson.JsonObject

class EmailRegisterRequest(
        private val emailAddress:String,
        private val password:String,
        private val userFirstName:String,
        private val userLastName:String,
        private val couponCode:String
    ) : RequestBuilder(){
    fun execute(context: Context): String {
        val jsonObject = JsonObject()
        jsonObject.addProperty("emailAddress",emailAddress)
        jsonObject.addProperty("password",password)
        jsonObject.addProperty("userFirstName",userFirstName)
        jsonObject.addProperty("userLastName",userLastName)
        jsonObject.addProperty("promoterId",ServiceLocator.getPromoterCache().promoterId)
        jsonObject.addProperty("couponCode",couponCode)
        return buildRequestJson(context,jsonObject)
    }

}
