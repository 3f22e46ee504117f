/*
 * Feeds a ListView with forecast detail rows for either hourly or daily data, chosen by the
 * listType string given at construction; both lists are kept, but only one is read. getCount and
 * getItem pick the list, getItemViewType marks some positions as ad slots through
 * WeatherUtils.isSelectedIndex, and getView builds or reuses a row of that type and then fills it
 * from the chosen list. The unit flags decide whether temperatures, precipitation and wind speed
 * are converted before display, and use12Hour picks the format of the hourly time.
 */
package com.welbevex.liveweatherchanel.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbevex.liveweatherchanel.R;
import com.welbevex.liveweatherchanel.model.weather.HourlyForecast;
import com.welbevex.liveweatherchanel.model.weather.HourlyForecast2;
import com.welbevex.liveweatherchanel.util2.WeatherUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ForecastAdapter extends BaseAdapter {
    private Context context;
    /**
     * The constructor stores the given lists by reference, so later changes the caller makes to
     * them show on the next getCount or getView.
     */
    private ArrayList<Object> hourlyItems, dailyItems;
    /**
     * Compared exactly against "WeatherListDayFragment" and "WeatherListHourFragment"; any other
     * value makes getCount use the hourly list, while getView fills neither branch and returns the
     * row unfilled.
     */
    private String listType;
    private String timeZone;
    /**
     * When false, model temperatures are passed through WeatherUtils.fahrenheitToCelsius before
     * rounding, so the stored values are taken as Fahrenheit.
     */
    private boolean isFahrenheit;
    /**
     * When true, precipitation goes through inchesToMillimeters and wind speed through
     * milesToKilometers; when false the raw values are shown with " in" and " mi/h".
     */
    private boolean isMetric;
    private boolean use12Hour;


    public ForecastAdapter(Context context, ArrayList<Object> hourlyItems, ArrayList<Object> dailyItems, String timeZone, String listType, boolean isF, boolean isMetric, boolean use12Hour) {
        this.context = context;
        this.hourlyItems = hourlyItems;
        this.dailyItems = dailyItems;
        this.timeZone = timeZone;
        this.listType = listType;
        isFahrenheit = isF;
        this.isMetric = isMetric;
        this.use12Hour = use12Hour;
    }

    /**
     * Type 0 is a data row and type 1 is an ad row; ListView recycles rows per type, so getView
     * only receives a convertView of the same type as the position, and the ViewHolder taken from
     * its tag has the fields that branch needs.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        // Any listType other than the day one counts the hourly list.
        return listType.equals("WeatherListDayFragment") ? dailyItems.size() : hourlyItems.size();
    }

    @Override
    public Object getItem(int position) {
        return listType.equals("WeatherListDayFragment") ? dailyItems.get(position) : hourlyItems.get(position);
    }

    /**
     * Ids are the positions themselves, so they do not stay with an item if the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Ad positions come from WeatherUtils.isSelectedIndex and are counted within getCount. The
        // data entry at such an index is not shown.
        return WeatherUtils.isSelectedIndex(position, getCount()) ? 1 : 0;
    }
    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(i);
        // Ad rows inflate native_ads_layout with the parent so its layout params apply, and they
        // read no forecast data.
        if (viewType == 1) {
            ViewHolder adViewHolder;
            if (convertView == null) {
                adViewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.native_ads_layout, parent, false);
                adViewHolder.adsContainer = convertView.findViewById(R.id.ll_ads_container);
                adViewHolder.adsContainer.removeAllViews();
                convertView.setTag(adViewHolder);
            } else {
                adViewHolder = (ViewHolder) convertView.getTag();
            }
            // Runs on both new and recycled ad rows, so every ad row is shown with no background
            // drawable.
            adViewHolder.adsContainer.setBackgroundDrawable(null);
            return convertView;
        }

        ViewHolder viewHolder;
        // Data rows look up every child view once on creation and keep them in the tag, so a
        // recycled row skips all the findViewById calls.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the root's layout_ attributes are not turned into
            // LayoutParams here; the ListView gives the row default ones when it adds it.
            convertView = mInflater.inflate(R.layout.item_list_details_wethear, null);

            viewHolder.hourText = convertView.findViewById(R.id.tvTimeHour);
            viewHolder.humidityText = convertView.findViewById(R.id.tvHumidity);
            viewHolder.precipitationText = convertView.findViewById(R.id.tvPrecipitation);
            viewHolder.windSpeedText = convertView.findViewById(R.id.tvWidSpeed);
            viewHolder.feelsLikeText = convertView.findViewById(R.id.tvWillChill);
            viewHolder.dewPointText = convertView.findViewById(R.id.tvDewPoint);
            viewHolder.cloudCoverText = convertView.findViewById(R.id.tvCloudCover);
            viewHolder.pressureText = convertView.findViewById(R.id.tvPressure);
            viewHolder.weatherIcon = convertView.findViewById(R.id.ivWeather);
            viewHolder.temperatureText = convertView.findViewById(R.id.tvTemperature);
            viewHolder.minTempText = convertView.findViewById(R.id.tvMinTemperature);
            viewHolder.maxTempText = convertView.findViewById(R.id.tvMaxTemperature);
            viewHolder.windDirectionText = convertView.findViewById(R.id.tvWindDrect);
            viewHolder.dayText = convertView.findViewById(R.id.tvDay);
            viewHolder.tempUnitText = convertView.findViewById(R.id.tvTypeTemperature);
            viewHolder.temperatureContainer = convertView.findViewById(R.id.llTemperature);
            viewHolder.minMaxContainer = convertView.findViewById(R.id.llMinMaxTemperature);
            if (i > 0 && i % 5 == 0) {

            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Hour rows hide the day label and the min/max block and show the single temperature
        // block; rows are reused, so each visibility is set on every bind rather than left to the
        // inflated state.
        if (listType.equals("WeatherListHourFragment")) {
            // hourlyItems must hold HourlyForecast2 objects; any other type throws
            // ClassCastException on this cast.
            HourlyForecast2 forecast = (HourlyForecast2) hourlyItems.get(i);
            viewHolder.dayText.setVisibility(View.GONE);
            viewHolder.temperatureContainer.setVisibility(View.VISIBLE);
            viewHolder.minMaxContainer.setVisibility(View.GONE);

            // Example: a stored 68.4 rounds to 68 and is shown with "F"; with the flag off, the
            // value is converted first and then rounded, and Math.round sends halves upward, so
            // 19.5 shows as 20 and -0.5 as 0.
            if (isFahrenheit) {
                viewHolder.dewPointText.setText(String.valueOf(Math.round(forecast.getDewPoint())));
                viewHolder.feelsLikeText.setText(String.valueOf(Math.round(forecast.getFeelsLikeTemperature())));
                viewHolder.temperatureText.setText(String.valueOf(Math.round(forecast.getTemperature())));
                viewHolder.tempUnitText.setText("F");
            } else {
                viewHolder.dewPointText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(forecast.getDewPoint()))));
                viewHolder.feelsLikeText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(forecast.getFeelsLikeTemperature()))));
                viewHolder.temperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(forecast.getTemperature()))));
                viewHolder.tempUnitText.setText("C");
            }

                  if (isMetric){
                // The pattern "#.######" prints up to six decimals and drops trailing zeros, so
                // 2.540000 prints as 2.54; a value below one prints with no leading zero, as .5.
                viewHolder.precipitationText.setText(new DecimalFormat("#.######").format(WeatherUtils.inchesToMillimeters(forecast.getPrecipitation())) + " mm");
                viewHolder.windSpeedText.setText("" + Math.round(WeatherUtils.milesToKilometers(forecast.getWindSpeed())) + " km/h");
            }else {
                // Imperial precipitation is concatenated as the raw number, with no rounding or
                // formatting.
                viewHolder.precipitationText.setText(forecast.getPrecipitation() + " in");
                viewHolder.windSpeedText.setText("" + Math.round(forecast.getWindSpeed()) + " mi/h");

            }

            // The 12-hour text joins two WeatherUtils results for the same time and timeZone: the
            // formatted time, a space, then the AM/PM marker.
            if (use12Hour) {
                viewHolder.hourText.setText(WeatherUtils.formatTime12h(forecast.getTime(), timeZone) + " " + WeatherUtils.getAmPmInTimeZone(forecast.getTime(), timeZone));
            } else {
                viewHolder.hourText.setText(WeatherUtils.formatTime(forecast.getTime(), timeZone));
            }
            // Cloud cover and humidity are multiplied by 100 before rounding, so 0.37 shows as "37
            // %"; pressure is rounded and followed by "mbar" with no space.
            viewHolder.cloudCoverText.setText(Math.round(forecast.getCloudCover() * 100) + " %");
            viewHolder.humidityText.setText(Math.round(100 * forecast.getHumidity()) + " %");
            viewHolder.pressureText.setText(Math.round(forecast.getPressure()) + "mbar");
            Log.e("Data hour icon is ", forecast.getIcon());
            // The large icon resource is chosen by WeatherUtils.getMaxIcon from the forecast's
            // icon string.
            viewHolder.weatherIcon.setImageResource(WeatherUtils.getMaxIcon(forecast.getIcon()));
            viewHolder.windDirectionText.setText(WeatherUtils.getWindDirection(forecast.getWindBearing(), context));
        }

        // Day rows show the day label and the min/max block and hide the single temperature block;
        // each field reads the HourlyForecast getter written beside it and uses the same
        // Fahrenheit and unit conversions as the hour branch.
        if (listType.equals("WeatherListDayFragment")) {
            // dailyItems must hold HourlyForecast objects; any other type throws
            // ClassCastException on this cast.
            HourlyForecast forecast = (HourlyForecast) dailyItems.get(i);
            viewHolder.dayText.setVisibility(View.VISIBLE);
            viewHolder.temperatureContainer.setVisibility(View.GONE);
            viewHolder.minMaxContainer.setVisibility(View.VISIBLE);

            if (isFahrenheit) {
                viewHolder.feelsLikeText.setText(String.valueOf(Math.round(forecast.getFeelsLike())));

                viewHolder.dewPointText.setText(String.valueOf(Math.round(forecast.getTemperature())));
                viewHolder.maxTempText.setText(String.valueOf(Math.round(forecast.getCloudCover())));
                viewHolder.minTempText.setText(String.valueOf(Math.round(forecast.getRainChance())));
            }else {
                viewHolder.feelsLikeText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(forecast.getFeelsLike()))));
                viewHolder.dewPointText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(forecast.getTemperature()))));
                viewHolder.maxTempText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(forecast.getCloudCover()))));
                viewHolder.minTempText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(forecast.getRainChance()))));
            }

            if (isMetric){
                viewHolder.precipitationText.setText(new DecimalFormat("#.######").format(WeatherUtils.inchesToMillimeters(forecast.getVisibility())) + " mm");
                viewHolder.windSpeedText.setText("" + Math.round(WeatherUtils.milesToKilometers(forecast.getWindSpeed())) + " km/h");
            }else {
                viewHolder.precipitationText.setText(forecast.getVisibility() + " in");
                viewHolder.windSpeedText.setText("" + Math.round(forecast.getWindSpeed()) + " mi/h");

            }

            viewHolder.cloudCoverText.setText(Math.round(forecast.getUvIndex() * 100) + " %");
            // The day name and the short date both come from getSunset in timeZone, and the name
            // is prefixed with " - ".
            viewHolder.dayText.setText(" - " + WeatherUtils.getDayName(forecast.getSunset(), timeZone, context));
            viewHolder.hourText.setText(WeatherUtils.formatShortDate(forecast.getSunset(), timeZone));
            viewHolder.humidityText.setText(Math.round(forecast.getHumidity() * 100) + " %");
            viewHolder.pressureText.setText(Math.round(forecast.getPressure()) + "mbar");
            // temperatureText is also hidden on its own here, in addition to its container.
            viewHolder.temperatureText.setVisibility(View.GONE);
            viewHolder.weatherIcon.setImageResource(WeatherUtils.getMaxIcon(forecast.getDescription()));
            viewHolder.windDirectionText.setText(WeatherUtils.getWindDirection(forecast.getWindDegree(), context));
        }

        return convertView;
    }

    /**
     * Holds the child views of one row; ad rows fill only adsContainer and data rows fill all the
     * other fields, so a holder only suits the row type that created it.
     */
    public class ViewHolder {
        TextView dayText, hourText, temperatureText, maxTempText, minTempText, precipitationText, windSpeedText, windDirectionText, humidityText, feelsLikeText, dewPointText, cloudCoverText, pressureText, tempUnitText;
        ImageView weatherIcon;
        LinearLayout temperatureContainer, minMaxContainer;
        ViewGroup adsContainer;
    }
}
