/*
 * Lists venues by name, adding each venue's distance when a current location was supplied, and
 * filters them by a case-insensitive prefix of name or postal town. setLocations copies the venues
 * into two lists: _locationsAll keeps the full set and _locations holds the rows shown. The Filter
 * builds its matches from _locationsAll and then refills _locations before notifying the list.
 * Calling setLocations again resets both lists, discarding any filter already applied.
 */
package uk.co.selbevel.lebistrotpierre.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import uk.co.selbevel.lebistrotpierre.FontCacheHelper;
import uk.co.selbevel.lebistrotpierre.R;
import uk.co.selbevel.lebistrotpierre.model.Venue;

public class LocationsAdapter extends BaseAdapter implements Filterable {

    //region Attributes

    private Activity mContext;

    private LayoutInflater mLayoutInflater;
    private Location _currentLocation;
    /**
     * Rows are read from this list; filtering replaces its contents but never its reference.
     */
    private ArrayList<Venue> _locations = new ArrayList<>();
    private ArrayList<Venue> _locationsAll = new ArrayList<>();

    // Fonts
    private Typeface tf_folioLight;
    private Typeface tf_voltaireSerif;

    //endregion

    //region Constructor
    public LocationsAdapter(Activity context) {
        super();

        mLayoutInflater = LayoutInflater.from(context);

        mContext = context;

        // A font loading failure is only logged; any field not yet assigned stays null.
        try {
            tf_folioLight = FontCacheHelper.getFont(mContext.getAssets(), "Folio_Light.ttf");
            tf_voltaireSerif = FontCacheHelper.getFont(this.mContext.getAssets(), "VoltaireSerif-Regular.otf");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //endregion

    //region Publics

    public void setLocations(ArrayList<Venue> locations, Location currentLocation) {

        // The venues are copied rather than stored, so later changes to the caller's list do not
        // reach the adapter.
        _locations.clear();
        _locations.addAll(locations);

        /*
         * _locationsAll is the data source that we use to implement the auto
         * complete filter.
         */
        _locationsAll.clear();
        _locationsAll.addAll(locations);

        _currentLocation = currentLocation;

        notifyDataSetChanged();
    }

    public void setLocations(ArrayList<Venue> locations) {
        // Without a current location, getView shows no distances.
        setLocations(locations, null);
    }

    //endregion

    //region BaseAdapter Implementation

    @Override
    public int getCount() {
        return _locations.size();
    }

    @Override
    public Venue getItem(int position) {
        return _locations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view;

        // Check for a recycled view before generating a new one
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            view = mLayoutInflater.inflate(R.layout.listitem_bistrot, parent, false);
            // The holder is tagged before its fields are filled; as the tag holds the same object,
            // the order does not matter.
            view.setTag(holder);

            // Bistrot name
            holder.tv_bistrotName = (TextView)view.findViewById(R.id.tv_bistrotName);
            holder.tv_bistrotName.setTypeface(tf_voltaireSerif);

            // Bistrot distance from current location
            holder.tv_bistrotDistance = (TextView)view.findViewById(R.id.tv_bistrotDistance);
            holder.tv_bistrotDistance.setTypeface(tf_folioLight);
        } else {
            holder = (ViewHolder)convertView.getTag();
            view = convertView;
        }

        final Venue venue = _locations.get(position);

        // Set the data for this location
        holder.tv_bistrotName.setText(venue.NAME);

        // Hidden first so a recycled row never keeps the previous venue's distance; it becomes
        // visible again only once text is set.
        holder.tv_bistrotDistance.setVisibility(View.GONE);

        // The current location is only checked for null; the distance itself comes from the venue,
        // and 0 or less is never shown.
        if (_currentLocation != null && venue.DISTANCE > 0) {

            try {
                double distance = venue.DISTANCE;
                String unit = "miles";

                // Up to 0.18 miles is shown in feet: 0.1 × 5280 = 528 gives "(528 feet away)",
                // while 2.4 miles rounds to "(2 miles away)".
                if (distance <= 0.18) {
                    distance = (venue.DISTANCE * 5280);
                    unit = "feet";
                }

                holder.tv_bistrotDistance.setText(String.format("(%s %s away)", Math.round(distance), unit));
                holder.tv_bistrotDistance.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                // If formatting throws before the visibility change, the distance stays hidden.
                e.printStackTrace();
            }
        } else {
            holder.tv_bistrotDistance.setVisibility(View.GONE);
        }

        return view;
    }
    //endregion

    //region Filterable Implementation

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call; it shares the adapter's two lists.
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence filterText) {

                // Android runs performFiltering off the UI thread and passes its results to
                // publishResults.
                FilterResults filterResults = new FilterResults();

                // An empty or null query returns the full list itself as the result.
                if (filterText == null || filterText.length() == 0) {

                    filterResults.values = _locationsAll;
                    filterResults.count = _locationsAll.size();

                } else {
                    List<Venue> filteredLocations = new ArrayList<>();

                    Venue record;
                    for (int i = 0, l = _locationsAll.size(); i < l; i++) {

                        record = _locationsAll.get(i);
                        // The query is lowercased for each venue, and isMatch compares it with the
                        // lowercased fields.
                        if (isMatch(record, filterText.toString().toLowerCase())) {

                            filteredLocations.add(record);
                        }
                    }

                    filterResults.values = filteredLocations;
                    filterResults.count = filteredLocations.size();
                }

                return filterResults;
            }

            protected void publishResults(CharSequence filterText, FilterResults filterResults) {

                // An empty query copies _locationsAll directly instead of reading the results;
                // otherwise the matched venues replace the shown rows.
                if (filterText == null || filterText.length() == 0) {

                    // If we have an empty filter, then just display all locations
                    _locations.clear();
                    _locations.addAll(_locationsAll);

                    // Notifying through the activity's UI thread keeps the list refresh on the
                    // thread that owns the views.
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });
                } else {

                    // Filter on visible locations
                    _locations.clear();
                    _locations.addAll((List<Venue>) filterResults.values);

                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });
                }
            }
        };
    }

    /**
     * Is location match.
     * @param location
     * @param query
     * @return
     */
    protected boolean isMatch(Venue location, String query) {
        // True when either the name or the postal town starts with the lowercase query; a null
        // field never matches. E.g. "lon" matches a postal town of "London".
        return ((location.NAME != null && location.NAME.toLowerCase().startsWith(query))
                || (location.POSTAL_TOWN != null && location.POSTAL_TOWN.toLowerCase().startsWith(query)));
    }

    //endregion

    //region View Holder Class
    public static class ViewHolder {
        TextView tv_bistrotName;
        TextView tv_bistrotDistance;
    }
    //endregion
}
