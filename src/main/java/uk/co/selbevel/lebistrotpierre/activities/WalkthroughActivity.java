/*
 * Presents a five-page swipeable introduction with a dot indicator and, for users who are not
 * logged in, a button that leads to login. onCreate reads the intent to decide whether a close
 * button is shown, attaches WalkthroughPagerAdapter to the ViewPager and binds the indicator to
 * that pager. The adapter keeps one map of text per page, inflates each page view on demand and
 * picks its image from the position, so text and images are matched only by list order. Pressing
 * the login button clears the first-time flag in preferences, starts UserLoginActivity and
 * finishes this screen.
 */
package uk.co.selbevel.lebistrotpierre.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;

import uk.co.selbevel.lebistrotpierre.FontCacheHelper;
import uk.co.selbevel.lebistrotpierre.R;
import uk.co.selbevel.lebistrotpierre.activities.user.UserLoginActivity;

/**
 * WALKTHROUGH ACTIVITY
 *
 * Explains the different features and takes the user to login
 */

public class WalkthroughActivity extends BaseActivity {
    /**
     * Intent extra key; a true boolean stored under it reveals the close button, while an absent
     * key or false leaves the button as the layout defines it.
     */
    public static String ShowCloseButtonKey = "ShowCloseButtonKey";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walkthrough);

        //Check if ShowCloseButton switch is on
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(ShowCloseButtonKey) && getIntent().getExtras().getBoolean(ShowCloseButtonKey, false)) {
            ImageButton btn_close = (ImageButton)findViewById(R.id.btn_close);
            btn_close.setVisibility(View.VISIBLE);
            btn_close.setOnClickListener(new View.OnClickListener() { @Override
                public void onClick(View view) {
                    // The close button leaves with the same slide to the bottom as back.
                    finish();
                    overridePendingTransition(R.anim.stay, R.anim.slide_from_center_to_bottom);
                }}
            );
        }

        //Prepare ViewPager and its Indicator, if available
        ViewPager vp_walkthrough = (ViewPager)findViewById(R.id.vp_walkthrough);
        if (vp_walkthrough != null) {
            WalkthroughPagerAdapter pagerAdapter = new WalkthroughPagerAdapter(this);
            vp_walkthrough.setAdapter(pagerAdapter);
            // All three callbacks are empty, so page changes trigger no extra work here.
            vp_walkthrough.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            //Set up CirclePageIndicator
            CirclePageIndicator circlePageIndicator = (CirclePageIndicator)findViewById(R.id.cpi_walkthrough);
            if (circlePageIndicator != null) {
                circlePageIndicator.setFillColor(ContextCompat.getColor(this, R.color.leBistrotAccentOrange));
                circlePageIndicator.setPageColor(ContextCompat.getColor(this, R.color.leBistrotNeutralWhite));
                circlePageIndicator.setStrokeColor(ContextCompat.getColor(this, R.color.transparent));
                circlePageIndicator.setRadius(6);
                // With snap on, the filled dot moves once a page change settles instead of
                // following the drag.
                circlePageIndicator.setSnap(true);
                circlePageIndicator.setViewPager(vp_walkthrough);
            }
        }

        //Prepare Voltaire font
        Typeface tf_voltaireRegular = FontCacheHelper.getFont(getAssets(), "VoltaireSerif-Regular.otf");

        //Prepare and listen to the Button
        Button btn_viewLoyaltyCard = (Button)findViewById(R.id.btn_viewLoyaltyCard);
        if (btn_viewLoyaltyCard != null) {
            btn_viewLoyaltyCard.setTypeface(tf_voltaireRegular);
            // Logged-in users see the pages without the button; INVISIBLE keeps its space, so the
            // rest of the layout does not shift.
            if (preferences.isLoggedIn()) {
                //If the user is already logged in, don't show them the Button
                btn_viewLoyaltyCard.setVisibility(View.INVISIBLE);
            }
            else {
                btn_viewLoyaltyCard.setVisibility(View.VISIBLE);
                btn_viewLoyaltyCard.setOnClickListener(new View.OnClickListener() { @Override
                    public void onClick(View view) {
                        //Reset the First Time Walkthrough boolean
                        preferences.setFirstTimeLogin(false);

                        //Navigate to Login Activity
                        Intent loginIntent = new Intent(WalkthroughActivity.this, UserLoginActivity.class);
                        startActivity(loginIntent);
                        // Finishing removes the walkthrough from the back stack, so back from
                        // login does not return here.
                        finish();
                    }}
                );

            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // Leaves with the same slide to the bottom as the close button.
        overridePendingTransition(R.anim.stay, R.anim.slide_from_center_to_bottom);
    }

    /**
     * Supplies the walkthrough pages to the ViewPager and returns each inflated page view as that
     * page's key.
     */
    public class WalkthroughPagerAdapter extends PagerAdapter {
        private Activity mContext;
        /**
         * Raw HashMap entries; each holds the String key "title" and may hold "desc", read back in
         * instantiateItem with casts to CharSequence.
         */
        private ArrayList<HashMap> mWalkthroughItems;

        /**
         * Builds the page list in display order. The list's size sets the page count, and the
         * image switch in instantiateItem covers positions 0 to 4.
         */
        public WalkthroughPagerAdapter(Activity context) {
            //Save Activity so we can obtain the LayoutInflater to load in Views
            mContext = context;

            //Prepare the Walkthrough page items
            mWalkthroughItems = new ArrayList<HashMap>();

            //1
            {
                //Add a dictionary object containing the details of this walkthrough page
                HashMap<String, String> pageDetails = new HashMap<>();
                pageDetails.put("title", "Scan your barcode to collect points and redeem rewards");
                mWalkthroughItems.add(pageDetails);
            }

            //2
            {
                //Add a dictionary object containing the details of this walkthrough page
                HashMap<String, String> pageDetails = new HashMap<>();
                pageDetails.put("title", "Check your points balance quickly");
                mWalkthroughItems.add(pageDetails);
            }

            //3
            {
                //Add a dictionary object containing the details of this walkthrough page
                HashMap<String, String> pageDetails = new HashMap<>();
                pageDetails.put("title", "View your rewards...");
                mWalkthroughItems.add(pageDetails);
            }

            //4
            {
                //Add a dictionary object containing the details of this walkthrough page
                HashMap<String, String> pageDetails = new HashMap<>();
                pageDetails.put("title", "... and your special offers");
                mWalkthroughItems.add(pageDetails);
            }

            //5
            {
                //Add a dictionary object containing the details of this walkthrough page
                HashMap<String, String> pageDetails = new HashMap<>();
                pageDetails.put("title", "Navigate your way around the app");
                mWalkthroughItems.add(pageDetails);
            }
        }

        @Override
        public int getCount() {
            // Five, as built in the constructor.
            return mWalkthroughItems.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            //Add the pager layout to the container
            View pager_layout = mContext.getLayoutInflater().inflate(R.layout.pager_walkthrough, container, false);
            container.addView(pager_layout);

            //Obtain the corresponding dictionary from mWalkthroughItems
            HashMap pageDetails = mWalkthroughItems.get(position);

            //Prepare title TextView
            TextView _walkthroughTitle = (TextView) pager_layout.findViewById(R.id.tv_walkthroughTitle);
            // Fetched once per inflated page; a null font leaves the layout's own typeface.
            Typeface tf_voltaireRegular = FontCacheHelper.getFont(getAssets(), "VoltaireSerif-Regular.otf");
            if (tf_voltaireRegular != null) _walkthroughTitle.setTypeface(tf_voltaireRegular);
            if (pageDetails.containsKey("title")) {
                _walkthroughTitle.setVisibility(View.VISIBLE);
                _walkthroughTitle.setText((CharSequence) pageDetails.get("title"));
            } else {
                _walkthroughTitle.setVisibility(View.GONE);
            }

            //Prepare description TextView
            TextView _walkthroughDesc = (TextView) pager_layout.findViewById(R.id.tv_walkthroughDescription);
            if (pageDetails.containsKey("desc")) {
                _walkthroughDesc.setVisibility(View.VISIBLE);
                _walkthroughDesc.setText((CharSequence) pageDetails.get("desc"));
            } else {
                _walkthroughDesc.setVisibility(View.GONE);
            }

            //Prepare image ImageView
            ImageView _walkthroughImg = (ImageView) pager_layout.findViewById(R.id.img_walkthrough);
            // A position outside 0 to 4 matches no case, so no image is set and the layout's own
            // image remains.
            switch (position) {
                case 0:
                    _walkthroughImg.setImageResource(R.drawable.walkthrough_1);
                    break;
                case 1:
                    _walkthroughImg.setImageResource(R.drawable.walkthrough_2);
                    break;
                case 2:
                    _walkthroughImg.setImageResource(R.drawable.walkthrough_3);
                    break;
                case 3:
                    _walkthroughImg.setImageResource(R.drawable.walkthrough_4);
                    break;
                case 4:
                    _walkthroughImg.setImageResource(R.drawable.walkthrough_5);
                    break;
            }

            // The view itself is the key handed back to destroyItem and isViewFromObject.
            return pager_layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes a page the ViewPager no longer keeps, using the view that instantiateItem
            // returned as the key.
            container.removeView((View)object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because each page's key is its own view.
            return object==view;
        }
    }
}
