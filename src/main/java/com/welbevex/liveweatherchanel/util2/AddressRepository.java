/*
 * Keeps resolved WeatherLocation entries as one list in SettingsStore under
 * KEY_ADDRESS_REPOSITORY; each lookup or save reads the whole list back, and each save rewrites
 * all of it.
 */
package com.welbevex.liveweatherchanel.util2;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.welbevex.liveweatherchanel.model.WeatherLocation;
import com.welbevex.liveweatherchanel.storage.SettingsStore;

import java.util.ArrayList;

/**
 * Place names already resolved, kept in the preferences and keyed by the rounded coordinates
 * (region holds the latitude and rating the longitude).
 */
public class AddressRepository {

    /**
     * Gives loadObject the full generic type, so entries come back as WeatherLocation objects.
     */
    static class AddressListType extends TypeToken<ArrayList<WeatherLocation>> {
    }

    private static ArrayList<WeatherLocation> load(Context context) {
        ArrayList<WeatherLocation> addresses = (ArrayList<WeatherLocation>) SettingsStore.loadObject("KEY_ADDRESS_REPOSITORY", new AddressListType().getType(), context);
        // When nothing is stored yet the result is an empty list, so callers need no null check.
        return addresses != null ? addresses : new ArrayList<WeatherLocation>();
    }

    public static WeatherLocation findAddress(Context context, String latitude, String longitude) {
        for (WeatherLocation address : load(context)) {
            // Exact string equality, so callers must round the coordinates the same way as when
            // saving; the first match wins.
            if (address.region.equals(latitude) && address.rating.equals(longitude)) {
                return address;
            }
        }
        return null;
    }

    /**
     * Replaces any name kept for the same rounded coordinates.
     */
    public static void saveAddress(Context context, WeatherLocation location) {
        ArrayList<WeatherLocation> addresses = load(context);
        // Walks backwards so a removal does not shift entries still to be checked; with matches at
        // 0 and 2, index 2 goes, 1 stays, then 0 goes.
        for (int i = addresses.size() - 1; i >= 0; i--) {
            if (addresses.get(i).region.equals(location.region) && addresses.get(i).rating.equals(location.rating)) {
                addresses.remove(i);
            }
        }
        addresses.add(location);
        SettingsStore.saveObject(addresses, "KEY_ADDRESS_REPOSITORY", context);
    }
}
