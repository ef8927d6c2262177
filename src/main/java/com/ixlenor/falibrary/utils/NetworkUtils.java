/*
 * Maps the active connection to a label for reports: mobile, Wi-Fi or "No Network".
 */
package com.ixlenor.falibrary.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static String getNetworkType(Context context){

        ConnectivityManager connectivityManager;
        NetworkInfo info;
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        info = connectivityManager.getActiveNetworkInfo();
        // No active network and any type other than mobile or Wi-Fi, such as Ethernet, both return
        // "No Network".
        if (info == null) {
            return "No Network";
        } else {
            int nType = info.getType();
            if (nType == ConnectivityManager.TYPE_MOBILE) {
                return "2G/3G/4G";
            } else if (nType == ConnectivityManager.TYPE_WIFI) {
                return "WiFi";
            }
        }
        return "No Network";
    }

}
