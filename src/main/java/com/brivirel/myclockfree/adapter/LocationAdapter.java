/*
 * Lists weather locations, each showing the city name and a second line with the country and, when
 * known, the administrative area. The list can be replaced with setLocations or grown with
 * addLocation. Each reports the new count to the weakly held PositionListener and redraws the
 * rows.
 */
package com.brivirel.myclockfree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.listeners.PositionListener;
import com.brivirel.weather.data.weather.LocationInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LocationAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private LocationViewHolder holder;
    /**
     * Held weakly so the adapter does not keep the listener alive; null when the two-argument
     * constructor is used.
     */
    private WeakReference<PositionListener> listener;
    private ArrayList<LocationInfo> locations = new ArrayList<LocationInfo>();

    public LocationAdapter(Context context, ArrayList<LocationInfo> locations, PositionListener listener) {
        // The delegated constructor calls setLocations while the listener is still null, so no
        // count is reported during construction.
        this(context, locations);
        this.listener = new WeakReference<PositionListener>(listener);
    }

    public LocationAdapter(Context context, ArrayList<LocationInfo> locations) {
        this.context = context;
        setLocations(locations);
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public LocationInfo getLocation(int position) {
        return locations.get(position);
    }

    public void addLocation(LocationInfo info) {
        locations.add(info);
        if (listener != null && listener.get() != null) {
            listener.get().onPositionChanged(locations.size());
        }
        notifyDataSetChanged();
    }

    public void setLocations(ArrayList<LocationInfo> locations) {
        // A null list becomes an empty one; otherwise the caller's list itself is kept, so later
        // addLocation calls append to it.
        this.locations = locations == null ? new ArrayList<LocationInfo>() : locations;
        notifyDataSetChanged();
        if (listener != null && listener.get() != null) {
            listener.get().onPositionChanged(this.locations.size());
        }
    }

    @Override
    public int getCount() {
        return locations.size();
    }

    @Override
    public Object getItem(int position) {
        return getLocation(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow list order, not identity.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        LocationInfo location = getLocation(position);
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_location_info, parent, false);
            holder = new LocationViewHolder();
            holder.city = (TextView) view.findViewById(R.id.loc_city);
            holder.additional = (TextView) view.findViewById(R.id.loc_additional);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (LocationViewHolder) view.getTag();
        }
        // Name and country are both required; otherwise both lines show N/A. Country "France" with
        // area "Brittany" gives "France Brittany", and a missing area gives just "France".
        if (location != null && location.getName() != null && location.getCountry() != null) {
            holder.city.setText(location.getName());
            StringBuilder sb = new StringBuilder(location.getCountry());
            if (location.getAdministrativeArea() != null) {
                sb.append(" ").append(location.getAdministrativeArea());
            }
            holder.additional.setText(sb.toString());
        } else {
            holder.city.setText("N/A");
            holder.additional.setText("N/A");
        }
        return view;
    }

    static class LocationViewHolder {
        public TextView city;
        public TextView additional;
    }
}
