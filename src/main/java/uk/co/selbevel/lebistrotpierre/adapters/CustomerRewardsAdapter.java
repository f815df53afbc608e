/*
 * Binds a list of Reward offers to list rows showing a name, an optional description, an image and
 * a terms-and-conditions button. Taps on a row's offer area and on its button are passed, with the
 * position and reward, to the CustomerRewardsAdapterListener given at construction; with a null
 * listener they do nothing. setRewards swaps the data and redraws. Rows are recycled through a
 * ViewHolder kept in the view tag. After each bind a posted task sizes the image from the row's
 * width and loads it through the shared ImageLoader, applying the bitmap only if the row still
 * shows the same URL.
 */
package uk.co.selbevel.lebistrotpierre.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import uk.co.selbevel.lebistrotpierre.FontCacheHelper;
import uk.co.selbevel.lebistrotpierre.HTMLHelper;
import uk.co.selbevel.lebistrotpierre.R;
import uk.co.selbevel.lebistrotpierre.model.Reward;

public class CustomerRewardsAdapter extends BaseAdapter {

    //region Attributes
    private Activity mContext;
    private LayoutInflater mLayoutInflater;

    /**
     * May be null; each click handler checks it before calling.
     */
    private CustomerRewardsAdapterListener _listener;
    private ArrayList<Reward> _rewards;

    // Fonts
    private Typeface tf_folioLight;
    /**
     * All three fonts are loaded from assets in the constructor; if loading throws, any not yet
     * assigned stay null.
     */
    private Typeface tf_folioMedium;
    private Typeface tf_voltaireSerif;
    //endregion

    //region Constructor
    public CustomerRewardsAdapter(Activity context, CustomerRewardsAdapterListener listener) {
        super();

        mLayoutInflater = LayoutInflater.from(context);

        mContext = context;

        _listener = listener;

        // Initialize adapter data
        _rewards = new ArrayList<>();

        // A font loading failure is only logged, so the adapter is still usable with default
        // typefaces.
        try {
            tf_folioLight = FontCacheHelper.getFont(this.mContext.getAssets(), "Folio_Light.ttf");
            tf_folioMedium = FontCacheHelper.getFont(this.mContext.getAssets(), "Folio_Medium.ttf");
            tf_voltaireSerif = FontCacheHelper.getFont(this.mContext.getAssets(), "VoltaireSerif-Regular.otf");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //endregion

    //region Publics

    public void setRewards(ArrayList<Reward> rewards) {
        // The caller's list is kept by reference, not copied, so changes made to it later appear
        // on the next redraw.
        _rewards = rewards;
        notifyDataSetChanged();
    }

    //endregion

    //region BaseAdapter Implementation

    @Override
    public int getCount() {
        return _rewards.size();
    }

    @Override
    public Object getItem(int position) {
        return _rewards.get(position);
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
        // Inflation, view lookups, fonts and the underlined button text happen only for new rows
        // because they are the same for every offer.
        if (convertView == null) {

            holder = new ViewHolder();

            view = mLayoutInflater.inflate(R.layout.listitem_offer, parent, false);

            // Offer Image
            holder.img_offerImage = (ImageView)view.findViewById(R.id.img_offerImage);

            // Offer Name
            holder.tv_offerName = (TextView)view.findViewById(R.id.tv_offerName);
            holder.tv_offerName.setTypeface(tf_voltaireSerif);

            // Offer Description
            holder.tv_offerDescription = (TextView)view.findViewById(R.id.tv_offerDescription);
            holder.tv_offerDescription.setTypeface(tf_folioLight);

            holder.ll_container = (LinearLayout)view.findViewById(R.id.ll_container);
            holder.ll_offerContainer = (LinearLayout)view.findViewById(R.id.ll_offerContainer);

            // Redeem Label
            holder.tv_redeemLabel = (TextView)view.findViewById(R.id.tv_redeemLabel);
            holder.tv_redeemLabel.setTypeface(tf_folioLight);

            // View Terms & Conditions
            holder.btn_viewTermsConditions = (Button)view.findViewById(R.id.btn_viewTermsConditions);

            // Allow html tags on the button text ("<u></u>")
            Spanned termsConditionsText = HTMLHelper.fromHTML("<u>View Terms & Conditions</u>");
            holder.btn_viewTermsConditions.setText(termsConditionsText);
            holder.btn_viewTermsConditions.setTypeface(tf_folioMedium);

            view.setTag(holder);
        } else {
            // A recycled row reuses its stored holder, so listeners, text, visibility and image
            // must all be reset below.
            holder = (ViewHolder)convertView.getTag();
            view = convertView;
        }

        final Reward reward = _rewards.get(position);

        // Listeners are replaced on every bind, so a recycled row reports the position and reward
        // it shows now, not the ones it was first created for.
        holder.ll_offerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_listener != null) {
                    _listener.onItemPress(position, reward);
                }
            }
        });

        holder.btn_viewTermsConditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_listener != null) {
                    _listener.onTermsConditionsPress(position, reward);
                }
            }
        });

        // Set the data for this offer
        holder.tv_offerName.setText(reward.NAME);

        // A null or empty description hides the view with GONE; the visible case must set VISIBLE
        // again because a recycled row may have hidden it.
        if (reward.DESCRIPTION != null && reward.DESCRIPTION.length() > 0) {
            holder.tv_offerDescription.setVisibility(View.VISIBLE);
            holder.tv_offerDescription.setText(reward.DESCRIPTION);
        } else {
            holder.tv_offerDescription.setVisibility(View.GONE);
        }

        // Will need to load the offer image

        // Set it to be completely transparent so there's a nice fadey effect
        holder.img_offerImage.setImageResource(R.color.transparent);
        // The tag records the URL this row now waits for; the loader callback compares against it
        // before showing a bitmap.
        holder.img_offerImage.setTag(reward.IMAGEURL);

        // Final copies of the holder's views let the posted task reach them after getView has
        // returned.
        final LinearLayout container = holder.ll_container;
        final LinearLayout ll_offerContainer = holder.ll_offerContainer;
        final ImageView offerImage = holder.img_offerImage;
        final String offerImageURL = reward.IMAGEURL;

        // Posting defers the sizing until the row has been laid out, so the container width read
        // inside is its measured width rather than 0.
        ll_offerContainer.post(new Runnable() {

            public void run() {

                int width = container.getWidth();
                // The image is 3:5 of the row width: a 500 px wide container gives a 300 px tall
                // image.
                final int height = (int)(width * 0.6);

                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) offerImage.getLayoutParams();

                params.width = width;
                params.height = height;
                offerImage.setLayoutParams(params);

                // Load image, decode it to Bitmap and return Bitmap to callback
                if (offerImageURL != null) {
                    // The target size asks the loader to decode the image for the row's size
                    // rather than keeping it at full size.
                    ImageSize targetSize = new ImageSize(width, height);
                    try {
                        // Logs the URL of every load request, one per bind of a row with an image.
                        Log.d("TXD/API", offerImageURL);
                        ImageLoader.getInstance().loadImage(offerImageURL, targetSize, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                // A row bound to another offer since keeps its own image.
                                if (offerImageURL.equals(offerImage.getTag()))
                                    offerImage.setImageBitmap(bitmap);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                            }
                        });
                    } catch (Exception e) {
                        // Any exception from starting the load is only logged and the row keeps
                        // its transparent placeholder.
                        e.printStackTrace();
                    }
                }
            }
        });

        return view;
    }
    //endregion

    //region Offer View Holder Class
    public static class ViewHolder {

        // Offer Image
        ImageView img_offerImage;

        // Offer Name
        TextView tv_offerName;

        // Offer Description
        TextView tv_offerDescription;

        LinearLayout ll_container;
        LinearLayout ll_offerContainer;

        // Redeem Label
        TextView tv_redeemLabel;

        // View Terms & Conditions
        Button btn_viewTermsConditions;
    }
    //endregion

    public interface CustomerRewardsAdapterListener {

        /**
         * Called when a row's offer area is tapped, with that row's position and reward.
         */
        void onItemPress(int position, Reward reward);

        /**
         * Called when a row's terms-and-conditions button is tapped, with that row's position and
         * reward.
         */
        void onTermsConditionsPress(int position, Reward reward);
    }
}
