/*
 * Turns a Location into readable address text and sends it back through the ResultReceiver carried
 * in the intent. It first asks the platform Geocoder for one match. If that fails or finds
 * nothing, it looks up an entry cached under the coordinates, rounded to four decimals, in
 * AddressRepository. On a live match it builds a full address and a short one, sends one of them
 * depending on whether GPS is on, and caches both for later lookups. Result code 0 carries an
 * address and code 1 carries an error message.
 */
package com.welbevex.liveweatherchanel.service;

import android.app.IntentService;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.welbevex.liveweatherchanel.model.WeatherLocation;
import com.welbevex.liveweatherchanel.util2.AddressRepository;
import com.welbevex.liveweatherchanel.util2.WeatherUtils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends IntentService {
    /**
     * Either loaded from AddressRepository when geocoding gives nothing, or built from a live
     * match and saved at the end of onHandleIntent.
     */
    private WeatherLocation cachedAddress;

    /**
     * The caller's receiver, taken from the intent extras; it must be read before sendResult is
     * called.
     */
    protected ResultReceiver receiver;

    public FetchAddressIntentService() {
        super("FetchAddressIntentService");
    }

    /**
     * Both success (code 0, address text) and failure (code 1, error text) use the same bundle
     * key, so the receiver reads one string either way.
     */
    private void sendResult(int resultCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("com.goldenheavan.liveweatherforecasting.RESULT_DATA_KEY", message);
        receiver.send(resultCode, bundle);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        String errorMessage = "";
        Location location = intent.getParcelableExtra("com.goldenheavan.liveweatherforecasting.LOCATION_DATA_EXTRA");
        this.receiver = intent.getParcelableExtra("com.goldenheavan.liveweatherforecasting.RECEIVER");
        List<Address> addresses = null;
        try {
            // Only one match is requested. An I/O failure or out-of-range coordinates leave
            // addresses null and set an error message that may be sent later.
            addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException e) {
            errorMessage = "Service not available";
        } catch (IllegalArgumentException e) {
            errorMessage = "Invalid latitude longitude";
        }
        // Coordinates are rounded to at most four decimals to form the cache key, so 12.345678
        // becomes "12.3457". The same pattern is used when saving below and in LocationService, so
        // the keys match.
        DecimalFormat decim = new DecimalFormat("#.####");
        if (addresses == null || addresses.size() == 0) {
            try {
                this.cachedAddress = AddressRepository.findAddress(this, decim.format(location.getLatitude()), decim.format(location.getLongitude()));
                // When nothing is cached, code 1 is sent with the geocoder's error, or "No address
                // found" if geocoding returned nothing without throwing.
                if (this.cachedAddress == null) {
                    if (errorMessage.isEmpty()) {
                        try {
                            errorMessage = "No address found";
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    sendResult(1, errorMessage);
                    return;
                } else if (WeatherUtils.isGpsEnabled(this)) {
                    try {
                        sendResult(0, this.cachedAddress.name);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        sendResult(0, this.cachedAddress.notes);
                        return;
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
        // From here a live match exists; only the first of the requested single result is used.
        Address address = addresses.get(0);
        ArrayList<String> addressFragments = new ArrayList();
        ArrayList<String> mainAddress = new ArrayList();
        // Address lines are collected from index 0, which often holds the whole address.
        int i = 0;
        // getMaxAddressLineIndex is inclusive, which is why the loop uses <=.
        while (i <= address.getMaxAddressLineIndex()) {
            try {
                addressFragments.add(address.getAddressLine(i));
                i++;
            } catch (Exception ex) {
            }
        }
        // The short form keeps the last two lines only when there are more than two. Lines [a, b,
        // c] give "b, c"; with one or two lines shortStr ends up empty.
        if (addressFragments.size() > 2) {
            mainAddress.add(addressFragments.get(addressFragments.size() - 2));
            mainAddress.add(addressFragments.get(addressFragments.size() - 1));
        }
        String addressStr = TextUtils.join(", ", addressFragments);
        String shortStr = TextUtils.join(", ", mainAddress);
        // GPS on sends the full joined address; GPS off sends the short form, even when that form
        // is empty.
        boolean gpsEnabled = WeatherUtils.isGpsEnabled(this);
        try {
            if (gpsEnabled) {
                sendResult(0, addressStr);
            } else {
                sendResult(0, shortStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Caches the result with the latitude in region and the longitude in rating, so a later
        // failed geocode at the same rounded point can answer from here.
        this.cachedAddress = new WeatherLocation();
        this.cachedAddress.region = decim.format(location.getLatitude());
        this.cachedAddress.rating = decim.format(location.getLongitude());
        this.cachedAddress.name = addressStr;
        this.cachedAddress.notes = shortStr;
        AddressRepository.saveAddress(this, this.cachedAddress);
    }
}
