/*
 * Shows the hourly forecast list passed in through the fragment arguments. onCreateView marks the
 * hourly screen as loaded on WeatherBus, then setupHourlyList reads the serialized forecasts and
 * time zone and copies the forecasts into the list the adapter shows. An empty list is hidden
 * behind a plain background. Temperature, distance and time-format changes each build a new
 * adapter so it picks up the current flags.
 */
package com.welbevex.liveweatherchanel.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welbevex.liveweatherchanel.R;
import com.welbevex.liveweatherchanel.adapter.ForecastAdapter;
import com.welbevex.liveweatherchanel.model.weather.HourlyForecast2;
import com.welbevex.liveweatherchanel.weather.WeatherBus;

import java.util.ArrayList;

public class HourlyWeatherFragment extends WeatherFragment {
    private ListView listView;

    private View rootView;

    /**
     * Replaced by whatever the bundle holds under KEY_HOURLY, which may be null.
     */
    private ArrayList<HourlyForecast2> hourlyForecasts = new ArrayList<>();
    /**
     * The list object handed to the adapter; only its contents change.
     */
    private ArrayList<Object> hourlyItems = new ArrayList<>();
    private ForecastAdapter adapter;

    private String timeZone;

    private void syncHourlyItems() {
        // If the bundle had no KEY_HOURLY list, hourlyForecasts is null and hourlyItems keeps its
        // previous contents, which are empty on the first setup.
        if (hourlyForecasts != null) {
            hourlyItems.clear();
            hourlyItems.addAll(hourlyForecasts);
        }
    }

    private void setupHourlyList() {
        listView = (ListView) rootView.findViewById(R.id.lvHour);

        mainActivity.showTitleOnly(getResources().getString(R.string.title_hourly_weather));

        mainActivity.setToolbarIcon(getResources().getDrawable(R.drawable.ic_back));

        Bundle bundle = getArguments();
        hourlyForecasts = (ArrayList<HourlyForecast2>) bundle.getSerializable("KEY_HOURLY");
        syncHourlyItems();
        timeZone = bundle.getString("KEY_TIMEZONE");

        // Hourly items go in the adapter's first list slot, with null in the second slot, the
        // reverse of the daily screen.
        adapter = new ForecastAdapter(getActivity(), hourlyItems, null, timeZone, "WeatherListHourFragment", isTemperatureSettingOn(), isDistanceSettingOn(), isTimeFormatSettingOn());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // An empty hourly list hides the ListView and leaves only the bg1 background on the
        // activity.
        if (hourlyItems.size() == 0) {
            listView.setVisibility(View.GONE);
            mainActivity.showBackgroundOnly(R.drawable.bg1);
        } else {
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_hourly, container, false);

        // Shared static state: marks the hourly screen loaded and raises the common update
        // counter.
        WeatherBus.hourlyLoaded = true;
        WeatherBus.updateCount++;

        setupHourlyList();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        // Rebuilt because the adapter takes the unit flags only at construction, so the old
        // adapter would keep the old temperature unit.
        adapter = new ForecastAdapter(getActivity(), hourlyItems, null, timeZone, "WeatherListHourFragment", isTemperatureSettingOn(), isDistanceSettingOn(), isTimeFormatSettingOn());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDistanceUnitChanged() {
        super.onDistanceUnitChanged();
        adapter = new ForecastAdapter(getActivity(), hourlyItems, null, timeZone, "WeatherListHourFragment", isTemperatureSettingOn(), isDistanceSettingOn(), isTimeFormatSettingOn());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();
        // Time format is also fixed per adapter, so this change needs a fresh adapter as well.
        adapter = new ForecastAdapter(getActivity(), hourlyItems, null, timeZone, "WeatherListHourFragment", isTemperatureSettingOn(), isDistanceSettingOn(), isTimeFormatSettingOn());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
