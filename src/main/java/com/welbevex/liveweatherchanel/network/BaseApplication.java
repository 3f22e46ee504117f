package com.welbevex.liveweatherchanel.network;

import android.text.TextUtils;

import com.a.a.a.m;
import com.a.a.n;
import com.a.a.o;

/**
 * The application object; it owns the single request queue and serves as a static access point to
 * it.
 */
public class BaseApplication extends android.support.d.b {

    public static final String TAG = "BaseApplication";

    private o requestQueue;

    private static BaseApplication instance;

    private static boolean active = false;


    public static boolean isActive() {
        return active;
    }

    public static void activate() {
        active = true;
    }

    public static void deactivate() {
        active = false;
    }

    /**
     * The instance is null until onCreate has run, so callers that run earlier get null.
     */
    public static synchronized BaseApplication getInstance() {
        synchronized (BaseApplication.class) {
            return instance;
        }
    }

    public <T> void addToRequestQueue(n<T> req, String tag) {
        // set the default tag if tag is empty
        req.a(TextUtils.isEmpty(tag) ? TAG : tag);

        getRequestQueue().a(req);
    }


    /**
     * The queue is created lazily on first use with the application context, so it does not hold
     * on to an activity.
     */
    public o getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = m.a(getApplicationContext());
        }

        return requestQueue;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Runs after instance is assigned, so getInstance already works during this set-up.
        android.support.d.a.a(this);

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        Runtime.getRuntime().gc();

    }

    @Override
    public void onTerminate() {
        super.onTerminate();

    }
}
