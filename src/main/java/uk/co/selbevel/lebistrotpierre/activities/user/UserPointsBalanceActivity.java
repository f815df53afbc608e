/*
 * Shows the customer's points balance above a grid of loyalty reward milestones and the progress
 * toward each. Rewards are first taken from the milestones cached in preferences, then from a GET
 * of loyalty/rewards, which replaces both the adapter data and that cache; pull-to-refresh repeats
 * the request. On each resume the stored card points are written into the header text and also
 * animated from zero into the adapter over 1750 ms. Tapping a grid item opens the loyalty card
 * screen. The adapter and swipe layout fields set in onCreate are used later by the callbacks, so
 * onCreate must finish binding first.
 */
package uk.co.selbevel.lebistrotpierre.activities.user;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.text.NumberFormat;

import uk.co.selbevel.lebistrotpierre.APIConnectionAsync;
import uk.co.selbevel.lebistrotpierre.FontCacheHelper;
import uk.co.selbevel.lebistrotpierre.HTMLHelper;
import uk.co.selbevel.lebistrotpierre.HeaderGridView;
import uk.co.selbevel.lebistrotpierre.R;
import uk.co.selbevel.lebistrotpierre.activities.BaseActivity;
import uk.co.selbevel.lebistrotpierre.adapters.CustomerLoyaltyProgressAdapter;
import uk.co.selbevel.lebistrotpierre.model.responses.BaseResponse;
import uk.co.selbevel.lebistrotpierre.model.responses.CustomerRewardsResponse;

public class UserPointsBalanceActivity extends BaseActivity
{
    /**
     * Last known balance, starting at 0; it keeps its previous value on resume if the stored card
     * info is missing.
     */
    private int _pointsBalance = 0;
    private TextView tv_pointsBalance;

    private CustomerLoyaltyProgressAdapter progressAdapter;
    private SwipeRefreshLayout _swipeRefreshLayout;

    //region Inherited methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_points_balance);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (toolbar != null && getSupportActionBar() != null) {
            try {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        final Typeface voltaireSerif = FontCacheHelper.getFont(getAssets(),"VoltaireSerif-Regular.otf");
        /**
         * Header setup
         */
        HeaderGridView gridView = (HeaderGridView) findViewById(R.id.gridView);
        // Inflated with the grid as parent only for layout params; addHeaderView attaches it
        // below.
        View headerView = this.getLayoutInflater().inflate(R.layout.points_balance_header, gridView, false);

        tv_pointsBalance = (TextView)headerView.findViewById(R.id.tv_pointsBalance);
        if(tv_pointsBalance != null)
            tv_pointsBalance.setTypeface(voltaireSerif);
        /**
         * Gridview setup
         */
        if (gridView != null) {

            progressAdapter = new CustomerLoyaltyProgressAdapter(this);

            // Passing false makes the header unselectable, so item clicks come only from reward
            // cells.
            gridView.addHeaderView(headerView, null, false);
            gridView.setAdapter(progressAdapter);

            // Cached milestones fill the grid at once, so it is not empty while the network
            // request runs.
            if(preferences.getLoyaltyMilestones().size() > 0)
                progressAdapter.setRewards(preferences.getLoyaltyMilestones());

            // Every reward cell, whatever its position, opens the same loyalty card screen.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent loyaltyCardIntent = new Intent(UserPointsBalanceActivity.this,UserLoyaltyCardActivity.class);
                    startActivity(loyaltyCardIntent);
                }
            });
        }

        _swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipeToRefresh);
        if(_swipeRefreshLayout != null){
            _swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.leBistrotAccentOrange);
            _swipeRefreshLayout.setColorSchemeResources(R.color.leBistrotNeutralWhite);
            _swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Refresh reuses the adapter instance created above, so new rewards replace
                    // the shown ones in place.
                    loadLoyaltyProgress(progressAdapter);
                }
            });
        }
        /**
         * first load loyalty progress
         */
        loadLoyaltyProgress(progressAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (preferences.isLoggedIn())// user validated already
        {
            /**
             * Points information
             */
            if(preferences.getCustomerCardInfo() != null)
                _pointsBalance = preferences.getCustomerCardInfo().POINTS;

            // The animation always starts at 0, so the count replays on every return to this
            // screen.
            animatePoints(0,_pointsBalance);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            // The back arrow closes the screen with a custom animation pair in place of the
            // default close transition.
            overridePendingTransition(R.anim.stay,R.anim.slide_from_center_to_right);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    //endregion

    //region Private methods
    private void loadLoyaltyProgress(final CustomerLoyaltyProgressAdapter adapter){
        // When offline, the alert is shown and the refresh spinner is stopped at once, so a pull
        // never leaves it spinning.
        if (isNetworkAvailable())
        {
            APIConnectionAsync async = new APIConnectionAsync("loyalty/rewards?limit=0", "GET", new APIConnectionAsync.OnResponseCompletionListener() {
                @Override
                public void onResponseCompletion(BaseResponse baseResponse) {
                    try
                    {
                        // Only a 200 response of the rewards type updates the grid and the cache;
                        // any other response leaves both unchanged, but the spinner is stopped
                        // either way.
                        if(baseResponse != null && baseResponse.CODE == 200){

                            if(baseResponse instanceof CustomerRewardsResponse){
                                CustomerRewardsResponse loadedData = (CustomerRewardsResponse)baseResponse;

                                adapter.setRewards(loadedData.REWARDS);
                                // Saving the list makes it the cached data used by the next
                                // onCreate.
                                preferences.setLoyaltyMilestones(loadedData.REWARDS);
                            }
                        }
                        _swipeRefreshLayout.setRefreshing(false);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });
            async.execute();
        }
        else{
            showNoInternetAlert();
            _swipeRefreshLayout.setRefreshing(false);
        }


    }
    private void animatePoints(final int prevValue, final int newValue){
        /**
         * Formatting of points text
         */
        String loyaltyText = "<p>You have <span style='color:#%s;'>%s</span> points</p>";

        /**
         * Setting colour of points and formatting
         */
        int colour = ContextCompat.getColor(this, R.color.leBistrotBaseBlue);
        // %X prints the ARGB int as hex, so an opaque 0xFF1A2B3C gives "FF1A2B3C"; dropping the
        // first two characters removes the alpha byte and leaves "1A2B3C" for the CSS colour.
        String formattedHexColour = String.format("%X", colour);
        formattedHexColour = formattedHexColour.substring(2);
        // Uses the default locale's grouping, e.g. 1234 shows as "1,234" in a UK locale.
        String numPointsString = NumberFormat.getInstance().format(newValue);
        String formattedPoints =  String.format(loyaltyText, formattedHexColour, numPointsString);

        // The header shows the final value at once; only the adapter receives the stepped values.
        tv_pointsBalance.setText(HTMLHelper.fromHTML(formattedPoints));
        Log.d("TXD/API",String.valueOf(newValue));
        ValueAnimator valueAnimator = new ValueAnimator();
        // Object values with a custom evaluator make each animated value an Integer, as the cast
        // in the update listener expects.
        valueAnimator.setObjectValues(prevValue,newValue);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if(progressAdapter != null)
                    progressAdapter.setPointsBalance((Integer) animation.getAnimatedValue());
            }
        });

        valueAnimator.setEvaluator(new TypeEvaluator<Integer>() {
            @Override
            public Integer evaluate(float fraction, Integer startValue, Integer endValue) {

                // Linear interpolation rounded to a whole number, e.g. from 0 to 200 at fraction
                // 0.5 gives 100, and at 0.333 gives Math.round(66.6) = 67.
                return Math.round(startValue + (endValue - startValue)*fraction );
            }
        });

        valueAnimator.setDuration(1750);
        valueAnimator.start();
    }
    //endregion
}
