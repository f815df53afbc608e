/*
 * Renders a user's transaction history, one row per interaction, with a formatted time, a
 * description, signed points and a spend amount in pounds. setInteractions copies the given items
 * into a fresh list and tells attached views to redraw, and getView then reads from that copy. The
 * parsing and display formats are per-adapter fields. Rows are recycled through a ViewHolder kept
 * in each row's tag.
 */
package uk.co.selbevel.lebistrotpierre.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import uk.co.selbevel.lebistrotpierre.FontCacheHelper;
import uk.co.selbevel.lebistrotpierre.R;
import uk.co.selbevel.lebistrotpierre.model.Interaction;

public class UserTransactionHistoryAdapter extends BaseAdapter
{

	public static class ViewHolder
	{
		TextView tv_timestamp;
		TextView tv_description;
		TextView tv_points;
		TextView tv_spend;
	}

	private ArrayList<Interaction> _interactions = new ArrayList<Interaction>();
	private LayoutInflater mLayoutInflater;
	private Activity mContext;
	private Typeface tf_folioMedium;
	private Typeface tf_folioLight;
	private Typeface tf_voltaireRegular;
	/**
	 * Currency formatting follows UK conventions, so a spend of 12.5 prints as "£12.50".
	 */
	private NumberFormat numberFormat = NumberFormat.getCurrencyInstance(Locale.UK);
	/**
	 * Incoming timestamps must match this pattern, milliseconds included, to parse; the display
	 * pattern then drops seconds and milliseconds and shortens the year to two digits.
	 */
	private final SimpleDateFormat transactionFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.UK);
	private final SimpleDateFormat transactionDisplayFormat = new SimpleDateFormat("dd.MM.yy HH:mm", Locale.UK);

	public UserTransactionHistoryAdapter(Activity contxt)
	{
		mLayoutInflater = LayoutInflater.from(contxt);
		mContext = contxt;
		// An exception from one font lookup leaves that typeface and the ones after it null; any
		// typefaces set before it are kept.
		try
		{
			tf_folioMedium = FontCacheHelper.getFont(contxt.getAssets(), "Folio_Medium.ttf");
			tf_folioLight = FontCacheHelper.getFont(mContext.getAssets(), "Folio_Light.ttf");
			tf_voltaireRegular = FontCacheHelper.getFont(mContext.getAssets(), "VoltaireSerif-Regular.otf");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	public int getCount()
	{
		return _interactions.size();
	}

	@Override
	public Object getItem(int position)
	{
		return _interactions.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	public void setInteractions(ArrayList<Interaction> interactions)
	{
		// Copying means later changes to the caller's list reach the adapter only when
		// setInteractions is called again; a null argument throws at the loop.
		this._interactions = new ArrayList<Interaction>();
		for (Interaction i : interactions)
		{
			_interactions.add(i);
		}
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		ViewHolder viewHolder;
		// Each new row is styled once here, and the holder is tagged so recycled rows skip the
		// lookups and typeface calls.
		if (view == null)
		{
			viewHolder = new ViewHolder();
			view = mLayoutInflater.inflate(R.layout.listitem_transactionhistory, parent, false);
			viewHolder.tv_timestamp = (TextView) view.findViewById(R.id.tv_timestamp);
			viewHolder.tv_timestamp.setTypeface(tf_voltaireRegular);
			viewHolder.tv_description = (TextView) view.findViewById(R.id.tv_description);
			viewHolder.tv_description.setTypeface(tf_voltaireRegular);
			viewHolder.tv_points = (TextView) view.findViewById(R.id.tv_points);
			viewHolder.tv_points.setTypeface(tf_voltaireRegular);
			viewHolder.tv_spend = (TextView) view.findViewById(R.id.tv_spend);
			viewHolder.tv_spend.setTypeface(tf_voltaireRegular);
			view.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) view.getTag();
		}

		Interaction item = _interactions.get(position);
		// A missing or unparsable timestamp leaves the timestamp view empty.
		viewHolder.tv_timestamp.setText(null);
		if (item.TIMESTAMP != null)
		{
			Date date = null;
			try
			{
				date = transactionFormat.parse(item.TIMESTAMP);
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}
			if (date != null)
			{
				String tsString = transactionDisplayFormat.format(date);
				viewHolder.tv_timestamp.setText(tsString);
			}
		}

		viewHolder.tv_description.setText(item.DESC);

		String strPoints = String.valueOf(item.POINTS);
		// Only positive values get a plus sign: 5 shows "+5", 0 shows "0", and -3 keeps its own
		// "-3".
		if (item.POINTS > 0)
			strPoints = String.format("+%s", strPoints);
		viewHolder.tv_points.setText(strPoints);
		viewHolder.tv_spend.setText(numberFormat.format(item.SPEND));

		return view;

	}

}
