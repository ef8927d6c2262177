/*
 * Supplies device identifiers and environment strings. getDeviceId stores its first result in
 * preferences under a hashed key and returns that stored value on later calls. On first use it
 * picks a telephony id, a MAC address or the Android ID depending on READ_PHONE_STATE, and falls
 * back to a random UUID. getDeviceId and getMacAddress can call each other, but only in opposite
 * permission branches, so neither calls back into the other.
 */
package com.ixlenor.falibrary.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ixlenor.falibrary.apks.AppSettings;

import java.util.TimeZone;
import java.util.UUID;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class DeviceUtils {

    public static String getDeviceId(Context context) {
        // A non-empty cached id returns at once, so later calls skip the permission and hardware
        // lookups.
        String sid = PreferenceUtils.getString(context, MD5Utils.md5("getDeviceId"), "");
        if (sid != null && !sid.isEmpty())
            return sid;

        if (androidx.core.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                // A SecurityException or a null id from the telephony service falls through to the
                // Wi-Fi MAC address.
                sid = telManager.getDeviceId();
            } catch (SecurityException ex) {
                sid = null;
            }
            if (sid == null) {
                sid = getMacAddress(context);
            }
        } else {
            sid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        // When every source gave null or empty, a random UUID becomes the id; it is persisted
        // below, so the same value is returned from then on.
        if (sid == null || sid.isEmpty())
            sid = "" + UUID.randomUUID();

        PreferenceUtils.saveString(context, MD5Utils.md5("getDeviceId"), sid);
        if(sid.isEmpty()) {
            sid = AppSettings.accessor.getBrand();
        }
        return sid;
    }

    public static String getMacAddress(Context context) {
        if (androidx.core.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            WifiManager wifi    = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info    = wifi == null ? null : wifi.getConnectionInfo();
            // A null Wi-Fi service or null connection info yields null, which getDeviceId then
            // replaces with a UUID.
            return info == null ? null : info.getMacAddress();
        } else {
            String address = null;
            try {
                // Without the permission the advertising id is used; any exception falls back to
                // getDeviceId, which in this branch reads the Android ID instead of calling back
                // here.
                address = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            } catch (Exception ex) {
                ex.printStackTrace();
                address = getDeviceId(context);
            }
            return address;
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns the ID of the default zone, which reflects the device setting at call time.
     */
    public static  String getTimeZoneId() {
        TimeZone tz = TimeZone.getDefault();
        return tz.getID();
    }

}
