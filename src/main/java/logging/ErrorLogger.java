/*
 * A single shared logger that writes messages and exceptions at error level under one tag.
 * recordException passes the throwable to Log.e so that its stack trace is logged too.
 */
package logging;

import android.util.Log;

/**
 * Sends the screens' error reports to the Android log.
 */
public final class ErrorLogger {
    private static final String TAG = "ErrorLogger";
    private static final ErrorLogger INSTANCE = new ErrorLogger();

    private ErrorLogger() {
    }

    public static ErrorLogger getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.e(TAG, message);
    }

    public void recordException(Throwable throwable) {
        Log.e(TAG, "Exception", throwable);
    }
}
