/*
 * Supplies autocomplete place suggestions, one line of text per AutocompletePlace, inflated from
 * the layout resource given at construction. getCount, getItem and getView all read the adapter's
 * own _places list rather than the superclass's, so setPlaces changes what is shown and triggers a
 * redraw.
 */
package uk.co.selbevel.lebistrotpierre.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import uk.co.selbevel.lebistrotpierre.model.AutocompletePlace;

public class LocationAutoSuggestAdapter extends ArrayAdapter<AutocompletePlace> {

    //region Attributes

    private Context _context;
    private LayoutInflater _layoutInflater;
    private int _resourceId;
    private ArrayList<AutocompletePlace> _places;

    //endregion

    //region Constructor

    public LocationAutoSuggestAdapter (Activity activity, List<AutocompletePlace> places, int resourceId) {
        super(activity, resourceId, places);
        // The cast requires callers to pass an ArrayList; the same list was also handed to
        // ArrayAdapter in the super call.
        _places = (ArrayList<AutocompletePlace>)places;
        _context = activity;
        _layoutInflater = LayoutInflater.from(activity);
        _resourceId = resourceId;
    }

    //endregion

    //region Publics

    public void setPlaces(ArrayList<AutocompletePlace> places) {
        _places = places;
        this.notifyDataSetChanged();

        // Logs the new list's string form on every update.
        Log.d("TXD/API", places.toString());
    }

    //endregion

    //region BaseAdapter Implementation

    @Override
    public int getCount() {
        return _places.size();
    }

    @Override
    public AutocompletePlace getItem(int position) {
        return _places.get(position);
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

            // New rows are inflated from the resource id given at construction; recycled rows
            // reuse the holder in their tag.
            view = _layoutInflater.inflate(_resourceId, parent, false);

            // The layout resource must contain a TextView with the id android.R.id.text1.
            holder.text = (TextView) view.findViewById(android.R.id.text1);

            view.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
            view = convertView;
        }

        final AutocompletePlace place = _places.get(position);

        // Set the data for this place
        holder.text.setText(place.getPlaceDescription());

        return view;
    }

    //endregion

    //region View Holder Class
    public static class ViewHolder {
        TextView text;
    }
    //endregion
}
