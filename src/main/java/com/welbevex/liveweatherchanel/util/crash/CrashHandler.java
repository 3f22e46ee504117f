/*
 * Logs the device details and the stack trace of an uncaught exception, then passes the exception
 * on to the handler that was the default when this one was built.
 */
package com.welbevex.liveweatherchanel.util.crash;

import android.content.Context;

import com.welbevex.liveweatherchanel.util.AppUtils;
import com.welbevex.liveweatherchanel.util.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Logs an uncaught exception with the device's details, then hands it to the handler that was
 * installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Context context;
    private Thread.UncaughtExceptionHandler previousHandler;

    public CrashHandler(Context context) {
        this.context = context;
        // Captured at construction, so this object must be built before it is installed as the
        // default handler.
        this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        StringWriter stackTrace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stackTrace));
        Logger.logObject(AppUtils.buildDeviceInfo(context) + stackTrace);
        // With no earlier handler, nothing runs after the log entry.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
