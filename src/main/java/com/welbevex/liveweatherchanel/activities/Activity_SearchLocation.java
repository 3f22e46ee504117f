/*
 * Lets the user type a place name, shows matching places in a list, and stores the picked one
 * unless an equal one is already saved. Each text change that leaves the field non-empty sends a
 * location request through RequestSender with this activity as the callback. onSuccess parses the
 * JSON reply with Gson into SavedPlaces and rebuilds the list's adapter over the new places. A tap
 * on a result row reaches onClick, which checks WeatherStore for the same query, adds the place if
 * it is new, and finishes. onCreate also loads a banner ad when online and an interstitial ad.
 */
package com.welbevex.liveweatherchanel.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.welbevex.liveweatherchanel.R;
import com.welbevex.liveweatherchanel.adapter.LocationAdapter;
import com.welbevex.liveweatherchanel.model.place.SavedPlace;
import com.welbevex.liveweatherchanel.model.place.SavedPlaces;
import com.welbevex.liveweatherchanel.network.ApiUrls;
import com.welbevex.liveweatherchanel.network.RequestSender;
import com.welbevex.liveweatherchanel.network.RequestType;
import com.welbevex.liveweatherchanel.storage.WeatherStore;
import com.welbevex.liveweatherchanel.util2.WeatherUtils;
import com.welbevex.liveweatherchanel.weather.LocationCallback;
import com.google.gson.JsonObject;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class Activity_SearchLocation extends BaseActivity implements LocationCallback {

    private EditText searchField;
    private ImageView closeButton;
    private ListView resultsList;
    private LocationAdapter locationAdapter;
    /**
     * Shared by the adapter and onClick, so a clicked position indexes the list currently shown;
     * onSuccess replaces the whole list rather than editing it.
     */
    private ArrayList<SavedPlace> locations = new ArrayList<SavedPlace>();
    /**
     * Created in onCreate only after initViews, so loadInterstitialAd must not run before that
     * point.
     */
    private InterstitialAd interstitialAd;

    /**
     * Sends nothing while offline and shows a long toast instead. The request is tagged
     * LOCATION_REQUEST so that onSuccess can tell this reply apart from others.
     */
    private void searchLocation(String str) {
        try {
            if (WeatherUtils.isNetworkConnected(this)) {
                new RequestSender().sendRequest(ApiUrls.getGeocodeUrl(str), "SEARCH_ADDRESS", true, this, RequestType.LOCATION_REQUEST);
            } else {
                Toast.makeText(getContext(), getString(R.string.network), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses in two steps, first to a JsonObject and then to SavedPlaces through the type token.
     * Any failure, such as malformed JSON, returns null, and onSuccess then leaves the old results
     * in place.
     */
    private SavedPlaces parseLocations(String str) {
        try {
            com.google.gson.Gson gson = new com.google.gson.Gson();
            JsonObject asJsonObject = gson.fromJson(str, JsonObject.class);
            return gson.fromJson(asJsonObject, new LocationTypeToken().getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Skips the request while an ad is already loaded or still loading, so repeated calls never
     * start a second load.
     */
    private void loadInterstitialAd() {
        if (!this.interstitialAd.isLoaded() && !this.interstitialAd.isLoading()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    private void onAdClosed() {
    }

    /**
     * Looked up in onCreate after initViews and hidden there when no network is available.
     */
    private AdView adView;

    private void loadAdView() {
        AdRequest adRequest = new AdRequest.Builder().build();
        this.adView.loadAd(adRequest);
    }

    /**
     * Carries SavedPlaces as the target type that parseLocations hands to Gson via getType.
     */
    static class LocationTypeToken extends com.google.gson.reflect.TypeToken<SavedPlaces> {
    }

    /**
     * Must run after setContentView. The first adapter wraps the initial empty list, so nothing
     * shows until a search succeeds.
     */
    private void initViews() {
        closeButton = (ImageView) findViewById(R.id.iv_close);
        searchField = (EditText) findViewById(R.id.et_search_location);
        resultsList = (ListView) findViewById(R.id.lv_search_location);
        locationAdapter = new LocationAdapter(this, locations, this);
        resultsList.setAdapter(locationAdapter);
        locationAdapter.notifyDataSetChanged();
        closeButton.setOnClickListener(new ClearButtonListener());
        searchField.addTextChangedListener(new SearchTextWatcher());
    }

    private void closeScreen() {
        finish();
    }

    /**
     * Only replies tagged LOCATION_REQUEST are handled here. A null parse result keeps the
     * previous list; otherwise locations points to the new list and a fresh adapter is set over
     * it.
     */
    @Override
    public void onSuccess(RequestType requestType, String str) {
        super.onSuccess(requestType, str);
        if (requestType.equals(RequestType.LOCATION_REQUEST)) {
            try {
                SavedPlaces parseLocations = parseLocations(str);
                if (parseLocations != null) {
                    locations = parseLocations.getPlaces();
                    locationAdapter = new LocationAdapter(this, locations, this);
                    resultsList.setAdapter(locationAdapter);
                    locationAdapter.notifyDataSetChanged();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True only when an active network exists and is connected or connecting; onCreate uses it to
     * decide whether to load the banner.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * Only taps on a result row (ll_item_search) are handled; any other view returns at once
     * without finishing the screen.
     */
    @Override
    public void onClick(View view, int position, boolean isLongClick) {
        boolean alreadySaved;
        switch (view.getId()) {
            case R.id.ll_item_search:
                alreadySaved = false;
                // A place counts as already saved when its query matches a stored one ignoring
                // case; a result or a stored entry with a null query matches nothing.
                if (WeatherStore.getWeatherList(this) != null) {
                    for (int i = 0; i < WeatherStore.getWeatherList(this).size(); i++) {
                        SavedPlace savedPlace = WeatherStore.getWeatherList(this).get(i);
                        if (locations.get(position).getQuery() != null && locations.get(position).getQuery().equalsIgnoreCase(savedPlace.getQuery())) {
                            if (savedPlace.getQuery() != null) {
                                alreadySaved = true;
                            }
                        }
                    }
                }
                // The screen finishes whether or not the place was added. Picking a duplicate just
                // closes it, and only a newly added place sets RESULT_OK.
                if (!alreadySaved) {
                    try {
                        WeatherStore.addWeather(this, locations.get(position));
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        intent.putExtra("KEY_ADD_ADDRESS_SEARCH", locations.get(position));
                    } catch (OutOfMemoryError oe) {
                        oe.printStackTrace();
                    } catch (ArrayIndexOutOfBoundsException aie) {
                        aie.printStackTrace();
                    } catch (ActivityNotFoundException ae) {
                        ae.printStackTrace();
                    } catch (Resources.NotFoundException re) {
                        re.printStackTrace();
                    } catch (NullPointerException ne) {
                        ne.printStackTrace();
                    } catch (StackOverflowError e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException ie) {
                        ie.printStackTrace();
                    }
                }
                break;
            default:
                return;
        }
        finish();
    }

    /**
     * Order matters: initViews needs the layout, and loadInterstitialAd needs interstitialAd,
     * which is created just before it is called.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(null);
        setContentView(R.layout.activity_search_location);
        initViews();
        adView = (AdView) findViewById(R.id.ad_view);
        if (isNetworkAvailable()) {
            try {
                loadAdView();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            adView.setVisibility(View.GONE);
        }
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ad_id_interstitial));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Activity_SearchLocation.this.onAdClosed();
            }
        });
        loadInterstitialAd();
    }

    /**
     * Each non-empty change sends its own request, so typing "Par" sends "P", then "Pa", then
     * "Par". Emptying the field sends nothing and leaves the last results on screen.
     */
    class SearchTextWatcher implements TextWatcher {
        SearchTextWatcher() {
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            if (!charSequence.toString().isEmpty()) {
                try {
                    searchLocation(charSequence.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The first tap clears any typed text; a tap on an already empty field closes the screen.
     */
    class ClearButtonListener implements View.OnClickListener {
        ClearButtonListener() {
        }

        @Override
        public void onClick(View view) {
            if (searchField.getText().toString().isEmpty()) {
                finish();
            } else {
                searchField.setText("");
            }
        }
    }

    /**
     * Ends the screen through closeScreen, which calls finish.
     */
    @Override
    public synchronized void finishOnce() {
        closeScreen();
    }
}
