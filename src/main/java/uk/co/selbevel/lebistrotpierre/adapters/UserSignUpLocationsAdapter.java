/*
 * Feeds a list view with one row per venue, showing its name and, when a current location has been
 * set, a distance in miles or feet. Venues and the location come in through the constructors or
 * setLocations, and getView reads them each time a row is drawn. Inflated rows are reused through
 * a ViewHolder kept in the row's tag. The serif typeface is looked up once per adapter and applied
 * to both text views of every new row.
 */
package uk.co.selbevel.lebistrotpierre.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import uk.co.selbevel.lebistrotpierre.FontCacheHelper;
import uk.co.selbevel.lebistrotpierre.R;
import uk.co.selbevel.lebistrotpierre.model.Venue;

public class UserSignUpLocationsAdapter implements ListAdapter
{
	
	/**
	 * Holds the row's two text views so that a recycled row can skip findViewById.
	 */
	public static class ViewHolder
	{
		TextView tv_bistrotName;
		TextView tv_bistrotDistance;
	}
	
	private ArrayList<Venue> _locations = new ArrayList<Venue>();
    private Context _context;
    private LayoutInflater _layoutInflater;
    private LatLng _currentLocation;
    
    /**
     * Stays null if the font lookup throws, because the constructors only print the exception.
     */
    private Typeface tf_voltaireRegular;
    
    public UserSignUpLocationsAdapter(Activity context)
    {
        this._context = context;
        this._layoutInflater = LayoutInflater.from(context);
        try
        {
        	tf_voltaireRegular = FontCacheHelper.getFont(_context.getAssets(), "VoltaireSerif-Regular.otf");
        }
        catch(Exception ex)
        {
        	ex.printStackTrace();
        }
    }
    
    public UserSignUpLocationsAdapter(Activity context, ArrayList<Venue> locations)
    {
        this._context = context;
        this._layoutInflater = LayoutInflater.from(context);
        this._locations = locations;
        try
        {
        	tf_voltaireRegular = FontCacheHelper.getFont(_context.getAssets(), "VoltaireSerif-Regular.otf");
        }
        catch(Exception ex)
        {
        	ex.printStackTrace();
        }
    }
    
    public void setLocations(ArrayList<Venue> locations)
    {
    	this._locations = locations;
    }
    
    /**
     * Only the location's nullness is checked in getView; the distance shown comes from each
     * venue's DISTANCE, not from this point.
     */
    public void setLocations(ArrayList<Venue> locations, LatLng currentLocation)
    {
    	this._locations = locations;
    	this._currentLocation = currentLocation;
    }

	@Override
	public int getCount()
	{
		return _locations.size();
	}

	@Override
	public Venue getItem(int position)
	{
		return _locations.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		ViewHolder viewHolder;
		// A null view means no recycled row is available, so a fresh one is inflated and tagged;
		// otherwise the tag set here is read back.
		if (view == null)
		{
			viewHolder = new ViewHolder();
			view = _layoutInflater.inflate(R.layout.listitem_bistrot, parent, false);
			view.setTag(viewHolder);
			viewHolder.tv_bistrotName = (TextView) view.findViewById(R.id.tv_bistrotName);
			viewHolder.tv_bistrotName.setTypeface(tf_voltaireRegular);
			viewHolder.tv_bistrotDistance = (TextView) view.findViewById(R.id.tv_bistrotDistance);
			viewHolder.tv_bistrotDistance.setTypeface(tf_voltaireRegular);
		}
		else
		{
			viewHolder = (ViewHolder) view.getTag();
		}
		
		Venue item = _locations.get(position);
		viewHolder.tv_bistrotName.setText(item.NAME);
		//hide
		viewHolder.tv_bistrotDistance.setVisibility(View.GONE);
		// A distance appears only when a location is known and DISTANCE is positive; zero or
		// negative values keep the view hidden.
		if(this._currentLocation != null && item.DISTANCE > 0)
		{
			try
			{
				// short distances are shown in feet instead of miles
				double distance = item.DISTANCE;
				String distType = "mi";
				// Example: 0.125 mi becomes 660.0 and shows "(660.0 ft)", while 0.5 stays "(0.5
				// mi)"; %s prints the double in its full toString form.
				if (item.DISTANCE <= 0.18)
				{
					distance = item.DISTANCE * 5280;
					distType = "ft";
				}
				viewHolder.tv_bistrotDistance.setText(String.format("(%s %s)", distance, distType));
				viewHolder.tv_bistrotDistance.setVisibility(View.VISIBLE);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		else
		{
			viewHolder.tv_bistrotDistance.setVisibility(View.GONE);
		}
		
		
		return view;
	}

	/**
	 * Every row uses the single listitem_bistrot layout, so one view type guarantees that a
	 * recycled row's tag is a ViewHolder.
	 */
	@Override
	public int getItemViewType(int position)
	{
		return 0;
	}

	@Override
	public int getViewTypeCount()
	{
		return 1;
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public boolean isEmpty()
	{
		return getCount() == 0;
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		return true;
	}

	@Override
	public boolean isEnabled(int position)
	{
		return true;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer)
	{
		
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer)
	{
		
	}

}
