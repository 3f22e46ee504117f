/*
 * Static helpers for a weather app. They map condition keys such as "clear-day" to drawable ids
 * and localized text, format epoch times in a named time zone, and convert imperial units. They
 * also check device state (network, GPS, overlay permission, running services) and build share
 * intents. Most time formatters take seconds and multiply by 1000, but formatFullDate,
 * formatWithPattern and getAmPm take milliseconds. showProgressDialog and dismissProgressDialog
 * share one static dialog field. encodeForTransport and decodeFromTransport chain the private
 * gzip, Base64, random-padding and URL-coding helpers in opposite orders.
 */
package com.welbevex.liveweatherchanel.util2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welbevex.liveweatherchanel.R;
import com.welbevex.liveweatherchanel.util.Logger;
import com.welbevex.liveweatherchanel.model.weather.WeatherData;
import com.welbevex.liveweatherchanel.service.LockScreen;
import com.welbevex.liveweatherchanel.weather.ShareInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

public class WeatherUtils {
    /**
     * The one dialog tracked app-wide: showProgressDialog replaces it and dismissProgressDialog
     * clears it, so at most one dialog is tracked at a time.
     */
    private static ProgressDialog progressDialog;

    /**
     * Divides by miles per kilometre, so 10 miles gives about 16.09 km.
     */
    public static double milesToKilometers(double paramDouble) {
        return paramDouble / 0.62137D;
    }

    /**
     * Two-step lookup: the icon key is first turned into a small index, then the index picks a
     * widget background; any key not listed keeps -1 and gets the default background.
     */
    public static int getWidgetBackground(String paramString) {
        Object localObject = Integer.valueOf(-1);
        switch (paramString) {
            default:
                break;
            case "partly-cloudy-night":
                localObject = Integer.valueOf(7);
                break;
            case "snow":
                localObject = Integer.valueOf(9);
                break;
            case "sleet":
                localObject = Integer.valueOf(8);
                break;
            case "partly-cloudy-day":
                localObject = Integer.valueOf(6);
                break;
            case "cloudy":
                localObject = Integer.valueOf(1);
                break;
            case "clear-day":
                localObject = Integer.valueOf(2);
                break;
            case "clear-night":
                localObject = Integer.valueOf(3);
                break;
            case "rain":
                localObject = Integer.valueOf(10);
                break;
            case "wind":
                localObject = Integer.valueOf(5);
                break;
            case "fog":
                localObject = Integer.valueOf(4);
                break;
            case "night":
                localObject = Integer.valueOf(0);
                break;
        }
        // Integer.hashCode returns the int value itself, so this switch branches on the index
        // chosen above.
        switch (((Integer) localObject).hashCode()) {
            default:
                return R.drawable.default_bg_widget;
            case 0:
                return R.drawable.night_widget_bg;
            case 1:
                return R.drawable.cloudy_widget_bg;
            case 2:
                return R.drawable.clear_day_widget_bg;
            case 3:
                return R.drawable.clear_night_widget_bg;
            case 4:
                return R.drawable.fog_widget_bg;
            case 5:
                return R.drawable.wind_widget_bg;
            case 6:
                return R.drawable.partly_cloudy_day_widget_bg;
            case 7:
                return R.drawable.partly_cloudy_night_widget_bg;
            case 8:
                return R.drawable.sleet_widget_bg;
            case 9:
                return R.drawable.snow_widget_bg;
            // Index 10 ("rain") has no return of its own and falls through to the rain background
            // below the switch.
            case 10:
        }
        return R.drawable.rain_widget_bg;
    }

    // Maps a bearing in degrees to one of 16 compass sectors of 22.5 degrees each.
    public static String getWindDirection(double paramDouble, Context paramContext) {
        // Adding 11.25 centres each sector on its heading: 350 gives 361.25 / 22.5 = 16.05,
        // truncated to 16, modulo 16 gives 0 (north), while 45 gives 56.25 / 22.5 = 2
        // (north-east). The modulo wraps bearings of 360 or more back into range, and the cast
        // truncates toward zero.
        return new String[]{paramContext.getString(R.string.direction_north), paramContext.getString(R.string.direction_north_north_east), paramContext.getString(R.string.direction_north_east), paramContext.getString(R.string.direction_east_north_east),
                paramContext.getString(R.string.direction_east), paramContext.getString(R.string.direction_east_south_east), paramContext.getString(R.string.direction_south_east), paramContext.getString(R.string.direction_south_south_east), paramContext.getString(R.string.direction_south),
                paramContext.getString(R.string.direction_south_south_west), paramContext.getString(R.string.direction_south_west), paramContext.getString(R.string.direction_west_south_west), paramContext.getString(R.string.direction_west),
                paramContext.getString(R.string.direction_west_north_west), paramContext.getString(R.string.direction_north_west), paramContext.getString(R.string.direction_north_norh_west)}[((int) ((paramDouble + 11.25D) / 22.5D) % 16)];
    }

    /**
     * Builds a string of paramInt characters drawn from the 62 letters and digits; zero or a
     * negative length returns an empty string.
     */
    private static String randomString(int paramInt) {
        SecureRandom localSecureRandom = new SecureRandom();
        StringBuffer localStringBuffer = new StringBuffer();
        for (int i = 0; ; i++) {
            if (i >= paramInt) {
                return localStringBuffer.toString();
            }
            // nextInt with the alphabet length as its bound gives each of the 62 characters the
            // same chance.
            localStringBuffer.append("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".charAt(localSecureRandom.nextInt("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".length())));
        }
    }

    /**
     * Takes milliseconds and uses the device's default time zone, unlike getAmPmInTimeZone; hours
     * 12 to 23 give "PM" and 0 to 11 give "AM".
     */
    public static String getAmPm(long paramLong) {
        if (Integer.parseInt(new SimpleDateFormat("H").format(Long.valueOf(paramLong))) >= 12) {
            return "PM";
        }
        return "AM";
    }

    /**
     * Formats epoch seconds as a 24-hour "HH:mm" clock in the named zone; an unknown zone ID makes
     * TimeZone.getTimeZone fall back to GMT.
     */
    public static String formatTime(long paramLong, String paramString) {
        new GregorianCalendar(TimeZone.getTimeZone(paramString)).setTimeInMillis(paramLong);
        SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("HH:mm");
        localSimpleDateFormat.setTimeZone(TimeZone.getTimeZone(paramString));
        // The input is in seconds, so it is scaled to the milliseconds SimpleDateFormat expects.
        return localSimpleDateFormat.format(Long.valueOf(paramLong * 1000L));
    }

    /**
     * Turns epoch seconds into the localized weekday name as seen in the named zone, so the same
     * instant can give different days in different zones.
     */
    public static String getDayName(long paramLong, String paramString, Context paramContext) {
        GregorianCalendar localGregorianCalendar = new GregorianCalendar(TimeZone.getTimeZone(paramString));
        localGregorianCalendar.setTimeInMillis(1000L * paramLong);
        // Saturday falls through to the return after the switch.
        switch (localGregorianCalendar.get(Calendar.DAY_OF_WEEK)) {
            default:
                return "";
            case Calendar.SUNDAY:
                return paramContext.getString(R.string.day_sunday);
            case Calendar.MONDAY:
                return paramContext.getString(R.string.day_monday);
            case Calendar.TUESDAY:
                return paramContext.getString(R.string.day_tuesday);
            case Calendar.WEDNESDAY:
                return paramContext.getString(R.string.day_wednesday);
            case Calendar.THURSDAY:
                return paramContext.getString(R.string.day_thursday);
            case Calendar.FRIDAY:
                return paramContext.getString(R.string.day_friday);
            case Calendar.SATURDAY:
        }
        return paramContext.getString(R.string.day_saturday);
    }

    /**
     * Matching is exact and case-sensitive; a condition text not listed is returned unchanged
     * rather than translated.
     */
    public static String getWeatherText(String string, Context paramContext) {
        Integer local = Integer.valueOf(-1);
        switch (string) {
            default:
                break;
            case "Drizzle":
                local = Integer.valueOf(4);
                break;
            case "Rain":
                local = Integer.valueOf(8);
                break;
            case "Clear":
                local = Integer.valueOf(2);
                break;
            case "Rain and Breezy":
                local = Integer.valueOf(7);
                break;
            case "Overcast":
                local = Integer.valueOf(1);
                break;
            case "Partly Cloudy":
                local = Integer.valueOf(0);
                break;
            case "Mostly Cloudy":
                local = Integer.valueOf(3);
                break;
            case "Heavy Rain":
                local = Integer.valueOf(6);
                break;
            case "Light Rain":
                local = Integer.valueOf(5);
                break;
        }
        // As in the icon lookups, the Integer hash equals the index, and -1 reaches the default
        // that returns the input text.
        switch (local.hashCode()) {
            default:
                return string;
            case 0:
                return paramContext.getString(R.string.txt_partly_cloudy);
            case 1:
                return paramContext.getString(R.string.txt_overcast);
            case 2:
                return paramContext.getString(R.string.txt_clear);
            case 3:
                return paramContext.getString(R.string.txt_mostly_cloudy);
            case 4:
                return paramContext.getString(R.string.txt_dizzle);
            case 5:
                return paramContext.getString(R.string.txt_light_rain);
            case 6:
                return paramContext.getString(R.string.heavy_rain);
            case 7:
                return paramContext.getString(R.string.txt_rain_breezy);
            // Index 8 ("Rain") falls through to the plain rain string after the switch.
            case 8:
        }
        return paramContext.getString(R.string.txt_rain);
    }

    /**
     * Formats the current instant in the given Joda zone with a Joda pattern; DateTimeZone.forID
     * throws IllegalArgumentException for an ID it does not know.
     */
    public static String formatCurrentTime(String timezone, String pattern) {
        return new DateTime().withZone(DateTimeZone.forID(timezone)).toString(DateTimeFormat.forPattern(pattern));
    }

    /**
     * Null or empty input gives an empty string, data without the gzip header is returned as text,
     * and any failure while reading also ends in an empty string.
     */
    private static String gunzipToString(byte[] paramArrayOfByte) {
        if (paramArrayOfByte == null) {
            return "";
        }
        if (paramArrayOfByte.length == 0) {
            return "";
        }
        try {
            // A one-byte array makes isGzipData index past the end; that exception is caught below
            // and the method returns "".
            if (!isGzipData(paramArrayOfByte)) {
                // Data that is not gzip is decoded with the platform default charset, while gzip
                // data is read as UTF-8.
                return new String(paramArrayOfByte);
            }
            BufferedReader localBufferedReader = new BufferedReader(new InputStreamReader(new GZIPInputStream(new ByteArrayInputStream(paramArrayOfByte)), "UTF-8"));
            StringBuffer localStringBuffer = new StringBuffer();
            while (true) {
                // readLine drops line terminators, so multi-line text comes back joined into one
                // line.
                String str = localBufferedReader.readLine();
                if (str == null) {
                    break;
                }
                localStringBuffer.append(str);
            }
            return localStringBuffer.toString();
        } catch (Exception localException) {
        }
        return "";
    }

    /**
     * Safe to call when no dialog exists; exceptions from dismiss are swallowed, and in that case
     * the field keeps its old reference.
     */
    public static void dismissProgressDialog() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Clearing the field lets the next showProgressDialog start fresh and makes
                // repeated dismiss calls no-ops.
                progressDialog = null;
            }
            return;
        } catch (Exception localException) {
        }
    }

    /**
     * With true, toggleSoftInput flips the keyboard state, so a keyboard that is already visible
     * is hidden; with false, the keyboard is hidden from the focused view's window.
     */
    public static void toggleKeyboard(Activity paramAcitivity, boolean paramBoolean) {
        InputMethodManager localInputMethodManager = (InputMethodManager) paramAcitivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (paramAcitivity.getCurrentFocus() != null) {
            if (paramBoolean) {
                // Both branches do nothing if no view has focus.
                localInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                return;
            }
            localInputMethodManager.hideSoftInputFromWindow(paramAcitivity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Loads a drawable resource id into the view through Glide; a null context skips loading
     * entirely.
     */
    public static void loadImage(Context context, int paramInt, ImageView paramImageView) {
        if (context == null) {
            return;
        }
        try {
            // Exceptions are logged, not rethrown.
            Glide.with(context).load(Integer.valueOf(paramInt)).into(paramImageView);
            return;
        } catch (Exception localException) {
            Logger.logException(localException);
        }
    }

    /**
     * width and height are percentages of the screen size, and -1 leaves that dimension unchanged;
     * for example, height 25 on a 1920-pixel-tall screen gives 1920 * 25 / 100 = 480.
     */
    public static void resizeView(Context context, View paramView, int width, int height) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        int i = metrics.heightPixels;
        int j = metrics.widthPixels;
        if (height != -1) {
            // Multiplying before dividing keeps integer precision until the final division.
            paramView.getLayoutParams().height = (i * height / 100);
        }
        if (width != -1) {
            paramView.getLayoutParams().width = (j * width / 100);
        }
    }

    // With more than two items, every third position (2, 5, 8, ...) is selected; otherwise only the last one.
    public static boolean isSelectedIndex(int index, int count) {
        boolean found = false;
        int j = 0;
        boolean flag = false;
        if (count > 2) {
            List localList = new ArrayList();
            for (int i = 0; i < count; i++) {
                // j counts up to 2 and then marks the current position and resets, so with count 7
                // the trace marks i = 2 and i = 5, and only those two indexes return true.
                if ((j > 0) && (j % 2 == 0)) {
                    localList.add(Integer.valueOf(i));
                    j = 0;
                } else {
                    j++;
                }
            }

            for (Integer integer : (Integer[]) localList.toArray(new Integer[0])) {
                if (index == integer) {
                    found = true;
                    break;
                }
            }
            return found;
        }
        // With count 2, only index 1 is true; with count 0, only index -1 would be.
        if (index == count - 1) {
            flag = true;
        }
        return flag;
    }

    /**
     * Reports true only when an active network exists and reports itself connected; any exception
     * while asking also gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when there is no active network, which falls to
            // the false at the end.
            if (connectivityManager.getActiveNetworkInfo() != null) {
                if (!connectivityManager.getActiveNetworkInfo().isConnected()) {
                    return false;
                }
                return true;
            }
        } catch (Exception localException) {
        }
        return false;
    }

    /**
     * Matches on the fully qualified class name of each running service; on newer Android versions
     * getRunningServices reports only the calling app's own services.
     */
    public static boolean isServiceRunning(Context context, Class<?> paramClass) {
        for (ActivityManager.RunningServiceInfo info : ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE)) {
            // The first match is logged and ends the search.
            if (paramClass.getName().equals(info.service.getClassName())) {
                Logger.logObject(info.service.getClassName() + " is running");
                return true;
            }
        }
        return false;
    }

    /**
     * Compares each running process name with paramString by exact equality and returns at the
     * first match.
     */
    public static boolean isProcessRunning(Context paramContext, String paramString) {
        List localList = ((ActivityManager) paramContext.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        for (int i = 0; ; i++) {
            if (i >= localList.size()) {
                return false;
            }
            if (((ActivityManager.RunningAppProcessInfo) localList.get(i)).processName.equals(paramString)) {
                return true;
            }
        }
    }

    /**
     * Divides by inches per millimetre, so 1 inch gives about 25.4 mm.
     */
    public static double inchesToMillimeters(double paramDouble) {
        return paramDouble / 0.03937D;
    }

    /**
     * Same two-step lookup as getWidgetBackground, but it returns small icons and has no "sleet"
     * or "night" entry.
     */
    public static int getWidgetMinIcon(String icon) {
        Object localObject = Integer.valueOf(-1);
        switch (icon) {
            default:
                break;
            case "partly-cloudy-night":
                localObject = Integer.valueOf(3);
                break;
            case "snow":
                localObject = Integer.valueOf(8);
                break;
            case "partly-cloudy-day":
                localObject = Integer.valueOf(2);
                break;
            case "cloudy":
                localObject = Integer.valueOf(0);
                break;
            case "clear-day":
                localObject = Integer.valueOf(4);
                break;
            case "clear-night":
                localObject = Integer.valueOf(5);
                break;
            case "rain":
                localObject = Integer.valueOf(1);
                break;
            case "wind":
                localObject = Integer.valueOf(7);
                break;
            case "fog":
                localObject = Integer.valueOf(6);
                break;
        }
        // "cloudy" maps to 0, which has no case, so it shares the cloudy default with unknown keys
        // such as "sleet".
        switch (((Integer) localObject).hashCode()) {
            default:
                return R.drawable.ic_cloudy_min;
            case 1:
                return R.drawable.rain_min;
            case 2:
                return R.drawable.partly_day_min;
            case 3:
                return R.drawable.partly_night_min;
            case 4:
                return R.drawable.ic_sun_min;
            case 5:
                return R.drawable.sleep_min;
            case 6:
                return R.drawable.ic_fog_min;
            case 7:
                return R.drawable.wind_min;
            // Index 8 ("snow") falls through to the snow icon below.
            case 8:
        }
        return R.drawable.snow_min;
    }

    /**
     * Formats epoch seconds as a 12-hour "hh:mm" time in the named zone, with no AM/PM marker;
     * getAmPmInTimeZone supplies that marker for the same inputs.
     */
    public static String formatTime12h(long paramLong, String timezone) {
        new GregorianCalendar(TimeZone.getTimeZone(timezone)).setTimeInMillis(paramLong);
        SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("hh:mm");
        localSimpleDateFormat.setTimeZone(TimeZone.getTimeZone(timezone));
        return localSimpleDateFormat.format(Long.valueOf(paramLong * 1000L));
    }

    /**
     * Builds one targeted share intent per app keyword that matches an installed handler; if none
     * match, nothing is shown.
     */
    public static void shareApp(Context paramContext) {
        if (paramContext == null) {
            return;
        }
        List<Intent> localList = new ArrayList<>();
        String[] arrayOfString = new String[6];
        arrayOfString[0] = "facebook";
        arrayOfString[1] = "twitter";
        arrayOfString[2] = "plus";
        arrayOfString[3] = "line";
        arrayOfString[4] = "zalo";
        arrayOfString[5] = "gmail";
        // Keywords are tried in array order, so the first app found, in this order, becomes the
        // chooser's main target.
        for (String str : arrayOfString) {
            Intent localIntent = createShareIntent(paramContext, str);
            if (localIntent == null) {
                continue;
            }
            localList.add(localIntent);
        }

        if (localList.isEmpty()) {
            return;
        }
        // The first matching intent drives the chooser, and the remaining ones are offered as
        // initial choices. A new task is needed when paramContext is not an Activity.
        Intent localIntent = Intent.createChooser(localList.remove(0), "Share app");
        localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        localIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, localList.toArray(new Parcelable[localList.size()]));
        paramContext.startActivity(localIntent);
    }

    /**
     * Any dialog already tracked is dismissed first, so only one dialog is tracked at a time.
     */
    public static void showProgressDialog(Context context, String paramString) {
        dismissProgressDialog();
        try {
            // Exceptions from creating or showing the dialog are swallowed; if only show fails,
            // the field still holds a dialog that is not showing, and the next dismiss clears it.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(paramString);
            progressDialog.show();
            return;
        } catch (Exception localException) {
        }
    }

    // Checks for the GZIP magic bytes 0x1f 0x8b.
    private static boolean isGzipData(byte[] paramArrayOfByte) {
        return (paramArrayOfByte[0] == 31) && (paramArrayOfByte[1] == -117);
    }

    /**
     * 212 gives (212 - 32) / 1.8 = 100, and 32 gives 0.
     */
    public static double fahrenheitToCelsius(double paramDouble) {
        return (paramDouble - 32.0D) / 1.8000000000000000444D;
    }

    /**
     * Same index table as getWidgetBackground but returns full-screen backgrounds; unknown keys
     * get bg1.
     */
    public static int getBackgroundRes(String paramString) {
        Object localObject = Integer.valueOf(-1);
        switch (paramString) {
            default:
                break;
            case "partly-cloudy-night":
                localObject = Integer.valueOf(7);
                break;
            case "snow":
                localObject = Integer.valueOf(9);
                break;
            case "sleet":
                localObject = Integer.valueOf(8);
                break;
            case "partly-cloudy-day":
                localObject = Integer.valueOf(6);
                break;
            case "cloudy":
                localObject = Integer.valueOf(1);
                break;
            case "clear-day":
                localObject = Integer.valueOf(2);
                break;
            case "clear-night":
                localObject = Integer.valueOf(3);
                break;
            case "rain":
                localObject = Integer.valueOf(10);
                break;
            case "wind":
                localObject = Integer.valueOf(5);
                break;
            case "fog":
                localObject = Integer.valueOf(4);
                break;
            case "night":
                localObject = Integer.valueOf(0);
                break;
        }
        switch (((Integer) localObject).hashCode()) {
            default:
                return R.drawable.bg1;
            case 0:
                return R.drawable.night_bg;
            case 1:
                return R.drawable.cloudy_bg;
            case 2:
                return R.drawable.clear_day_bg;
            case 3:
                return R.drawable.clear_night_bg;
            case 4:
                return R.drawable.fog_bg;
            case 5:
                return R.drawable.wind_bg;
            case 6:
                return R.drawable.partly_cloudy_day_bg;
            case 7:
                return R.drawable.partly_cloudy_night_bg;
            case 8:
                return R.drawable.sleet_bg;
            case 9:
                return R.drawable.snow_bg;
            case 10:
        }
        return R.drawable.rain_bg;
    }

    /**
     * Looks for an ACTION_SEND handler whose package or activity name contains the keyword and, if
     * one is found, returns an intent bound to that package carrying the share subject and text;
     * otherwise it returns null.
     */
    public static Intent createShareIntent(Context paramContext, String paramString) {
        Intent localIntent = new Intent(Intent.ACTION_SEND);
        // "gmail" is queried with a wildcard MIME type and every other keyword with plain text,
        // which changes which handlers the query returns.
        localIntent.setType(paramString.equals("gmail") ? "*/*" : "text/plain");
        PackageManager localPackageManager = paramContext.getPackageManager();
        boolean found = false;
        List<ResolveInfo> localList = localPackageManager.queryIntentActivities(localIntent, 0);
        if (localList.isEmpty()) {
            return null;
        }
        for (ResolveInfo info : localList) {
            // Matching is a lowercase substring test, so any package or activity whose name
            // contains the keyword counts.
            if (info.activityInfo.packageName.toLowerCase().contains(paramString)
                    || info.activityInfo.name.toLowerCase().contains(paramString)) {
                localIntent.putExtra(Intent.EXTRA_SUBJECT, "Weather Forecasting");
                localIntent.putExtra(Intent.EXTRA_TEXT, ShareInfo.shareText);
                // When several handlers match, each setPackage overwrites the last, so the last
                // match in the query order wins.
                localIntent.setPackage(info.activityInfo.packageName);
                found = true;
            }
        }
        if (found) {
            return localIntent;
        }
        return null;
    }

    /**
     * Like getAmPm, but it takes epoch seconds and reads the hour in the named zone.
     */
    public static String getAmPmInTimeZone(long paramLong, String timezone) {
        new GregorianCalendar(TimeZone.getTimeZone(timezone)).setTimeInMillis(paramLong);
        SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("H");
        localSimpleDateFormat.setTimeZone(TimeZone.getTimeZone(timezone));
        if (Integer.parseInt(localSimpleDateFormat.format(Long.valueOf(paramLong * 1000L))) >= 12) {
            return "PM";
        }
        return "AM";
    }

    /**
     * TargetApi only quiets lint; the SDK check is what keeps Settings.canDrawOverlays from
     * running below API 23, where this returns true without asking.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean canDrawOverlays(Context paramContext) {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || (Settings.canDrawOverlays(paramContext));
    }

    /**
     * Parses in two steps, text to JsonObject and then to WeatherData; malformed JSON prints its
     * stack trace and returns null.
     */
    public static WeatherData parseForecast(String jsonString) {
        try {
            Gson gson = new Gson();
            JsonObject postObj = gson.fromJson(jsonString, JsonObject.class);
            return gson.fromJson(postObj, new ForecastTypeToken().getType());
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return null;
    }

    /**
     * Formats epoch seconds as "MM/dd" in the named zone.
     */
    public static String formatShortDate(long paramLong, String timezone) {
        new GregorianCalendar(TimeZone.getTimeZone(timezone)).setTimeInMillis(paramLong);
        SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("MM/dd");
        localSimpleDateFormat.setTimeZone(TimeZone.getTimeZone(timezone));
        return localSimpleDateFormat.format(Long.valueOf(paramLong * 1000L));
    }

    /**
     * Opens the overlay-permission screen for this package; the result comes back to the
     * Activity's onActivityResult with request code 1102, so callers must check for that code.
     */
    public static void requestOverlayPermission(Context context) {
        // startActivityForResult exists only on an Activity, so any other context does nothing.
        if ((context instanceof Activity)) {
            ((Activity) context).startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName())), 1102);
        }
    }

    /**
     * Same index table as getWidgetMinIcon but returns the large icon set; "cloudy", "sleet" and
     * unknown keys all get the cloudy icon.
     */
    public static int getMaxIcon(String icon) {
        Object localObject = Integer.valueOf(-1);
        switch (icon) {
            default:
                break;
            case "partly-cloudy-night":
                localObject = Integer.valueOf(3);
                break;
            case "snow":
                localObject = Integer.valueOf(8);
                break;
            case "partly-cloudy-day":
                localObject = Integer.valueOf(2);
                break;
            case "cloudy":
                localObject = Integer.valueOf(0);
                break;
            case "clear-day":
                localObject = Integer.valueOf(4);
                break;
            case "clear-night":
                localObject = Integer.valueOf(5);
                break;
            case "rain":
                localObject = Integer.valueOf(1);
                break;
            case "wind":
                localObject = Integer.valueOf(7);
                break;
            case "fog":
                localObject = Integer.valueOf(6);
                break;
        }
        switch (((Integer) localObject).hashCode()) {
            default:
                return R.drawable.ic_cloudy_max;
            case 1:
                return R.drawable.ic_rain_max;
            case 2:
                return R.drawable.ic_partly_cloudy_day_max;
            case 3:
                return R.drawable.ic_partly_cloudy_night_max;
            case 4:
                return R.drawable.ic_sun_max;
            case 5:
                return R.drawable.ic_sleep_max;
            case 6:
                return R.drawable.ic_fog_max;
            case 7:
                return R.drawable.ic_wind_max;
            // Index 8 ("snow") falls through to the large snow icon.
            case 8:
        }
        return R.drawable.ic_snow_max;
    }

    /**
     * Takes milliseconds, not seconds, and formats the short weekday, month, day and four-digit
     * year in the named zone, using the default locale for the day name.
     */
    public static String formatFullDate(long paramLong, String timezone) {
        new GregorianCalendar(TimeZone.getTimeZone(timezone)).setTimeInMillis(paramLong);
        SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("EEE.MM/dd/yyyy");
        localSimpleDateFormat.setTimeZone(TimeZone.getTimeZone(timezone));
        return localSimpleDateFormat.format(Long.valueOf(paramLong));
    }

    /**
     * Stops the LockScreen service only if it is reported as running; exceptions from either step
     * are swallowed.
     */
    public static void stopLockScreen(Context paramContext) {
        try {
            if (isServiceRunning(paramContext, LockScreen.class)) {
                paramContext.stopService(new Intent(paramContext, LockScreen.class));
            }
            return;
        } catch (Exception localException) {
        }
    }

    /**
     * Formats milliseconds with the caller's pattern in the default time zone and locale; an
     * invalid pattern throws IllegalArgumentException.
     */
    public static String formatWithPattern(long paramLong, String paramString) {
        return new SimpleDateFormat(paramString).format(Long.valueOf(paramLong));
    }

    /**
     * Null passes straight through; on failure the input is returned unchanged.
     */
    public static String urlEncode(String paramString) {
        if (paramString == null) {
            return paramString;
        }
        try {
            // Form encoding turns spaces into '+' and escapes every character other than letters,
            // digits and ".-*_".
            paramString = URLEncoder.encode(paramString, "utf-8");
            return paramString;
        } catch (Exception localException) {
        }
        return paramString;
    }

    /**
     * Checks only the GPS provider, so network-based location being on still gives false here.
     */
    public static boolean isGpsEnabled(Context paramContext) {
        return ((LocationManager) paramContext.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Null passes straight through; malformed percent escapes make decode throw, and the input is
     * then returned unchanged.
     */
    public static String urlDecode(String string) {
        if (string == null) {
            return string;
        }
        try {
            string = URLDecoder.decode(string, "utf-8");
            return string;
        } catch (Exception localException) {
        }
        return string;
    }

    // Gzips and Base64-encodes the text, then pads it with three random 5-character blocks
    // (front, after the 10th character, end) before URL-encoding.
    public static String encodeForTransport(String paramString) {
        // Base64.DEFAULT inserts line breaks every 76 characters; those are
        // stripped below before URL-encoding. The substring calls need at least 10 encoded
        // characters, and any gzip output meets that.
        String temp = Base64.encodeToString(gzipCompress(paramString), Base64.DEFAULT);

        // The padding blocks are letters and digits, which URL-encoding leaves as they are, while
        // the Base64 characters '+', '/' and '=' become percent escapes.
        String x = randomString(5) + temp.substring(0, 10) + randomString(5)
                + temp.substring(10)
                + randomString(5);

        // The replace removes every newline, including the one Base64.DEFAULT adds at the end.
        return urlEncode(x.replace("\n", ""));
    }

    // Reverses encodeForTransport by stripping the three random padding blocks.
    public static String decodeFromTransport(String paramString) {
        // Null and empty input both give null, as does any failure in the steps below.
        if (paramString == null) {
            return null;
        }

        if (paramString.isEmpty()) {
            return null;
        }

        try {
            // For input laid out as five pad characters, ten data characters, five pad, the rest
            // of the data, then five pad, these three steps keep only the data; input shorter than
            // 25 characters throws here and ends in null.
            String str = paramString.substring(0, -5 + paramString.length());

            str = str.substring(5);

            // Removes the middle pad block, which sits at positions 10 to 14 once the leading
            // block is gone.
            str = str.substring(0, 10) + str.substring(15);

            // Runs the steps in this order: Base64-decode, gunzip, then URL-decode the resulting
            // text; percent escapes in paramString itself are not undone here.
            return urlDecode(gunzipToString(Base64.decode(str, Base64.DEFAULT)));
        } catch (Exception localException) {
        }
        return null;
    }

    /**
     * Returns the gzip bytes of the UTF-8 text, or null if any step throws; a null string throws
     * at length() and so also gives null.
     */
    private static byte[] gzipCompress(String string) {
        try {
            ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream(string.length());
            GZIPOutputStream localGZIPOutputStream = new GZIPOutputStream(localByteArrayOutputStream);
            localGZIPOutputStream.write(string.getBytes("UTF-8"));
            // Closing the gzip stream writes its trailer, so toByteArray must come after close or
            // the output would be incomplete.
            localGZIPOutputStream.close();
            byte[] arr = localByteArrayOutputStream.toByteArray();
            localByteArrayOutputStream.close();
            return arr;
        } catch (Exception localException) {
        }
        return null;
    }

    /**
     * Subclassing TypeToken captures WeatherData as a Type that Gson can read back in
     * parseForecast.
     */
    static class ForecastTypeToken extends com.google.gson.reflect.TypeToken<WeatherData> {
    }
}
