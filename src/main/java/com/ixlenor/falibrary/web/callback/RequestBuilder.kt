/*
 * Builds the JSON string sent with a request. Client, user and message-body data are gathered into
 * one object, encrypted with an AES key built from the device id, and placed under "msg" beside
 * plain deviceId, versionNumber and siteCode fields. buildRequestBody goes through buildRequest,
 * which by default sends no body. A subclass can override buildRequest to pass its own body to
 * buildRequestJson.
 */
package com.ixlenor.falibrary.web.callback

import android.content.Context
import com.ixlenor.falibrary.apks.AppSettings
import com.ixlenor.falibrary.utils.AppUtils
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import app.session.ServiceLocator
import app.crypto.AesCipher
import java.nio.charset.Charset

open class RequestBuilder  {
    @JvmField
    var gson = Gson()

    /**
     * Returns "{}" without encryption when jsonObject is null or isJsonNull holds. Any exception during
     * encryption also leaves "{}", including the !! on a missing device id.
     */
    private fun encryptBody(context: Context, jsonObject: JsonObject?): String {
        var encryptString = "{}"
        val deviceID = com.ixlenor.falibrary.utils.DeviceUtils.getDeviceId(context)

        var aes: AesCipher? = null
        if (deviceID != null) {
            aes = AesCipher(deviceID)
        }

        if (jsonObject == null || jsonObject.isJsonNull) return encryptString
        try {
            val dataBytes = jsonObject.toString().toByteArray(Charset.forName("UTF8"))
            encryptString = aes!!.encrypt(dataBytes)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return encryptString
    }

    protected fun buildRequestJson(context: Context,
                         msgBody: JsonElement?): String {
        // The result has two layers: baseJson is sent as is, while common carries the "common",
        // "user" and "msgbody" objects and becomes the single encrypted string under "msg".
        val baseJson = JsonObject()
        val common = JsonObject()

        common.add("common", buildCommonParams(context))
        common.add("user", buildUserParams((context)))
        // msgbody is always present, as an empty object when the body is null or isJsonNull holds.
        if (msgBody == null || msgBody.isJsonNull) {
            common.add("msgbody", JsonObject())
        } else {
            common.add("msgbody", msgBody)
        }

        baseJson.addProperty("deviceId", com.ixlenor.falibrary.utils.DeviceUtils.getDeviceId(context))
        val test = "deviceId " + com.ixlenor.falibrary.utils.DeviceUtils.getDeviceId(context)

        baseJson.addProperty("versionNumber", AppUtils.getVersionCode(context))

        // Encryption runs after msgbody is added, so the body travels only inside msg; if
        // encryption fails, msg holds "{}".
        val body = encryptBody(context, common)
        baseJson.addProperty("msg", body)

        baseJson.addProperty("siteCode", AppSettings.accessor.getSiteCode())

        val str = baseJson.toString()
        return str
    }

    fun buildBaseRequest(context: Context): String {
        // JsonNull makes buildRequestJson add an empty msgbody object, giving a request with
        // client and user data only.
        return buildRequestJson(context, JsonNull.INSTANCE)
    }

    open fun buildRequest(context: Context): String {
        // Open so that a subclass can replace this no-body default with a call to buildRequestJson
        // carrying its own msgbody.
        return buildBaseRequest(context)
    }

    open fun buildRequestBody(context: Context): String {
        return buildRequest(context)
    }

    private fun buildCommonParams(context: Context): JsonObject {
        val result = JsonObject()

        val user = ServiceLocator.getUserManager().getUserInfo()

        // When getUserInfo returns null, the token is sent as an empty string rather than left
        // out.
        result.addProperty("accessToken", user?.userToken ?: "")
        result.addProperty("deviceType", 1)// type == 1 is android

        result.addProperty("deviceMac", com.ixlenor.falibrary.utils.DeviceUtils.getMacAddress(context))

        result.addProperty("deviceId", com.ixlenor.falibrary.utils.DeviceUtils.getDeviceId(context))

        result.addProperty("appVersionCode", AppUtils.getVersionCode( context))

        val current = java.util.TimeZone.getDefault()
        result.addProperty("timeZoneName", current.id)

        result.addProperty("deviceModel", android.os.Build.MODEL)

        // From API 24 (N) the configuration holds a locale list and its first entry is used, while
        // older versions read the single locale field. For example, a United States English locale
        // gives "US".
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            val locale = context.resources.configuration.locales.get(0)

            result.addProperty("location", locale.country)
        } else {
            result.addProperty("location", context.resources.configuration.locale.country)
        }

        return result
    }


    private fun buildUserParams(context: Context): JsonObject {
        val result = JsonObject()

        // When getUserInfo returns null the object stays empty, so "user" is sent as {} rather
        // than omitted.
        val user = ServiceLocator.getUserManager().getUserInfo()
        user?.let {
            result.addProperty("userId", user.userId)
            result.addProperty("avator", user.userHeadImg)
            result.addProperty("userFirstName", user.userFirstName)
            result.addProperty("userLastName", user.userLastName)
        }

        return result
    }
}
