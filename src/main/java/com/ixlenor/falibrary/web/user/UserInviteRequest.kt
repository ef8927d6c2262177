/*
 * Builds the invite application request JSON from an InviteForm. Each form field is written under
 * its own key. useCode and the two notification flags are Int fields, so Gson writes them as JSON
 * numbers, while the rest go out as strings. The form's fields are all read-only, so the content
 * is fixed at construction.
 */
package com.ixlenor.falibrary.web.user

import android.content.Context
import com.ixlenor.falibrary.web.callback.RequestBuilder
import com.google.gson.JsonObject

class UserInviteRequest(private val form: InviteForm) : RequestBuilder(){


    fun execute(context: Context): String {
    val jsonObject = JsonObject()

        jsonObject.addProperty("inviteCode","")
        jsonObject.addProperty("contactEmail",form.contactEmail)
        jsonObject.addProperty("firstName",form.firstName)
        jsonObject.addProperty("lastName",form.lastName)
        jsonObject.addProperty("phoneAreaCode",form.phoneAreaCode)
        jsonObject.addProperty("cellPhone",form.cellPhone)
        jsonObject.addProperty("facebook",form.facebook)
        jsonObject.addProperty("instagram",form.instagram)
        jsonObject.addProperty("useCode",form.useCode)
        jsonObject.addProperty("useContent",form.useContent)
        jsonObject.addProperty("from",form.from)
        jsonObject.addProperty("notification01",form.notification01)
        jsonObject.addProperty("notification02",form.notification02)
        jsonObject.addProperty("countryCode",form.countryCode)
        return buildRequestJson(context,jsonObject)
    }

    /**
     * Plain holder for the applicant's contact details, social handles, intended use and
     * notification choices. It does no checking, so the values are sent exactly as given.
     */
    class InviteForm(
        val contactEmail:String,
        val firstName : String,
        val lastName : String,
        val phoneAreaCode : String,
        val cellPhone : String,
        val facebook : String,
        val instagram : String,
        val useCode : Int,
        val useContent : String,
        val from : String,
        val notification01 : Int,
        val notification02 : Int,
        val countryCode : String
    )
}
