package com.welbevex.liveweatherchanel.util;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Debug logging that tags each entry with the calling file, line and method.
 */
public class Logger {
    /**
     * Used to enable debugging
     */
    public static boolean enabled = true;

    /**
     * Used to show a log/report in the device log, pointing at the calling method
     *
     * @param e The Exception that you want to log
     */
    public static void logException(Exception e) {
        // Null exceptions and a disabled logger produce no output.
        if (e != null && enabled) {

            final StringWriter result = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(result);
            e.printStackTrace(printWriter);
            String stacktrace = result.toString();

            // Element 3 of the stack trace skips getStackTrace, this method and its frame, landing
            // on the caller; adding a wrapper shifts it.
            String logTag = "DebugLog";
            //Get the file name and line number of the calling method
            String className = Thread.currentThread().getStackTrace()[3].getClassName();
            // Strips the package, so "a.b.Foo$1" becomes "Foo$1" before the inner-class cut.
            String simpleName = className.substring(className.lastIndexOf(".") + 1);
            // Inner classes are reported under the file of their outer class
            String logLine = "at ("
                    + (simpleName.contains("$") ? simpleName.substring(0, simpleName.lastIndexOf("$")) : simpleName)
                    + ".java:" + Thread.currentThread().getStackTrace()[3].getLineNumber() + ") [" + Thread.currentThread().getStackTrace()[3].getMethodName() + "]" + stacktrace;
            Log.e(logTag, logLine);

        }
    }

    /**
     * Used to show a log/report in the device log, pointing at the calling method
     *
     * @param o The Object that you want to log
     */
    public static void logObject(Object o) {
        // Uses toString of the object; null objects are skipped.
        if (o != null && enabled) {

            String stacktrace = o.toString();

            String logTag = "DebugLog";
            //Get the file name and line number of the calling method
            String className = Thread.currentThread().getStackTrace()[3].getClassName();
            String simpleName = className.substring(className.lastIndexOf(".") + 1);
            // Inner classes are reported under the file of their outer class
            String logLine = "at ("
                    + (simpleName.contains("$") ? simpleName.substring(0, simpleName.lastIndexOf("$")) : simpleName)
                    + ".java:" + Thread.currentThread().getStackTrace()[3].getLineNumber() + ") [" + Thread.currentThread().getStackTrace()[3].getMethodName() + "]" + stacktrace;
            Log.e(logTag, logLine);

        }
    }

}
