/*
 * Lists postcode lookup results as address rows, with a fixed "can't find my address" entry always
 * placed first. getCount adds that row to the postcode count, and getView shifts each later
 * position down by one to reach the backing list. setPostcodes or the second constructor replaces
 * that list as a whole. Rows are recycled through a ViewHolder stored in each row's tag, and only
 * the title text view is filled.
 */
package uk.co.selbevel.lebistrotpierre.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import uk.co.selbevel.lebistrotpierre.FontCacheHelper;
import uk.co.selbevel.lebistrotpierre.R;
import uk.co.selbevel.lebistrotpierre.model.responses.PostcodeResult;

public class UserSignUpPostcodesAdapter implements ListAdapter
{
	/**
	 * Text of the first row, shown whatever the postcode list holds.
	 */
	public static final String CANT_FIND = "I can't find my address here";
	
	public static class ViewHolder
	{
		TextView text1;
		TextView text2;
	}
	
	Typeface tf_folioMedium ;
	Typeface tf_folioLight ;
	Typeface tf_voltaireRegular ;
	private ArrayList<PostcodeResult> _postcodes = new ArrayList<PostcodeResult>();
    private Context _context;
    private LayoutInflater _layoutInflater;
    /**
     * These font lookups are not wrapped in try/catch, so an exception from FontCacheHelper
     * propagates out of the constructor.
     */
    public UserSignUpPostcodesAdapter(Activity context)
    {
        this._context = context;
        this._layoutInflater = LayoutInflater.from(context);
        tf_folioMedium = FontCacheHelper.getFont(_context.getAssets(), "Folio_Medium.ttf");
  		tf_folioLight = FontCacheHelper.getFont(_context.getAssets(), "Folio_Light.ttf");
  		tf_voltaireRegular = FontCacheHelper.getFont(_context.getAssets(), "VoltaireSerif-Regular.otf");
    }
    
    public UserSignUpPostcodesAdapter(Activity context, ArrayList<PostcodeResult> postcodes)
    {
        this._context = context;
        this._layoutInflater = LayoutInflater.from(context);
        this._postcodes = postcodes;
        tf_folioMedium = FontCacheHelper.getFont(_context.getAssets(), "Folio_Medium.ttf");
  		tf_folioLight = FontCacheHelper.getFont(_context.getAssets(), "Folio_Light.ttf");
  		tf_voltaireRegular = FontCacheHelper.getFont(_context.getAssets(), "VoltaireSerif-Regular.otf");
    }
    
    public void setPostcodes(ArrayList<PostcodeResult> postcodes)
    {
    	this._postcodes = postcodes;
    }

	// one extra row at the top for the "can't find" entry
	@Override
	public int getCount()
	{
		return _postcodes.size() + 1;
	}

	@Override
	public PostcodeResult getItem(int position)
	{
		return _postcodes.get(position);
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
		// New rows get the serif title face once; recycled rows keep it, and only their text
		// changes.
		if (view == null)
		{
			viewHolder = new ViewHolder();

			view = _layoutInflater.inflate(R.layout.listitem_dialog, parent, false);
			viewHolder.text1 = (TextView) view.findViewById(R.id.tv_title);
			viewHolder.text1.setTypeface(tf_voltaireRegular);
			view.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) view.getTag();
		}
		// Example: with three postcodes getCount is 4; position 0 shows CANT_FIND, and position 2
		// shows the postcode at index 1.
		if(position == 0)
		{
			viewHolder.text1.setText(CANT_FIND);
		}
		else
		{
			PostcodeResult item = _postcodes.get(position - 1);
			// Address lines are joined with a comma and a space, so lines "A" and "B" display as
			// "A, B".
			String displayString = TextUtils.join(", ", item.getAddressLines()) ;
			viewHolder.text1.setText(displayString);
		}
		return view;
	}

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

	/**
	 * Reports the list as non-empty even with no postcodes, matching the first row that is always
	 * present.
	 */
	@Override
	public boolean isEmpty()
	{
		return false;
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
