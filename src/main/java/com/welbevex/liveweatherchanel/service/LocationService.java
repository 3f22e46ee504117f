/*
 * Keeps the device's current place up to date. After start, it connects a Google API client and
 * asks for a single fused location fix. Each fix goes to FetchAddressIntentService, and the result
 * comes back through AddressResultReceiver. Successful results are stored as a SavedPlace under
 * KEY_OBJECT_ADDRESS and announced by broadcast. Failed results fall back to a network
 * reverse-geocode request, answered in onSuccess, onError or onErrorResponse, which save the
 * place, notify widgets and fill the AddressRepository cache. A receiver for GPS provider changes
 * either reconnects the client or re-runs the lookup for the last fix.
 */
package com.welbevex.liveweatherchanel.service;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welbevex.liveweatherchanel.R;
import com.welbevex.liveweatherchanel.util.Logger;
import com.welbevex.liveweatherchanel.model.WeatherLocation;
import com.welbevex.liveweatherchanel.model.geocode.GeocodeItem;
import com.welbevex.liveweatherchanel.model.geocode.GeocodeResponse;
import com.welbevex.liveweatherchanel.model.geocode.GeocodeResult;
import com.welbevex.liveweatherchanel.model.place.Coordinates;
import com.welbevex.liveweatherchanel.model.place.PlaceLocation;
import com.welbevex.liveweatherchanel.model.place.SavedPlace;
import com.welbevex.liveweatherchanel.network.ApiUrls;
import com.welbevex.liveweatherchanel.network.RequestSender;
import com.welbevex.liveweatherchanel.network.RequestType;
import com.welbevex.liveweatherchanel.network.WeatherCallback;
import com.welbevex.liveweatherchanel.storage.SettingsStore;
import com.welbevex.liveweatherchanel.util2.AddressRepository;
import com.welbevex.liveweatherchanel.util2.WeatherUtils;
import com.welbevex.liveweatherchanel.widgets.WidgetsProvider;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Acts as its own Volley, weather-request, API-client and location listener, so all of these
 * callbacks share the location and fetchingAddress fields.
 */
public class LocationService extends Service implements Response.ErrorListener, WeatherCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * An empty subclass, so Gson can capture GeocodeResponse as a runtime Type.
     */
    class GeocodeResponseType extends com.google.gson.reflect.TypeToken<GeocodeResponse> {
    }

    /**
     * Created in onCreate with a Handler, so results from FetchAddressIntentService are delivered
     * on that Handler's thread.
     */
    class AddressResultReceiver extends ResultReceiver {
        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Cleared first, so onConnected does not restart a fetch that has already been
            // answered.
            LocationService.this.fetchingAddress = false;
            String address = resultData.getString("com.goldenheavan.liveweatherforecasting.RESULT_DATA_KEY");
            if (LocationService.this.location != null) {

                try {
                    // Code 0 with a non-empty address is saved as the current place, using the
                    // last fix's coordinates, and announced to listeners.
                    if (resultCode == 0 && address != null && !address.isEmpty()) {
                        try {
                            SavedPlace placeObj = new SavedPlace();
                            placeObj.setQuery(address);
                            placeObj.setLocation(new PlaceLocation(new Coordinates(LocationService.this.location.getLatitude(), LocationService.this.location.getLongitude())));
                            SettingsStore.saveObject(placeObj, "KEY_OBJECT_ADDRESS", LocationService.this.context);
                            LocationService.this.sendBroadcast(new Intent("com.droidteam.weather.location.service"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (resultCode != 0) {
                        try {
                            Logger.logObject("ERROR: " + address);
                            LocationService.this.requestAddress(LocationService.this.location.getLatitude(), LocationService.this.location.getLongitude());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Code 0 with an empty address, such as an empty short form when GPS is
                        // off, also falls back to the network request.
                        try {
                            LocationService.this.requestAddress(LocationService.this.location.getLatitude(), LocationService.this.location.getLongitude());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (OutOfMemoryError ooe) {
                    ooe.printStackTrace();
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (StackOverflowError e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Registered in onCreate for provider changes and unregistered in onDestroy.
     */
    class ProvidersChangedReceiver extends BroadcastReceiver {
        ProvidersChangedReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // If GPS is on, the client is reconnected to get a fresh fix; if off, the address for
            // the last known fix is looked up again.
            boolean isGpsEnabled = LocationService.this.isGpsEnabled();
            try {
                if (isGpsEnabled) {
                    LocationService.this.connectApiClient();
                } else {
                    LocationService.this.requestFallbackAddress();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True from startAddressFetch until AddressResultReceiver gets a result; onConnected uses it
     * to restart a pending fetch.
     */
    protected boolean fetchingAddress;
    private AddressResultReceiver resultReceiver;
    private Context context;
    private GoogleApiClient apiClient;
    /**
     * The last fix from onLocationChanged. The receiver, onSuccess and saveAndBroadcastAddress all
     * read its coordinates.
     */
    protected Location location;
    BroadcastReceiver providerReceiver = new ProvidersChangedReceiver();

    /**
     * Parses in two steps, raw text to JsonObject and then to GeocodeResponse. Any failure returns
     * null, which onSuccess treats like an empty result.
     */
    private GeocodeResponse parseGeocodeResponse(String response) {
        GeocodeResponse geocodeResponse = null;
        try {
            Gson gson = new Gson();
            geocodeResponse = gson.fromJson(gson.fromJson(response, JsonObject.class), new GeocodeResponseType().getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return geocodeResponse;
    }

    /**
     * Appends the name of each component typed administrative_area_level_1, and ", " plus the name
     * of each country component. So [state X, country Y] gives "X, Y". If this throws, the
     * result's status string is returned instead.
     */
    private String buildAddressName(GeocodeResult geocodeResult) {
        String address = "";
        try {
            StringBuilder name = new StringBuilder();
            ArrayList<GeocodeItem> components = geocodeResult.results;
            for (int n = 0; n < components.size(); n++) {
                if (components.get(n).types.contains("administrative_area_level_1")) {
                    name.append(components.get(n).name);
                }
                if (components.get(n).types.contains("country")) {
                    name.append(", ");
                    name.append(components.get(n).name);
                }
            }
            address = name.toString().trim();
        } catch (Exception e) {
            Logger.logException(e);
            address = geocodeResult.getStatus();
        }
        return address;
    }

    private void requestAddress(double latitude, double longitude) {
        // When offline, nothing is sent, so neither the saved place nor the cache changes.
        if (WeatherUtils.isNetworkConnected(this)) {
            Logger.logObject("sendRequest sendRequest sendRequest");
            // The reply is tagged ADDRESS_DETAILS, which onSuccess and onError filter on.
            new RequestSender().sendRequest(ApiUrls.getReverseGeocodeUrl(latitude, longitude), "GET_ADDRESS_FROM_LAT_LNG", true, this, RequestType.ADDRESS_DETAILS);
        }
    }

    /**
     * Disconnects first, so every call starts a fresh connection and therefore a fresh location
     * request in onConnected.
     */
    private void connectApiClient() {
        disconnectApiClient();
        if (apiClient == null) {
            try {
                buildGoogleApiClient();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        apiClient.connect();
    }

    private void disconnectApiClient() {
        if (apiClient != null && apiClient.isConnected()) {
            try {
                apiClient.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void sendWidgetUpdate() {
        // An explicit intent to WidgetsProvider with its update action, so the widgets redraw with
        // the newly saved place.
        Intent widgetIntent = new Intent(this, WidgetsProvider.class);
        widgetIntent.setAction("tohsoft.com.widgetsexample.intent.action.ACTION_UPDATE");
        sendBroadcast(widgetIntent);
    }

    private void requestFallbackAddress() {
        // Does nothing until a first fix has arrived.
        if (location != null) {
            try {
                startAddressFetch();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Used when the network lookup fails. It saves the coordinates with the string resource
     * txt_advertisement as the place name, then notifies listeners and widgets. It reads location,
     * so a fix must already exist.
     */
    private void saveAndBroadcastAddress() {
        SavedPlace address = new SavedPlace();
        PlaceLocation placeLocation = new PlaceLocation(new Coordinates(location.getLatitude(), location.getLongitude()));
        address.setQuery(getString(R.string.txt_advertisement));
        address.setLocation(placeLocation);
        SettingsStore.saveObject(address, "KEY_OBJECT_ADDRESS", context);
        sendBroadcast(new Intent("com.droidteam.weather.location.service"));
        sendWidgetUpdate();
    }

    protected synchronized void buildGoogleApiClient() {
        // Uses context, so onCreate must set context before calling this.
        apiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }


    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects straight away after a suspension.
        apiClient.connect();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Null fixes are ignored, so the previous location and fetch state are kept.
        if (location != null) {
            this.location = location;
            startAddressFetch();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Both fine and coarse permission must be granted; otherwise no update is requested and
        // only a log line is written.
        if (hasLocationPermission(context)) {
            try {
                LocationRequest locationRequest = LocationRequest.create();
                locationRequest.setPriority(100);
                // Times are in milliseconds: a 10 s interval with a 1 s fastest interval.
                // setNumUpdates(1) ends the request after the first fix, which goes to
                // onLocationChanged.
                locationRequest.setInterval(10000L);
                locationRequest.setFastestInterval(1000L);
                locationRequest.setNumUpdates(1);
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (StackOverflowError e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        } else {
            try {
                Logger.logObject("Location permission not granted");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A fetch that was still pending when the client reconnected is started again with the
        // last location.
        if (fetchingAddress) {
            try {
                startAddressFetch();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A transport-level failure uses the same fallback as onError.
        saveAndBroadcastAddress();
    }

    @Override
    public void onError(RequestType requestType, int errorCode, String message) {
        // Only a failed reverse-geocode triggers the fallback save; other request types are
        // ignored.
        if (requestType == RequestType.ADDRESS_DETAILS) {
            saveAndBroadcastAddress();
        }
    }

    @Override
    public void onSuccess(RequestType requestType, String response) {
        if (requestType == RequestType.ADDRESS_DETAILS) {
            // A null or empty body is ignored: nothing is saved or broadcast.
            if (response != null && !response.isEmpty()) {
                try {
                    GeocodeResponse geocodeResponse = parseGeocodeResponse(response);

                    // A body that does not parse, or an empty result list, produces a broadcast
                    // without changing the saved place.
                    if (geocodeResponse == null || geocodeResponse.getItems().isEmpty()) {
                        try {
                            sendBroadcast(new Intent("com.droidteam.weather.location.service"));
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The first item's getStatus value is used as the name when GPS is on; when
                    // GPS is off, the name built from components replaces it.
                    String address = geocodeResponse.getItems().get(0).getStatus();
                    String addressName = buildAddressName(geocodeResponse.getItems().get(0));
                    if (!WeatherUtils.isGpsEnabled(context)) {
                        address = addressName;
                    }

                    SavedPlace addressObj = new SavedPlace();
                    PlaceLocation placeLocation = new PlaceLocation(new Coordinates(location.getLatitude(), location.getLongitude()));
                    addressObj.setQuery(address);
                    addressObj.setLocation(placeLocation);
                    // Overwrites the place that AlarmService and AddressResultReceiver also use
                    // under KEY_OBJECT_ADDRESS.
                    SettingsStore.saveObject(addressObj, "KEY_OBJECT_ADDRESS", context);

                    sendBroadcast(new Intent("com.droidteam.weather.location.service"));
                    sendWidgetUpdate();

                    // Cached in the same rounded-key form FetchAddressIntentService reads. The
                    // name holds the chosen text and notes holds the component-built name, so a
                    // later geocoder failure at this point can send either one.
                    DecimalFormat decim = new DecimalFormat("#.####");
                    WeatherLocation weatherLocation = new WeatherLocation();
                    weatherLocation.region = decim.format(location.getLatitude());
                    weatherLocation.rating = decim.format(location.getLongitude());
                    weatherLocation.name = address;
                    weatherLocation.notes = addressName;
                    AddressRepository.saveAddress(this, weatherLocation);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only disconnects; the client is next reconnected on a GPS provider change or a new start
        // command.
        disconnectApiClient();
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasLocationPermission(Context context) {
        int hasFineLocationPermission =
                            android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int hasCoarseLocationPermission = android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);

        return hasFineLocationPermission == PackageManager.PERMISSION_GRANTED &&
                hasCoarseLocationPermission == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isGpsEnabled() {
        // Reads the context field, so it works only after onCreate has run.
        return ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public void startAddressFetch() {
        fetchingAddress = true;
        startFetchService();
    }

    /**
     * The receiver and current location go in under the same extra keys that
     * FetchAddressIntentService reads.
     */
    protected void startFetchService() {
        Intent intent = new Intent(this, FetchAddressIntentService.class);
        intent.putExtra("com.goldenheavan.liveweatherforecasting.RECEIVER", resultReceiver);
        intent.putExtra("com.goldenheavan.liveweatherforecasting.LOCATION_DATA_EXTRA", location);
        startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // context is set before buildGoogleApiClient, which passes it to the builder.
        context = this;
        resultReceiver = new AddressResultReceiver(new Handler());
        buildGoogleApiClient();
        // Listens for location provider changes for the lifetime of the service.
        registerReceiver(providerReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    @Override
    public void onDestroy() {
        // Unregistered before the client is disconnected, so a late provider change cannot
        // reconnect a service that is being destroyed.
        unregisterReceiver(providerReceiver);
        disconnectApiClient();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command reconnects the client, which leads to one new location request in
        // onConnected.
        connectApiClient();
        return super.onStartCommand(intent, flags, startId);
    }
}
