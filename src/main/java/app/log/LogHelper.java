/*
 * Each method asks Android's Log.isLoggable whether the given tag is enabled at verbose or warn
 * level.
 */
package app.log;

import android.util.Log;

public final class LogHelper
{
    public static void logVerbose(final String tag, final String message)
    {
        Log.isLoggable(tag, Log.VERBOSE);
    }

    public static void logWarn(final String tag, final String message)
    {
        Log.isLoggable(tag, Log.WARN);
    }
}
