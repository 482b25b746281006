package a.a.a.b;

import android.util.Log;

/**
 * The SDK's log helper: a for debug messages and caught exceptions, b for errors.
 */
public class a_2 {
    private static final String TAG = "ggsdk";

    public static void a(String message) {
        Log.d(TAG, message);
    }

    public static void a(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    public static void b(String message) {
        Log.e(TAG, message);
    }
}
