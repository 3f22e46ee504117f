/*
 * Shows each SavedPlace's query in an item_location row and sends taps and long presses, with the
 * row position, to the LocationCallback, which decides what each means.
 */
package com.welbevex.liveweatherchanel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welbevex.liveweatherchanel.R;
import com.welbevex.liveweatherchanel.model.place.SavedPlace;
import com.welbevex.liveweatherchanel.weather.LocationCallback;

import java.util.ArrayList;

/**
 * A row a place, showing its query; a click or long click on the row goes to the callback.
 */
public class LocationAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, so the rows follow whatever list the caller passed in.
     */
    private ArrayList<SavedPlace> places;
    private LocationCallback callback;

    public LocationAdapter(Context context, ArrayList<SavedPlace> places, LocationCallback callback) {
        this.context = context;
        this.places = places;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return places.size();
    }

    @Override
    public Object getItem(int position) {
        return places.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when a place before it is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; its text and both listeners are set again below so they
        // point at this position.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_location, parent, false);
        }
        View row = convertView.findViewById(R.id.ll_item_search);
        ((TextView) convertView.findViewById(R.id.tv_item_location)).setText(places.get(position).getQuery());
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onClick(view, position, false);
            }
        });
        row.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                callback.onClick(view, position, true);
                // Returning true consumes the long press, so a plain click does not follow it.
                return true;
            }
        });
        return convertView;
    }
}
