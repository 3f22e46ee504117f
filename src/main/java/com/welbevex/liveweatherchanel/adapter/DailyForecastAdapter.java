/*
 * Binds a list of HourlyForecast entries, one per day, to item_day_view rows. The day name comes
 * from each entry's getSunset time in the given time zone, the icon from its description, and two
 * rounded numbers fill the low and high fields. The numbers are treated as Fahrenheit and
 * converted only for display when isFahrenheit is false. Clicks and touches on a row are handed to
 * the two listeners given at construction.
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
import com.welbevex.liveweatherchanel.model.weather.HourlyForecast;
import com.welbevex.liveweatherchanel.util2.WeatherUtils;
import com.welbevex.liveweatherchanel.weather.ItemClickListener;
import com.welbevex.liveweatherchanel.weather.ItemTouchListener;

import java.util.ArrayList;

/**
 * Shows one day per item: the day name, an icon and the lowest and highest temperatures.
 */
public class DailyForecastAdapter extends RecyclerView.Adapter<DailyForecastAdapter.DailyViewHolder> {
    protected Context context;
    private String timeZone;
    /**
     * Kept by reference, so edits to the caller's list show once the adapter is notified.
     */
    private ArrayList<HourlyForecast> forecasts;
    private boolean isFahrenheit;
    private ItemClickListener clickListener;
    private ItemTouchListener touchListener;

    public DailyForecastAdapter(Context context, ArrayList<HourlyForecast> days, String timeZone, boolean isF, ItemTouchListener touchListener, ItemClickListener clickListener) {
        this.context = context;
        this.timeZone = timeZone;
        forecasts = days;
        isFahrenheit = isF;
        this.touchListener = touchListener;
        this.clickListener = clickListener;
    }

    @Override
    public DailyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DailyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_day_view, parent, false));
    }

    @Override
    public void onBindViewHolder(DailyViewHolder holder, final int position) {
        HourlyForecast day = forecasts.get(position);
        holder.dayText.setText(WeatherUtils.getDayName(day.getSunset(), timeZone, context));
        holder.iconView.setImageResource(WeatherUtils.getWidgetMinIcon(day.getDescription()));
        // With Fahrenheit chosen the values are only rounded, so 71.5 shows as 72; otherwise they
        // pass through fahrenheitToCelsius first, and Math.round takes halves upward, so -0.5
        // shows as 0.
        if (isFahrenheit) {
            holder.minText.setText(String.valueOf(Math.round(day.getRainChance())));
            holder.maxText.setText(String.valueOf(Math.round(day.getCloudCover())));
        } else {
            holder.minText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(day.getRainChance()))));
            holder.maxText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(day.getCloudCover()))));
        }
        // A plain click passes only the view and false for a long click, without the position; it
        // is skipped when no listener was given.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (touchListener != null) {
                    touchListener.onClick(view, false);
                }
            }
        });
        // Reports the row position on every touch event, down, move and up alike; returning false
        // leaves the event unconsumed, so the click listener set above still fires.
        holder.container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                clickListener.onItemTouch(view, position);
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return forecasts.size();
    }

    /**
     * Looks the row's views up once per inflated layout, so rebinding a recycled row reuses them.
     */
    class DailyViewHolder extends RecyclerView.ViewHolder {
        TextView dayText, minText, maxText;
        ImageView iconView;
        LinearLayout container;

        DailyViewHolder(View view) {
            super(view);
            dayText = view.findViewById(R.id.tvDayItem);
            iconView = view.findViewById(R.id.ivIconDaily);
            minText = view.findViewById(R.id.tvMinTemperature);
            maxText = view.findViewById(R.id.tvMaxTemperature);
            container = view.findViewById(R.id.ll_day);
        }
    }
}
