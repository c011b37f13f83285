package app.device;

import android.util.Log;

/**
 * Writes tagged lines to android.util.Log.
 */
public abstract class Logger
{
    public static void debug(String tag, String message)
    {
        Log.d(tag, message);
    }

    public static void info(String tag, String message)
    {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message)
    {
        Log.w(tag, message);
    }

    public static void warning(String tag, String message)
    {
        warn(tag, message);
    }

    public static void error(String tag, String message)
    {
        Log.e(tag, message);
    }

    public static void log(String tag, String message)
    {
        Log.v(tag, message);
    }
}
