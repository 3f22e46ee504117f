package com.welbevex.liveweatherchanel.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.view.Gravity;
import android.widget.Toast;

import com.welbevex.liveweatherchanel.util.crash.CrashHandler;

import java.text.SimpleDateFormat;
import java.util.Locale;

@SuppressLint({"SimpleDateFormat", "InlinedApi", "DefaultLocale"})
public class AppUtils {
    /**
     * Used to parse a long from a string
     *
     * @param sLong The string to parse the long value from
     */
    public static long parseLong(String sLong) {
        // Empty or unparseable input gives 0; null input throws before the check.
        long l = 0;
        if (!sLong.equals("")) {
            try {
                l = Long.parseLong(sLong);
            } catch (Exception e) {
                l = 0;
            }
        }
        return l;
    }


    /**
     * Used to format a date
     *
     * @param dateInMilliseconds The date in milliseconds that you want to format as a
     *                           string
     * @param sDateFormat        The format in which you want the date to be formatted
     *                           (ex "dd-MM-yyyy")
     */
    public static String formatDate(Object dateInMilliseconds,
                                    String sDateFormat) {
        long date = 0;
        try {
            // Null becomes the text "null", which does not parse and so yields 0, the epoch.
            date = parseLong(String.valueOf(dateInMilliseconds));
        } catch (Exception e) {
            date = 0;
        }
        // Uses the default locale and timezone; an invalid pattern throws.
        return (new SimpleDateFormat(sDateFormat).format(date));
    }

    /**
     * Used to install a handler for uncaught exceptions
     */
    public static void installCrashHandler(Context context) {
        // Replaces the default handler for every thread in the process.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context));
    }

    /**
     * Used to show a toast
     *
     * @param context the current activity
     * @param msg     the message you want displayed
     */
    public static void showToast(Context context, final String msg) {
        // Empty messages show nothing; a null message throws.
        if (!msg.isEmpty()) {
            Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            // Centred, then shifted 230 pixels down from the centre.
            toast.setGravity(Gravity.CENTER, 0, 230);
            toast.show();
        }
    }

    /**
     * Used to generate a string holding the device's specs
     *
     * @param context the current activity
     */
    public static String buildDeviceInfo(Context context) {
        final StringBuilder result = new StringBuilder();
        result.append("Locale: ").append(Locale.getDefault()).append('\n');

        // A null context skips package details but still reports build fields.
        if (context != null) {
            try {
                final PackageInfo packageInfo = context
                        .getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0);

                result.append("Package: ").append(packageInfo.packageName)
                        .append('\n');
                result.append("Version: ").append(packageInfo.versionName)
                        .append('\n');
                result.append("VersionCode: ").append(packageInfo.versionCode)
                        .append('\n');
            } catch (Exception e) {
                // Package lookup failures are logged and noted in the report instead of thrown.
                Logger.logObject("Error:\n" + e);
                if (context != null) {
                    result.append("Could not get Version information for")
                            .append(context.getPackageName()).append('\n');
                }
            }
        } else {
            result.append("Context == null\n");
        }

        result.append("Phone Model:").append(Build.MODEL)
                .append('\n');
        result.append("Android Version:")
                .append(Build.VERSION.RELEASE).append('\n');
        result.append("Board: ").append(Build.BOARD).append('\n');
        result.append("Brand: ").append(Build.BRAND).append('\n');
        result.append("Device: ").append(Build.DEVICE).append('\n');
        result.append("Host: ").append(Build.HOST).append('\n');
        result.append("ID: ").append(Build.ID).append('\n');
        result.append("Model: ").append(Build.MODEL).append('\n');
        result.append("Product:").append(Build.PRODUCT)
                .append('\n');
        result.append("Type: ").append(Build.TYPE).append('\n');
        return result.toString();

    }
}
