/*
 * Resolves a country code for the device, preferring the SIM's country and falling back to the
 * system locale's country. getCountryCode is the entry point: it calls getSimCountry first and
 * asks getLocaleCountry only when that result is empty.
 */
package wellatra.com.kfashiontiy.utils;

import android.content.Context;
import android.content.res.Resources;
import android.telephony.TelephonyManager;

import com.blankj.utilcode.util.Utils;

import java.util.Locale;

/**
 * 国家工具类
 */

public class CountryUtils {

    /**
     * 获取本地所在国家
     */
    public static String getLocaleCountry() {
        // Reads the system-wide configuration, not the app context's, so a locale set only for
        // this app is not seen here.
        Locale locale = Resources.getSystem().getConfiguration().locale;
        return locale.getCountry();
    }

    public static String getSimCountry() {
        TelephonyManager telephonyManager = (TelephonyManager) Utils.getApp()
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            String countryCode = telephonyManager.getSimCountryIso();
            // Upper-cased with Locale.ROOT so the result has the same form as Locale.getCountry,
            // for example "us" becomes "US".
            return countryCode.toUpperCase(Locale.ROOT);
        } else {
            return "";
        }
    }

    public static String getCountryCode() {
        String countryCode = "";
        countryCode = getSimCountry();
        if (countryCode.isEmpty()) {
            countryCode = getLocaleCountry();
        }

        if (countryCode.isEmpty()) {

        }
        return countryCode;
    }
}
