package olive.next.aptereada.Utility;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

public class Debug {
    // Debugger flags
    public static final boolean DEBUG = false;

    /**
     * Sends a verbosity-level log message only in debugger
     *
     * @param message to be sent
     */
    public static void v(String TAG, String message) {
        if (DEBUG) {
            log(message, msg -> Log.v(TAG, msg));
        }
    }

    /**
     * Sends a debug-level log message only in debugger
     *
     * @param message to be sent
     */
    public static void d(String TAG, String message) {
        if (DEBUG) {
            log(message, msg -> Log.d(TAG, msg));
        }
    }

    public static void i(String TAG, String message) {
        if (DEBUG) {
            log(message, msg -> Log.i(TAG, msg));
        }
    }


    public static void w(String TAG, String message) {
        if (DEBUG) {
            log(message, msg -> Log.w(TAG, msg));
        }
    }

    /**
     * Sends a error-level log message only in debugger
     *
     * @param message to be sent
     */
    public static void e(@NonNull String TAG, @Nullable String message) {
        if (DEBUG) {
            if (message != null)
                log(message, msg -> Log.e(TAG, msg));
        }
    }

    // Maximum length of a log message
    private static final int MAX_LOG_LENGTH = 4_000;

    /**
     * Prints the given String in debugger line by line. Splits each line into chunks if its
     * length is larger than the defined MAX_LOG_LENGTH, skips the \n and moves on to the next
     * line when one is encountered
     */
    private static void log(@Nullable String message, @NonNull LogCB logCB) {
        int lineStart = 0;

        // Null Check
        if (message == null) {
            logCB.log("null");
            return;
        }

        int length = message.length();

        while (lineStart < length) {

            // Get the index of next newline char starting from lineStart
            int lineEnd = message.indexOf('\n', lineStart);
            if (lineEnd == -1) // If newline not found set it to end of last line
                lineEnd = length;

            // Print the line in chunks of at most MAX_LOG_LENGTH chars
            while (true) {
                int lineEnd2 = Math.min(lineEnd, lineStart + MAX_LOG_LENGTH);

                // Print until we have come to the end of the line
                logCB.log(message.substring(lineStart, lineEnd2));
                if (lineEnd2 >= lineEnd)
                    break;

                // Advancing lineStart inside the loop ensures each chunk starts where the previous
                // one ended.
                lineStart = lineEnd2;
            }

            // Adding 1 moves past the '\n'; when no newline was found this passes length and ends
            // the outer loop.
            lineStart = lineEnd + 1;
        }
    }

    /**
     * Puts the message and the stack trace on separate lines, or logs only the trace when the
     * message is null.
     */
    private static void log(@Nullable String message, @Nullable Throwable throwable, @NonNull LogCB logCB) {
        if (throwable == null)
            log(message, logCB);
        else
            if (message != null)
                log(message + "\n" + Log.getStackTraceString(throwable), logCB);
            else
                log(Log.getStackTraceString(throwable), logCB);
    }


    private interface LogCB {
        public void log(@NonNull String data);
    }



}
