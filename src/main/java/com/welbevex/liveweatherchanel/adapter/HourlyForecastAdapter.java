/*
 * Binds a list of HourlyForecast2 items to a RecyclerView, one item_hour_view per hour showing an
 * icon, a rounded temperature and a time. onCreateViewHolder and onBindViewHolder hand off to
 * newViewHolder and bindHour. Each bind attaches a touch handler that reports the bound position
 * to the ItemClickListener, and a click handler that forwards to the ItemTouchListener.
 */
package com.welbevex.liveweatherchanel.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbevex.liveweatherchanel.R;
import com.welbevex.liveweatherchanel.model.weather.HourlyForecast2;
import com.welbevex.liveweatherchanel.util2.WeatherUtils;
import com.welbevex.liveweatherchanel.weather.ItemClickListener;
import com.welbevex.liveweatherchanel.weather.ItemTouchListener;

import java.util.ArrayList;

public class HourlyForecastAdapter extends RecyclerView.Adapter<HourlyForecastAdapter.HourlyViewHolder> {
    protected Context context;
    private String timeZone;
    /**
     * Stored by reference; getItemCount reads its size directly, so caller changes show once the
     * RecyclerView rebinds.
     */
    private ArrayList<HourlyForecast2> forecasts;
    private boolean isFahrenheit;
    private boolean isMetric;
    private ItemClickListener clickListener;
    private ItemTouchListener touchListener;

    @Override
    public HourlyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(HourlyViewHolder holder, final int position) {
        bindHour(holder, position);
    }

    @Override
    public int getItemCount() {
        return forecasts.size();
    }

    public HourlyForecastAdapter(Context context, ArrayList<HourlyForecast2> weatherItems, String timeZone , boolean isF, boolean isMetric, ItemTouchListener touchListener, ItemClickListener clickListener) {
        this.context = context;
        this.timeZone = timeZone;
        forecasts = weatherItems;
        this.isMetric = isMetric;
        isFahrenheit = isF;
        this.touchListener = touchListener;
        this.clickListener = clickListener;
    }

    public void bindHour(final HourlyViewHolder holder, final int position) {
        HourlyForecast2 hourlyForecast = forecasts.get(position);
        holder.iconView.setImageResource(WeatherUtils.getWidgetMinIcon(hourlyForecast.getIcon()));
        // Temperatures are taken as Fahrenheit and converted with WeatherUtils.fahrenheitToCelsius
        // when isFahrenheit is false, then rounded.
        if (isFahrenheit){
            holder.temperatureText.setText(String.valueOf(Math.round(hourlyForecast.getTemperature())));
        }else {
            holder.temperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hourlyForecast.getTemperature()))));
        }

        // isMetric also picks the time format: true gives 12-hour time followed by an AM/PM
        // marker, false gives WeatherUtils.formatTime in timeZone.
        if (isMetric) {
            holder.hourText.setText(WeatherUtils.formatTime12h(hourlyForecast.getTime(), timeZone) + " " + WeatherUtils.getAmPmInTimeZone(hourlyForecast.getTime(), timeZone));
        } else {
            holder.hourText.setText(WeatherUtils.formatTime(hourlyForecast.getTime(), timeZone));
        }
        // Both listeners are replaced on every bind, so a reused holder reports the position it
        // was last bound to.
        holder.container.setOnClickListener(new ForecastClickListener());
        holder.container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Called for every touch event, not just taps, and without a null check, so
                // clickListener must be given; returning false leaves the event to the view's own
                // handling, so the click listener still fires.
                clickListener.onItemTouch(view, position);
                return false;
            }
        });

    }

    public HourlyViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hour_view, parent, false);
        return new HourlyViewHolder(view);
    }
    /**
     * Looks up its four child views once, when the holder is created.
     */
    class HourlyViewHolder extends RecyclerView.ViewHolder {
        TextView hourText;
        TextView temperatureText;
        ImageView iconView;
        private LinearLayout container;

        HourlyViewHolder(View view) {
            super(view);
            hourText = view.findViewById(R.id.tvHourItem);
            temperatureText = view.findViewById(R.id.tvTemperature);
            iconView = view.findViewById(R.id.ivIconHourly);
            container = view.findViewById(R.id.ll_hour);
        }
    }
    class ForecastClickListener implements View.OnClickListener {
        ForecastClickListener() {
        }

        @Override
        public void onClick(View view) {
            // A null touchListener makes clicks do nothing; otherwise each click passes the view
            // and false.
            if (touchListener != null) {
                touchListener.onClick(view, false);
            }
        }
    }
}
