package com.welbevex.liveweatherchanel.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welbevex.liveweatherchanel.network.RequestType;
import com.welbevex.liveweatherchanel.network.WeatherCallback;

/**
 * The screens' base: it receives request results (screens override what they need) and remembers
 * the last screen created, which settings reads use as their context.
 */
public class BaseActivity extends AppCompatActivity implements WeatherCallback, Response.ErrorListener {

    /**
     * The screen created most recently; null until the first one is created, and it is never
     * cleared.
     */
    private static BaseActivity instance;

    public static BaseActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    public Context getContext() {
        return this;
    }

    /**
     * These do nothing here, so a screen only receives the results it overrides.
     */
    @Override
    public void onSuccess(RequestType requestType, String requestBody) {
    }

    @Override
    public void onError(RequestType requestType, int errorCode, String errorString) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }

    protected synchronized void finishOnce() {
    }
}
