/*
 * Reads and writes strings in one private preferences file shared by the library, such as the
 * cached device id.
 */
package com.ixlenor.falibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

@Deprecated
public class PreferenceUtils {

    public static void saveString(Context ctx, String key, String value) {
        // A null context makes saving do nothing and makes reading return the default.
        if (ctx == null)
            return;
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("sharedPerferences_library", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        // A null or empty value removes the key, so reading it afterwards yields the caller's
        // default.
        if (value == null || "".equals(value)) {
            edit.remove(key);
        } else {
            edit.putString(key, value);
        }
        // commit writes synchronously before returning; its success flag is ignored.
        edit.commit();
    }

    public static String getString(Context ctx, String key, String def_value) {
        if(ctx==null)
            return def_value;
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("sharedPerferences_library", Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, def_value);
    }

}
