/*
 * Supplies eight fixed text tiles for a grid and sizes each one so that together they fill the
 * display height below the action bar. getView binds the label and typeface, then posts a task
 * that applies the height from getItemHeight after the bind returns. The label list is filled once
 * in the constructor and never changed.
 */
package uk.co.selbevel.lebistrotpierre.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import uk.co.selbevel.lebistrotpierre.FontCacheHelper;
import uk.co.selbevel.lebistrotpierre.R;

public class MenuOptionsAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private Activity mContext;
    /**
     * Insertion order is tile order, and the size of this list is the divisor in getItemHeight.
     */
    private ArrayList<String> options = new ArrayList<>();

    public MenuOptionsAdapter(Activity context){
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;

        options.add("Rewards");
        options.add("Offers");
        options.add("Menus");
        options.add("Locations");
        options.add("Book a table");
        options.add("Settings");
        options.add("Feedback");
        options.add("Scan Card");
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;

        if(convertView == null){
            viewHolder=new ViewHolder();
            convertView=mLayoutInflater.inflate(R.layout.griditem_home, parent, false);
            convertView.setTag(viewHolder);
        }
        else{
            viewHolder=(ViewHolder)convertView.getTag();
        }
        // Child views are looked up again on every bind, recycled views included, so the holder
        // always points into this convertView.
        viewHolder.rl_container = (RelativeLayout)convertView.findViewById(R.id.rl_container);
        viewHolder.tv_tabName = (TextView)convertView.findViewById(R.id.tv_tabName);
        Typeface tf = FontCacheHelper.getFont(mContext.getAssets(), "VoltaireSerif-Regular.otf");
        viewHolder.tv_tabName.setTypeface(tf);
        viewHolder.tv_tabName.setText(options.get(position));

        final RelativeLayout container = viewHolder.rl_container;

        // Posted so it runs after getView returns. The cast relies on the AbsListView params that
        // inflating with the parent and attachToRoot false produces.
        viewHolder.rl_container.post(new Runnable() {
            @Override
            public void run() {
                AbsListView.LayoutParams params = (AbsListView.LayoutParams)container.getLayoutParams();
                params.height = getItemHeight();
                container.setLayoutParams(params);
            }
        });

        return convertView;
    }

    /**
     * Splits the height left after the action bar and a 24 dp margin evenly, floors it at 60 dp
     * and subtracts 2 px. At density 3, with a 1920 px display and a 168 px action bar, the margin
     * is 168 + 72 = 240. That leaves 1680, and 1680 / 8 = 210 beats the 180 px floor, giving 208.
     */
    private int getItemHeight(){
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displaymetrics);

        float actionBarHeight = mContext.getResources().getDimension(R.dimen.abc_action_bar_default_height_material);
        int actionBarHeightPADDING=(int) actionBarHeight + dp2px(mContext, 24);

        int measuredheight = displaymetrics.heightPixels - actionBarHeightPADDING;

        return Math.max(dp2px(mContext, 60), (measuredheight/options.size())) - 2;
    }

    static class ViewHolder{
        RelativeLayout rl_container;
        TextView tv_tabName;
    }

    /**
     * Rounds to the nearest pixel for non-negative input: 24 dp at density 1.33 is 31.92 + 0.5,
     * truncated to 32.
     */
    public int dp2px(Context context, int dp) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(displaymetrics);
        return (int) (dp * displaymetrics.density + 0.5f);
    }

    /**
     * Inverse of dp2px with the same rounding: 90 px at density 1.5 is 60 + 0.5, truncated to 60.
     */
    public int px2dp(Context context, int px) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(displaymetrics);
        return (int) (px / displaymetrics.density + 0.5f);
    }

}
