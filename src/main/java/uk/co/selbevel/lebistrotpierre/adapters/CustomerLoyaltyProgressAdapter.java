/*
 * Binds a list of Reward items to grid tiles. Each tile shows the reward name, its formatted
 * points cost, a progress bar toward that cost and a redeem flag once the balance covers it.
 * setRewards and setPointsBalance replace the shared state and redraw, and getView reads both on
 * every bind, so they may be called in either order. Tiles are recycled through a ViewHolder kept
 * in each view's tag. After each bind a posted task sizes the tile from its container's width and
 * asks the shared ImageLoader for the picture, applying it only if the tile still shows the same
 * URL.
 */
package uk.co.selbevel.lebistrotpierre.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.NumberFormat;
import java.util.ArrayList;

import uk.co.selbevel.lebistrotpierre.FontCacheHelper;
import uk.co.selbevel.lebistrotpierre.R;
import uk.co.selbevel.lebistrotpierre.model.Reward;

public class CustomerLoyaltyProgressAdapter extends BaseAdapter {

    //region Attributes

    private Activity mContext;

    private LayoutInflater mLayoutInflater;
    /**
     * Each font field stays null if its font fails to load; getView checks for null and then
     * leaves the text views' default typeface in place.
     */
    Typeface tf_voltaireRegular;
    Typeface tf_folioMedium;
    private ArrayList<Reward> _rewards;

    /**
     * Starts at 0, so until setPointsBalance is called every bar shows 0 and the redeem flag
     * appears only for rewards needing 0 points or fewer.
     */
    private int _pointsBalance = 0;

    //endregion

    //region Constructor

    public CustomerLoyaltyProgressAdapter(Activity context) {
        super();

        mLayoutInflater = LayoutInflater.from(context);

        mContext = context;

        // A failure loading either font is only logged; any field not yet assigned when it throws
        // stays null.
        try {
            tf_voltaireRegular = FontCacheHelper.getFont(context.getAssets(), "VoltaireSerif-Regular.otf");
            tf_folioMedium = FontCacheHelper.getFont(this.mContext.getAssets(), "Folio_Medium.ttf");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Starts empty so getCount returns 0 until setRewards is called.
        _rewards = new ArrayList<>();
    }

    //endregion

    //region BaseAdapter Implementation

    @Override
    public int getCount() {
        return _rewards.size();
    }

    @Override
    public Reward getItem(int position) {
        return _rewards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;

        // Reward view holder pattern
        final ViewHolder holder;
        // A new tile is inflated and its child views looked up once; fonts are applied only here
        // because they are the same for every reward.
        if (convertView == null) {
            holder = new ViewHolder();
            view = mLayoutInflater.inflate(R.layout.griditem_reward, parent, false);

            holder.rl_container = (RelativeLayout) view.findViewById(R.id.rl_container);
            holder.rl_rewardContainer = (RelativeLayout) view.findViewById(R.id.rl_rewardContainer);

            holder.tv_rewardName = (TextView) view.findViewById(R.id.tv_rewardName);

            holder.pb_rewardProgress = (ProgressBar) view.findViewById(R.id.pb_rewardProgress);

            holder.iv_rewardImage = (ImageView) view.findViewById(R.id.iv_rewardImage);

            holder.tv_rewardPointsLabel = (TextView) view.findViewById(R.id.tv_rewardPointsLabel);
            holder.tv_rewardRedeemFlag = (TextView) view.findViewById(R.id.tv_rewardRedeemFlag);

            // Font styles
            if (tf_voltaireRegular != null) {
                holder.tv_rewardPointsLabel.setTypeface(tf_voltaireRegular);
            }

            if (tf_folioMedium != null) {
                holder.tv_rewardName.setTypeface(tf_folioMedium);
                holder.tv_rewardRedeemFlag.setTypeface(tf_folioMedium);
            }

            view.setTag(holder);
        } else {
            // A recycled tile reuses the holder stored in its tag, so every visible property below
            // must be reset for the new reward.
            holder = (ViewHolder)convertView.getTag();
            view = convertView;
        }

        final Reward reward = _rewards.get(position);

        // Set the data for this reward
        holder.tv_rewardName.setText(reward.NAME);

        // Formatted with the default locale's grouping, e.g. 1500 becomes "1,500" in a UK locale.
        holder.tv_rewardPointsLabel.setText(NumberFormat.getInstance().format(reward.POINTSREQUIRED));

        int progress = 0;
        if (_pointsBalance > 0) {
            // Doubles avoid integer division: a balance of 250 against 1000 gives 0.25 × 100 = 25,
            // where int division would give 0. A balance of 1500 gives 150, capped to 100.
            progress = Math.min(100, (int)(((double)_pointsBalance / (double)reward.POINTSREQUIRED) * 100));
        }

        // The flag shows once the balance covers the cost; otherwise it is GONE so it takes no
        // space and a recycled tile drops any earlier flag.
        if (reward.POINTSREQUIRED <= _pointsBalance) {
            holder.tv_rewardRedeemFlag.setVisibility(View.VISIBLE);
        } else {
            holder.tv_rewardRedeemFlag.setVisibility(View.GONE);
        }

        holder.pb_rewardProgress.setProgress(progress);
        // Clears a recycled tile's picture and marks which image the tile now waits for.
        holder.iv_rewardImage.setImageResource(R.color.transparent);
        holder.iv_rewardImage.setTag(reward.IMAGEURL);

        // Final copies let the posted task reach the views; because they come from the holder, the
        // task may run after the tile has been rebound, which is why the loader callback compares
        // tags.
        final RelativeLayout container = holder.rl_container;
        final RelativeLayout rewardContainer = holder.rl_rewardContainer;
        final ProgressBar rewardProgress = holder.pb_rewardProgress;
        final ImageView rewardImage = holder.iv_rewardImage;
        final String rewardImageURL = reward.IMAGEURL;

        // Posting defers the sizing until the tile has been laid out, so the container width read
        // inside is its measured width rather than 0.
        rewardContainer.post(new Runnable() {
            @Override
            public void run() {
                int width = container.getWidth();
                // The reward area is 4:5 of the width: a 400 px wide container gives a 320 px tall
                // area.
                int height = (int)(width * 0.8);

                RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) rewardContainer.getLayoutParams();
                rlParams.width = width;
                rlParams.height = height;
                rewardContainer.setLayoutParams(rlParams);

                FrameLayout.LayoutParams flParams = (FrameLayout.LayoutParams) rewardImage.getLayoutParams();
                flParams.width = width;
                // The image takes the area's height less the progress bar's height, e.g. 320 − 20
                // = 300 px, leaving room for the bar.
                flParams.height = height - rewardProgress.getHeight();
                rewardImage.setLayoutParams(flParams);

                // Load image, decode it to Bitmap and return Bitmap to callback
                if (rewardImageURL != null) {
                    // The target size asks the loader to decode the image for the area's size
                    // rather than keeping it at full size.
                    ImageSize targetSize = new ImageSize(width, height);
                    try {
                        ImageLoader.getInstance().loadImage(rewardImageURL, targetSize, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                // Failures and cancellations are ignored, leaving whatever bitmap
                                // the view already holds. A tile bound to another reward since
                                // keeps its own image.
                                if (rewardImageURL.equals(rewardImage.getTag()))
                                    rewardImage.setImageBitmap(bitmap);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }
                        });
                    } catch (Exception e) {
                        // Any exception from starting the load is only logged and the tile keeps
                        // its transparent placeholder.
                        e.printStackTrace();
                    }
                }
            }
        });

        return view;
    }

    //endregion

    //region Publics

    public void setRewards(ArrayList<Reward> rewards) {
        // The caller's list is kept by reference, so changes made to it later appear on the next
        // redraw.
        _rewards = rewards;
        notifyDataSetChanged();
    }

    /**
     * Points balance is used to work out the value of the progress bar.
     * @param pointsBalance
     */
    public void setPointsBalance(int pointsBalance) {
        // The redraw recomputes every visible tile's bar and flag from the new balance.
        _pointsBalance = pointsBalance;
        notifyDataSetChanged();
    }

    //endregion

    //region Rewards View Holder Class
    public static class ViewHolder {
        /**
         * rl_container supplies the width that getView uses to size rl_rewardContainer and the
         * image.
         */
        RelativeLayout rl_container;
        RelativeLayout rl_rewardContainer;

        TextView tv_rewardName;

        ProgressBar pb_rewardProgress;

        ImageView iv_rewardImage;

        TextView tv_rewardPointsLabel;
        TextView tv_rewardRedeemFlag;
    }
    //endregion
}
