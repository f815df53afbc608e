/*
 * Shows the logged-in customer's loyalty offers in a pull-to-refresh list. onCreate sets up the
 * toolbar, fonts and a list header, then creates one CustomerRewardsAdapter that both the first
 * load and every swipe-refresh pass to loadRewards. loadRewards builds a GET request from the
 * stored customer's first key and first card. When the request completes, the callback either
 * fills the adapter or fades in an empty view with a message. Tapping a reward opens
 * UserRewardActivity with that reward, and tapping its terms link opens WebActivity at the terms
 * URL.
 */
package uk.co.selbevel.lebistrotpierre.activities.user;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import uk.co.selbevel.lebistrotpierre.APIConnectionAsync;
import uk.co.selbevel.lebistrotpierre.FontCacheHelper;
import uk.co.selbevel.lebistrotpierre.R;
import uk.co.selbevel.lebistrotpierre.activities.BaseActivity;
import uk.co.selbevel.lebistrotpierre.activities.WebActivity;
import uk.co.selbevel.lebistrotpierre.adapters.CustomerRewardsAdapter;
import uk.co.selbevel.lebistrotpierre.model.Reward;
import uk.co.selbevel.lebistrotpierre.model.responses.BaseResponse;
import uk.co.selbevel.lebistrotpierre.model.responses.CustomerRewardsResponse;

/**
 * preferences, _customer, isNetworkAvailable and showNoInternetAlert are not declared here and are
 * inherited from BaseActivity.
 */
public class UserRewardsActivity extends BaseActivity
{
    // Variables
    private SwipeRefreshLayout _swipeRefreshLayout;
    /**
     * The rewards list, whose first row is the non-selectable header added in onCreate.
     */
    private ListView lv_menus;
    /**
     * Looked up again on every showEmptyView call rather than in onCreate, so it stays null until
     * the first response is handled.
     */
    private LinearLayout ll_emptyView;

    // Typefaces
    private Typeface tf_voltaireRegular;
    /**
     * These stay null if font loading in onCreate throws; the header and the empty view read them
     * later.
     */
    private Typeface tf_folioMedium;
    private Typeface tf_folioLight;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_rewards);

        final Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The up arrow is shown and the toolbar title hidden, because the header row carries the
        // page title; any failure here is only logged.
        if(toolbar != null && getSupportActionBar() != null)
        {
            try
            {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // A missing font file only logs a stack trace, and the screen still builds.
        try
        {
            // Load custom typefaces
            tf_voltaireRegular = FontCacheHelper.getFont(getAssets(), "VoltaireSerif-Regular.otf");
            tf_folioMedium = FontCacheHelper.getFont(getAssets(), "Folio_Medium.ttf");
            tf_folioLight = FontCacheHelper.getFont(getAssets(), "Folio_Light.ttf");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Instantiate listview
        lv_menus = (ListView)findViewById(R.id.lv_menus);

        // Have views
        if(lv_menus != null)
        {
            // The header is inflated with the list as parent but not attached, so its layout
            // params fit the list; it is added later as a non-selectable row.
            View headerView = getLayoutInflater().inflate(R.layout.listview_header, lv_menus, false);
            // Views
            TextView tv_pointsBalance = (TextView)headerView.findViewById(R.id.tv_pointsBalance);
            if(tv_pointsBalance != null)
            {
                tv_pointsBalance.setTypeface(tf_voltaireRegular);
                // The balance text view is reused here to show the page title rather than a points
                // figure.
                tv_pointsBalance.setText(R.string.title_my_offers);
            }
            TextView tv_subheader = (TextView)headerView.findViewById(R.id.tv_subheader);
            if(tv_subheader != null)
            {
                tv_subheader.setVisibility(View.VISIBLE);
                tv_subheader.setTypeface(tf_folioLight);
                tv_subheader.setText(R.string.offers_subtitle);
            }

            // Add listview header
            lv_menus.addHeaderView(headerView, null, false);
        }

        // Both callbacks ignore sectionIndex and act only on the tapped reward.
        final CustomerRewardsAdapter adapter = new CustomerRewardsAdapter(this,
                new CustomerRewardsAdapter.CustomerRewardsAdapterListener()
        {
            @Override
            public void onTermsConditionsPress(int sectionIndex, Reward reward)
            {
                Intent intent = new Intent(UserRewardsActivity.this, WebActivity.class);
                intent.putExtra(WebActivity.WebURLKey, getString(R.string.url_terms_conditions));
                startActivity(intent);
                // The web page slides up from the bottom while this screen stays in place.
                overridePendingTransition(R.anim.slide_from_bottom_to_center, R.anim.stay);
            }

            @Override
            public void onItemPress(int sectionIndex, Reward reward)
            {
                Intent intent = new Intent(UserRewardsActivity.this, UserRewardActivity.class);
                // The reward travels as an extra under "selectedReward", so Reward must be
                // Serializable or Parcelable for this overload to compile.
                intent.putExtra("selectedReward", reward);
                startActivity(intent);
                // Passing zero for both animations makes the detail screen appear with no
                // transition.
                overridePendingTransition(0, 0);
            }
        });

        // This same adapter instance is captured by the refresh listener, so every reload updates
        // the list already on screen.
        lv_menus.setAdapter(adapter);

        _swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipeToRefresh);
        if(_swipeRefreshLayout != null)
        {
            _swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.leBistrotAccentOrange);
            _swipeRefreshLayout.setColorSchemeResources(R.color.leBistrotNeutralWhite);
            _swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
            {
                @Override
                public void onRefresh()
                {
                    // Swiping re-runs the same load, and every branch of loadRewards turns the
                    // spinner off again.
                    loadRewards(adapter);
                }
            });
        }

        // Load rewards
        loadRewards(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Check item
        if(item.getItemId() == android.R.id.home)
        {
            finish();
            // Calling finish before overridePendingTransition lets the exit slide out to the right
            // while the previous screen stays still.
            overridePendingTransition(R.anim.stay, R.anim.slide_from_center_to_right);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends no request and shows no message when nobody is logged in, no customer is stored, or
     * either key list is empty; the refresh spinner stops then, as when offline.
     */
    private void loadRewards(final CustomerRewardsAdapter adapter)
    {
        // Logged in?
        if(preferences.isLoggedIn())
        {
            // The customer is re-read from preferences on each load, so a refresh picks up keys
            // stored since the last one.
            _customer = preferences.getCustomer();
            if(_customer != null)
            {
                // Only the first customer key and the first card key are used, and they fill the
                // path "customer/<key>/loyalty/<card>/rewards?limit=0".
                String customerKey = null;
                String loyaltyKey = null;

                // Have customer keys?
                if(_customer.KEYS != null && _customer.KEYS.size() > 0)
                {
                    customerKey = _customer.KEYS.get(0);
                }

                // Have card keys?
                if(_customer.CARDS != null && _customer.CARDS.size() > 0)
                {
                    loyaltyKey = _customer.CARDS.get(0);
                }

                // Have valid keys?
                if(customerKey != null && loyaltyKey != null)
                {
                    // Network available?
                    if(isNetworkAvailable())
                    {
                        // Set response completion listener
                        APIConnectionAsync.OnResponseCompletionListener listener = new APIConnectionAsync.OnResponseCompletionListener()
                        {
                            // This runs when the request finishes, and a null response skips the
                            // status switch but still stops the spinner.
                            @Override
                            public void onResponseCompletion(BaseResponse baseResponse)
                            {
                                try
                                {
                                    // Have response
                                    if(baseResponse != null)
                                    {
                                        // Interpret status code
                                        switch (baseResponse.CODE)
                                        {
                                            // A 200 whose response is not a
                                            // CustomerRewardsResponse changes nothing on screen,
                                            // so the previous list and empty view stay as they
                                            // were.
                                            case 200:
                                            {
                                                // Has rewards?
                                                if(baseResponse instanceof CustomerRewardsResponse)
                                                {
                                                    // Cast to rewards response
                                                    CustomerRewardsResponse response = (CustomerRewardsResponse)baseResponse;
                                                    // Rewards are only replaced when the list is
                                                    // non-empty; an empty 200 keeps the old rows in the
                                                    // adapter and overlays the "no offers" view.
                                                    if(response.REWARDS != null && response.REWARDS.size() > 0)
                                                    {
                                                        // Set results
                                                        adapter.setRewards(response.REWARDS);

                                                        // Hide empty view
                                                        showEmptyView(false, null, null);
                                                    }
                                                    // Show empty list
                                                    else
                                                        showEmptyView(true, "You currently have no offers available",
                                                                "Keep checking though, as we may add one soon.");
                                                }
                                                break;
                                            }
                                            // A 404 is treated as "no offers", not as an error,
                                            // and gets the same text as an empty 200.
                                            case 404:
                                                // Show empty
                                                showEmptyView(true, "You currently have no offers available",
                                                        "Keep checking though, as we may add one soon.");
                                                break;
                                            // Every other status code, such as 500, shows the
                                            // retry message.
                                            default:
                                                showEmptyView(true, "Unable to load offers",
                                                        "Unfortunately, there's been an issue while attempting to retrieve your offers.\n\nPlease try again.");
                                                break;
                                        }
                                    }

                                    // The spinner stops after any response is handled, whatever
                                    // the code was.
                                    _swipeRefreshLayout.setRefreshing(false);
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        };

                        // Execute
                        new APIConnectionAsync(String.format("customer/%s/loyalty/%s/rewards?limit=0", customerKey, loyaltyKey),
                                "GET", listener).execute();
                    }
                    else
                    {
                        // When offline, the alert is shown and the spinner stops; no request is
                        // queued for later.
                        showNoInternetAlert();
                        _swipeRefreshLayout.setRefreshing(false);
                    }
                }
                else
                    _swipeRefreshLayout.setRefreshing(false);
            }
            else
                _swipeRefreshLayout.setRefreshing(false);
        }
        else
            _swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * The view fades to alpha 1 when show is true and to 0 when it is false. The new title and
     * description are written only when the fade ends, so on a show call the old text is visible
     * during the fade-in. A hide call passes null texts, which blanks both labels once the view is
     * gone.
     */
    private void showEmptyView(final boolean show, final String title, final String description)
    {
        // Fade in/out
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Set empty view
        ll_emptyView = (LinearLayout)findViewById(R.id.ll_emptyView);
        if(ll_emptyView != null)
        {
            final TextView tv_emptyTitle = (TextView)ll_emptyView.findViewById(R.id.tv_emptyTitle);
            final TextView tv_emptyDescription = (TextView)ll_emptyView.findViewById(R.id.tv_emptyDescription);

            // The view is made visible before animating so a fade-in from GONE can be seen; a
            // fade-out then hides it again at the end.
            ll_emptyView.setVisibility(View.VISIBLE);
            // setListener replaces any listener from an earlier call, so if a new fade starts
            // before the old one ends, the newer show value decides the final visibility and text.
            ll_emptyView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    // Hiding uses GONE rather than INVISIBLE, so the hidden panel takes no layout
                    // space.
                    ll_emptyView.setVisibility(show ? View.VISIBLE : View.GONE);

                    if(tv_emptyTitle != null)
                    {
                        tv_emptyTitle.setTypeface(tf_folioMedium);
                        tv_emptyTitle.setText(title);
                    }
                    if(tv_emptyDescription != null)
                    {
                        tv_emptyDescription.setTypeface(tf_folioLight);
                        tv_emptyDescription.setText(description);
                    }

                    // The options menu is rebuilt after each fade so it is recreated once the
                    // empty view's state has changed.
                    invalidateOptionsMenu();
                }
            });
        }
    }
}
