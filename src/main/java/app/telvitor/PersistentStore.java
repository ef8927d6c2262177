/*
 * Reads and writes string values in one private shared-preferences file opened through the
 * application context, so every Context reaches the same storage.
 */
package app.telvitor;

import android.content.Context;

class PersistentStore {

    PersistentStore() {
    }

    static String readPreference(String key, Context context) {
        return context.getApplicationContext().getSharedPreferences("com.braintreepayament.telvitor.persistentstore", 0).getString(key, (String)null);
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background.
     */
    static void writePreference(String key, String value, Context context) {
        context.getApplicationContext().getSharedPreferences("com.braintreepayament.telvitor.persistentstore", 0).edit().putString(key, value).apply();
    }
}
