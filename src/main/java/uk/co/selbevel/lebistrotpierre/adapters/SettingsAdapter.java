/*
 * Backs a settings list with eight fixed labels, each drawn in one typeface that is loaded when
 * the adapter is built. getItem returns the label at a position. The list is filled once in the
 * constructor and never changes.
 */
package uk.co.selbevel.lebistrotpierre.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import uk.co.selbevel.lebistrotpierre.FontCacheHelper;
import uk.co.selbevel.lebistrotpierre.R;

public class SettingsAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private Activity mContext;

    private Typeface tf_voltaireRegular;

    //Data
    private ArrayList<String> _settings;

    public SettingsAdapter(Activity context){
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;

        tf_voltaireRegular = FontCacheHelper.getFont(mContext.getAssets(), "VoltaireSerif-Regular.otf");
        // Insertion order is display order, and getCount reports the size of this list.
        _settings = new ArrayList<String>();
        _settings.add("Account Details");
        _settings.add("Preference Centre");
        _settings.add("Transaction History");
        _settings.add("Terms & Conditions");
        _settings.add("Privacy Policy");
        _settings.add("Help & Support");
        _settings.add("App Feedback");
        _settings.add("Logout");

    }

    @Override
    public int getCount() {
        return _settings.size();
    }

    @Override
    public Object getItem(int position) {
        // A position outside the eight labels throws from the list.
        return _settings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;

        // A recycled row reuses the holder in its tag; a new row gets an empty holder attached.
        if(convertView == null){
            viewHolder=new ViewHolder();
            convertView=mLayoutInflater.inflate(R.layout.listitem_settings, parent, false);
            convertView.setTag(viewHolder);
        }
        else{
            viewHolder=(ViewHolder)convertView.getTag();
        }

        // The label view is looked up and the typeface set again on every bind, not only at
        // inflation.
        viewHolder.tv_settingName = (TextView)convertView.findViewById(R.id.tv_settingsName);
        viewHolder.tv_settingName.setText(_settings.get(position));
        viewHolder.tv_settingName.setTypeface(tf_voltaireRegular);

        return convertView;
    }

    public static class ViewHolder {
        TextView tv_settingName;
    }

}
