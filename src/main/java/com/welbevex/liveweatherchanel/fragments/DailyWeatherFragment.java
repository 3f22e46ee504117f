/*
 * Shows a list of daily forecasts passed in through the fragment arguments. onCreateView inflates
 * the layout and marks the daily screen as loaded in the shared WeatherBus counters. setupDayList
 * then reads the serialized list and time zone from the bundle and copies the forecasts into the
 * adapter's item list. It shows the list, or hides it behind a plain background when the list is
 * empty. Temperature and distance changes rebuild the adapter so it reads the current setting
 * flags.
 */
package com.welbevex.liveweatherchanel.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welbevex.liveweatherchanel.R;
import com.welbevex.liveweatherchanel.adapter.ForecastAdapter;
import com.welbevex.liveweatherchanel.model.weather.HourlyForecast;
import com.welbevex.liveweatherchanel.weather.WeatherBus;

import java.util.ArrayList;

public class DailyWeatherFragment extends WeatherFragment {
    private ListView listView;

    private View rootView;

    private String timeZone;

    /**
     * dailyForecasts is replaced by the list from the bundle. dayItems is the list object given to
     * the adapter, so it is refilled in place and never reassigned.
     */
    private ArrayList<HourlyForecast> dailyForecasts = new ArrayList<>();
    private ArrayList<Object> dayItems = new ArrayList<>();
    private ForecastAdapter adapter;

    /**
     * Clears and refills the same dayItems object, so an adapter that already holds it sees the
     * new contents without a new list reference.
     */
    private void syncDayItems() {
        dayItems.clear();
        dayItems.addAll(dailyForecasts);
    }

    private void setupDayList() {
        listView = (ListView) rootView.findViewById(R.id.lvDay);

        mainActivity.showTitleOnly(getResources().getString(R.string.title_daily_weather));

        mainActivity.setToolbarIcon(getResources().getDrawable(R.drawable.ic_back));

        // getArguments() must return the arguments bundle; a fragment created without arguments fails on the
        // next line.
        Bundle bundle = getArguments();
        dailyForecasts = (ArrayList<HourlyForecast>) bundle.getSerializable("KEY_DAY");
        syncDayItems();
        timeZone = bundle.getString("KEY_TIMEZONE");

        // The day list goes in the adapter's second list slot, with null in the first slot; the
        // hourly screen uses the reverse order. The three setting flags are read once here and
        // stay fixed for this adapter.
        adapter = new ForecastAdapter(getActivity(), null, dayItems, timeZone, "WeatherListDayFragment", isTemperatureSettingOn(), isDistanceSettingOn(), isTimeFormatSettingOn());
        listView.setAdapter(adapter);
        // With no days, the list is hidden and the activity shows only the bg1 background. For
        // example, an empty KEY_DAY list has size 0 and takes this branch.
        if (dayItems.size() == 0) {
            listView.setVisibility(View.GONE);
            mainActivity.showBackgroundOnly(R.drawable.bg1);
        } else {
            listView.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_day, container, false);

        // These are static flags on WeatherBus shared with the other screens. The daily screen is
        // marked loaded and the update counter is raised before the list is built.
        WeatherBus.dailyLoaded = true;
        WeatherBus.updateCount++;

        setupDayList();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        // A new adapter is built instead of updating the old one, because the unit flags reach the
        // adapter only through its constructor.
        adapter = new ForecastAdapter(getActivity(), null, dayItems, timeZone, "WeatherListDayFragment", isTemperatureSettingOn(), isDistanceSettingOn(), isTimeFormatSettingOn());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDistanceUnitChanged() {
        super.onDistanceUnitChanged();
        // Same rebuild as for a temperature change, so the new distance setting is passed to a
        // fresh adapter.
        adapter = new ForecastAdapter(getActivity(), null, dayItems, timeZone, "WeatherListDayFragment", isTemperatureSettingOn(), isDistanceSettingOn(), isTimeFormatSettingOn());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
