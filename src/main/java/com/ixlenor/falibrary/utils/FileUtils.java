/*
 * Deletes single files and builds a per-brand pictures directory path under the app's external
 * files area.
 */
package com.ixlenor.falibrary.utils;

import android.content.Context;
import android.os.Environment;

import com.ixlenor.falibrary.apks.AppSettings;

import java.io.File;

public class FileUtils {

    public static boolean deleteFile(File f) {
        SecurityManager checker = new SecurityManager();
        // A null file, an empty path, a directory or a missing file returns false; only a
        // successful delete returns true.
        if(f == null || f.getAbsolutePath().equals("")){
            return false;
        }
        checker.checkDelete(f.toString());
        if (f.isFile()) {
            try {
                return f.delete();
            }catch(SecurityException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static String getPicturesPath(Context ctx) {
        File dir = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // mkdir creates only the brand folder and no missing parents; the returned path ends with
        // a slash, so callers can append a file name.
        File file = new File(dir + "/" + AppSettings.accessor.getBrand() + "/");
        if (!file.exists()) {
            file.mkdir();
        }
        return dir + "/" + AppSettings.accessor.getBrand() + "/";
    }
}
