/*
 * Lists the saved places from WeatherStore and lets the user pick, remove or add one, or switch
 * the current-location option. Every way out sets RESULT_OK with an intent that carries
 * KEY_ADDRESS_LIST_BE_CHANGED only when something changed, and a pick also carries the place's
 * query, so the caller reads the outcome from these extras.
 */
package com.welbevex.liveweatherchanel.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.welbevex.liveweatherchanel.R;
import com.welbevex.liveweatherchanel.adapter.LocationAdapter;
import com.welbevex.liveweatherchanel.model.place.SavedPlace;
import com.welbevex.liveweatherchanel.storage.SettingsStore;
import com.welbevex.liveweatherchanel.storage.WeatherStore;
import com.welbevex.liveweatherchanel.weather.LocationCallback;

import java.util.ArrayList;

/**
 * The saved places: a tap picks one, a long press removes it, Add searches for a new one, and the
 * switch turns the current-location page on. Any change is reported back to the home screen.
 */
public class MyLocationActivity extends AppCompatActivity implements LocationCallback {

    private ListView locationList;
    private ArrayList<SavedPlace> places = new ArrayList<>();
    /**
     * Set by the toggle, a successful search or a removal, and never cleared, so once true every
     * later result reports a change.
     */
    private boolean changed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_location);
        locationList = (ListView) findViewById(R.id.lv_my_location);
        ToggleButton currentLocationToggle = (ToggleButton) findViewById(R.id.tg_current_location);
        // The saved value is applied before the listener is attached, so this first setChecked
        // does not mark the list as changed.
        currentLocationToggle.setChecked(SettingsStore.getBoolean("KEY_CURRENT_LOCATION", this));
        currentLocationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsStore.saveBoolean("KEY_CURRENT_LOCATION", isChecked, MyLocationActivity.this);
                changed = true;
            }
        });
        findViewById(R.id.btn_add_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 111 is the one onActivityResult checks; a cancelled search leaves
                // the list and the flag as they were.
                startActivityForResult(new Intent(MyLocationActivity.this, Activity_SearchLocation.class), 111);
            }
        });
        showPlaces();
    }

    private void showPlaces() {
        // Reloads from storage so the rows and their positions follow the stored order that
        // removeWeather indexes; a null list shows as empty.
        places = WeatherStore.getWeatherList(this) != null ? WeatherStore.getWeatherList(this) : new ArrayList<SavedPlace>();
        locationList.setAdapter(new LocationAdapter(this, places, this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 111 && resultCode == RESULT_OK) {
            changed = true;
            showPlaces();
        }
    }

    @Override
    public void onClick(View view, int position, boolean isLongClick) {
        if (isLongClick) {
            // The row position is used as the stored index, which holds because places was read
            // from the same store when the rows were last shown.
            WeatherStore.removeWeather(this, position);
            changed = true;
            showPlaces();
            return;
        }
        Intent result = resultIntent();
        // A pick returns the place's query, together with the change flag when it is set.
        result.putExtra("KEY_FORMATTED_ADDRESS", places.get(position).getQuery());
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back also reports RESULT_OK, so the caller always learns whether the list changed.
        setResult(RESULT_OK, resultIntent());
        finish();
    }

    private Intent resultIntent() {
        Intent result = new Intent();
        if (changed) {
            result.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", true);
        }
        return result;
    }
}
