/*
 * Wraps Volley string GET requests with three ways of delivering the reply. sendRequestToTask
 * decodes the reply with WeatherUtils.decodeFromTransport and runs a caller-supplied AsyncTask
 * with it. sendRequest decodes the reply and calls WeatherCallback.onSuccess. sendRawRequest
 * passes the body unchanged. All three read the body as UTF-8, use a 15 second timeout with no
 * retries, skip the cache, and can first cancel earlier requests with the same tag on the shared
 * BaseApplication queue.
 */
package com.welbevex.liveweatherchanel.network;

import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.welbevex.liveweatherchanel.util.Logger;
import com.welbevex.liveweatherchanel.util2.WeatherUtils;

public class RequestSender {

    public void sendRequestToTask(String url, String tag, boolean shouldCancelPrevious,
                                  final AsyncTask<Object, Object, Object[]> task) {


        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The body is decoded twice, once for this log line and once for the value given
                // to the task.
                Logger.logObject("response: "+ WeatherUtils.decodeFromTransport(response));
                // Both success and error feed the same task; an error hands it an empty text.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, WeatherUtils.decodeFromTransport(response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    // Reads the bytes as UTF-8 whatever charset the response headers name;
                    // Volley's stock StringRequest would use the header charset, or ISO-8859-1
                    // when none is given.
                    String utf8String = new String(response.data, "UTF-8");
                    return Response.success(utf8String, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };

        // 15000 ms initial timeout, 0 retries and backoff multiplier 1. A request with no reply
        // within 15 seconds fails once with a TimeoutError, which the other two methods map to
        // 408.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
        // Every call goes to the network; replies are not stored in Volley's cache.
        request.setShouldCache(false);

        if (shouldCancelPrevious) {
            // cancelAll(tag) drops any queued or running request with this tag, and Volley does
            // not deliver replies for cancelled requests. As a result, only the newest request per
            // tag reports back.
            BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
        }
        BaseApplication.getInstance().addToRequestQueue(request, tag);
    }

    public void sendRequest(String url, String tag, boolean shouldCancelPrevious,
                            final WeatherCallback callback, final RequestType requestType) {
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // onSuccess receives the decoded body, unlike sendRawRequest.
                callback.onSuccess(requestType, WeatherUtils.decodeFromTransport(response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError", error.toString());
                error.printStackTrace();

                // The listed error types are mapped to codes; any other error is reported as 0.
                if (error instanceof TimeoutError) {
                    callback.onError(requestType, 408, "Network Error");
                } else if (error instanceof NoConnectionError) {
                    callback.onError(requestType, 201, "Network Error");
                } else if (error instanceof AuthFailureError) {
                    callback.onError(requestType, 401, "Network Error");
                } else if (error instanceof ServerError) {
                    callback.onError(requestType, 100, "Network Error");
                } else if (error instanceof NetworkError) {
                    callback.onError(requestType, 102, "Network Error");
                } else if (error instanceof ParseError) {
                    callback.onError(requestType, 103, "Network Error");
                } else {
                    callback.onError(requestType, 0, "Network Error");
                }
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    String utf8String = new String(response.data, "UTF-8");
                    return Response.success(utf8String, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
        request.setShouldCache(false);

        if (shouldCancelPrevious) {
            BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
        }
        BaseApplication.getInstance().addToRequestQueue(request, tag);
    }

    /**
     * Package-private. The body reaches onSuccess without decoding, for replies that come straight
     * from a service rather than through the proxy, such as LocationDetector's IP lookup.
     */
    void sendRawRequest(String url, String tag, boolean shouldCancelPrevious,
                        final WeatherCallback callback, final RequestType requestType) {
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callback.onSuccess(requestType, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError", error.toString());
                error.printStackTrace();

                // Same error-to-code mapping as sendRequest: 408, 201, 401, 100, 102, 103, or 0
                // for anything else.
                if (error instanceof TimeoutError) {
                    callback.onError(requestType, 408, "Network Error");
                } else if (error instanceof NoConnectionError) {
                    callback.onError(requestType, 201, "Network Error");
                } else if (error instanceof AuthFailureError) {
                    callback.onError(requestType, 401, "Network Error");
                } else if (error instanceof ServerError) {
                    callback.onError(requestType, 100, "Network Error");
                } else if (error instanceof NetworkError) {
                    callback.onError(requestType, 102, "Network Error");
                } else if (error instanceof ParseError) {
                    callback.onError(requestType, 103, "Network Error");
                } else {
                    callback.onError(requestType, 0, "Network Error");
                }
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    String utf8String = new String(response.data, "UTF-8");
                    return Response.success(utf8String, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
        request.setShouldCache(false);

        if (shouldCancelPrevious) {
            BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
        }

        BaseApplication.getInstance().addToRequestQueue(request, tag);
    }

}
