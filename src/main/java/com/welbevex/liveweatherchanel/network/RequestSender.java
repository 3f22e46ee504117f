package com.welbevex.liveweatherchanel.network;

import android.os.AsyncTask;
import android.util.Log;

import com.a.a.a.g;
import com.a.a.a.l;
import com.a.a.j;
import com.a.a.k;
import com.a.a.m;
import com.a.a.p;
import com.a.a.s;
import com.a.a.t;
import com.a.a.u;
import com.welbevex.liveweatherchanel.util.Logger;
import com.welbevex.liveweatherchanel.util2.WeatherUtils;

/**
 * Sends GET requests on the shared queue with a 15-second timeout and no retries.
 */
public class RequestSender {

    public void sendRequestToTask(String url, String tag, boolean shouldCancelPrevious,
                                  final AsyncTask<Object, Object, Object[]> task) {


        l request = new l(0, url, new p.b<String>() {
            @Override
            public void a(String response) {
                Logger.logObject("response: "+ WeatherUtils.decodeFromTransport(response));
                // Both success and error feed the same task, so the task has to tell the decoded
                // body apart from the error text itself.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, WeatherUtils.decodeFromTransport(response));
            }
        }, new p.a() {
            @Override
            public void a(u error) {
                error.printStackTrace();
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(error));
            }
        }) {
            @Override
            protected p<String> a(k response) {
                try {
                    // The body is read as UTF-8 whatever the response charset; if decoding fails
                    // the result is null and not an error.
                    String utf8String = new String(response.b, "UTF-8");
                    return p.a(utf8String, g.a(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };

        // Timeout 15000 ms, 0 retries, backoff 1; so a single slow response fails after 15
        // seconds.
        request.a(new com.a.a.e(15000, 0, 1f));
        // Response caching is turned off so that each weather fetch reaches the network.
        request.a(false);

        // Cancels queued requests with the same tag before adding this one, so only the newest of
        // them delivers.
        if (shouldCancelPrevious) {
            BaseApplication.getInstance().getRequestQueue().a(tag);
        }
        BaseApplication.getInstance().addToRequestQueue(request, tag);
    }

    public void sendRequest(String url, String tag, boolean shouldCancelPrevious,
                            final WeatherCallback callback, final RequestType requestType) {
        l request = new l(0, url, new p.b<String>() {
            @Override
            public void a(String response) {
                callback.onSuccess(requestType, WeatherUtils.decodeFromTransport(response));
            }
        }, new p.a() {
            @Override
            public void a(u error) {
                Log.e("VolleyError", error.toString());
                error.printStackTrace();

                // Only the listed error types are mapped to codes; any other error never reaches
                // the callback.
                if (error instanceof t) {
                    callback.onError(requestType, 408, "Network Error");
                } else if (error instanceof com.a.a.l) {
                    callback.onError(requestType, 201, "Network Error");
                } else if (error instanceof com.a.a.a_2) {
                    callback.onError(requestType, 401, "Network Error");
                } else if (error instanceof s) {
                    callback.onError(requestType, 100, "Network Error");
                } else if (error instanceof j) {
                    callback.onError(requestType, 102, "Network Error");
                } else if (error instanceof m) {
                    callback.onError(requestType, 103, "Network Error");
                }
            }
        }) {
            @Override
            protected p<String> a(k response) {
                try {
                    String utf8String = new String(response.b, "UTF-8");
                    return p.a(utf8String, g.a(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };

        request.a(new com.a.a.e(15000, 0, 1f));
        request.a(false);

        if (shouldCancelPrevious) {
            BaseApplication.getInstance().getRequestQueue().a(tag);
        }
        BaseApplication.getInstance().addToRequestQueue(request, tag);
    }

    /**
     * Same as sendRequest, but it hands over the body without transport decoding.
     */
    void sendRawRequest(String url, String tag, boolean shouldCancelPrevious,
                        final WeatherCallback callback, final RequestType requestType) {
        l request = new l(0, url, new p.b<String>() {
            @Override
            public void a(String response) {
                callback.onSuccess(requestType, response);
            }
        }, new p.a() {
            @Override
            public void a(u error) {
                Log.e("VolleyError", error.toString());
                error.printStackTrace();

                if (error instanceof t) {
                    callback.onError(requestType, 408, "Network Error");
                } else if (error instanceof com.a.a.l) {
                    callback.onError(requestType, 201, "Network Error");
                } else if (error instanceof com.a.a.a_2) {
                    callback.onError(requestType, 401, "Network Error");
                } else if (error instanceof s) {
                    callback.onError(requestType, 100, "Network Error");
                } else if (error instanceof j) {
                    callback.onError(requestType, 102, "Network Error");
                } else if (error instanceof m) {
                    callback.onError(requestType, 103, "Network Error");
                }
            }
        }) {
            @Override
            protected p<String> a(k response) {
                try {
                    String utf8String = new String(response.b, "UTF-8");
                    return p.a(utf8String, g.a(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };

        request.a(new com.a.a.e(15000, 0, 1f));
        request.a(false);

        if (shouldCancelPrevious) {
            BaseApplication.getInstance().getRequestQueue().a(tag);
        }

        BaseApplication.getInstance().addToRequestQueue(request, tag);
    }

}
