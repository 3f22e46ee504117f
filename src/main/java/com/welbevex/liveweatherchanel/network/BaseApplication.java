/*
 * Application subclass that keeps one process-wide instance and one shared Volley request queue.
 * onCreate stores the instance that RequestSender reaches through getInstance(), and the queue is
 * created lazily on first use. A static active flag is switched only by activate() and
 * deactivate().
 */
package com.welbevex.liveweatherchanel.network;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class BaseApplication extends android.support.multidex.MultiDexApplication {

    public static final String TAG = "BaseApplication";

    private RequestQueue requestQueue;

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

    public static synchronized BaseApplication getInstance() {
        synchronized (BaseApplication.class) {
            return instance;
        }
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so untagged requests get TAG and can be
     * cancelled together with cancelAll(TAG).
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);

        getRequestQueue().add(req);
    }


    public RequestQueue getRequestQueue() {
        // Created on the first request and reused after that, so every sender shares one queue. It
        // is built from the application context.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this line runs, getInstance() returns null, so any request sent before onCreate
        // would fail.
        instance = this;

        android.support.multidex.MultiDex.install(this);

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
