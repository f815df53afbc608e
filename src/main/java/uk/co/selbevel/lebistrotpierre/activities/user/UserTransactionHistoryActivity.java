/*
 * Shows the logged-in customer's loyalty interactions in a list, newest first. onCreate styles the
 * toolbar and a header row, attaches a UserTransactionHistoryAdapter to the ListView, and then
 * calls loadInteractions. loadInteractions takes the first customer key and the first card key
 * from the stored customer and sends an asynchronous GET for up to 1000 interactions, with a "v2"
 * header. On a 200 response it sorts the interactions with DescendingInteractionComparator and
 * passes them to the adapter. The back key and the toolbar home button both close the screen with
 * the same slide-out animation.
 */
package uk.co.selbevel.lebistrotpierre.activities.user;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import uk.co.selbevel.lebistrotpierre.APIConnectionAsync;
import uk.co.selbevel.lebistrotpierre.FontCacheHelper;
import uk.co.selbevel.lebistrotpierre.R;
import uk.co.selbevel.lebistrotpierre.activities.BaseActivity;
import uk.co.selbevel.lebistrotpierre.adapters.UserTransactionHistoryAdapter;
import uk.co.selbevel.lebistrotpierre.model.Customer;
import uk.co.selbevel.lebistrotpierre.model.Interaction;
import uk.co.selbevel.lebistrotpierre.model.responses.BaseResponse;
import uk.co.selbevel.lebistrotpierre.model.responses.CustomerInteractionsResponse;

public class UserTransactionHistoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_transaction_history);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Both the toolbar and the support action bar are checked, so a layout without a toolbar
        // skips the up-arrow and title setup instead of crashing.
        if (toolbar != null && getSupportActionBar() != null) {
            try {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ListView lv_transactionHistory = (ListView)findViewById(R.id.lv_transactionHistory);
        Typeface tf_voltaireRegular = FontCacheHelper.getFont(getAssets(), "VoltaireSerif-Regular.otf");

        if (lv_transactionHistory != null)
        {
            // The ListView is passed as parent only so the header gets suitable layout params;
            // with attachToRoot false it is attached later through addHeaderView.
            LinearLayout header = (LinearLayout) getLayoutInflater().inflate(R.layout.listview_transaction_history_header, lv_transactionHistory, false);

            TextView tv_pointsBalance = (TextView) header.findViewById(R.id.tv_pointsBalance);
            if (tv_pointsBalance != null)
            {
                tv_pointsBalance.setTypeface(tf_voltaireRegular);
                tv_pointsBalance.setText(R.string.title_transaction_history);
            }
            TextView tv_timestamp = (TextView) header.findViewById(R.id.tv_timestamp);
            tv_timestamp.setTypeface(tf_voltaireRegular);

            TextView tv_description = (TextView) header.findViewById(R.id.tv_description);
            tv_description.setTypeface(tf_voltaireRegular);

            TextView tv_spend = (TextView) header.findViewById(R.id.tv_spend);
            tv_spend.setTypeface(tf_voltaireRegular);

            TextView tv_points = (TextView) header.findViewById(R.id.tv_points);
            tv_points.setTypeface(tf_voltaireRegular);

            final UserTransactionHistoryAdapter adapter = new UserTransactionHistoryAdapter(this);
            lv_transactionHistory.setAdapter(adapter);
            // The null data and false selectable flag make the header row unclickable.
            lv_transactionHistory.addHeaderView(header, null, false);

            // The list is filled only if the ListView exists; otherwise nothing is requested from
            // the server.
            loadInteractions(adapter, preferences.getCustomer());
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // The incoming screen stays in place while this one slides out to the right; the toolbar
        // home branch below does the same.
        overridePendingTransition(R.anim.stay, R.anim.slide_from_center_to_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.stay, R.anim.slide_from_center_to_right);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the customer from preferences again and returns silently when nobody is logged in, the
     * customer is null, or either key is missing; when offline it shows the no-internet alert
     * instead.
     */
    private void loadInteractions(final UserTransactionHistoryAdapter adapter, Customer customer)
    {
        if (preferences.isLoggedIn())
        {
            _customer = preferences.getCustomer();
            if (_customer == null)
                return;

            String customerKey = null;
            String cardKey = null;

            // Only the first entry of KEYS and CARDS is used, and an empty list counts the same as
            // null.
            if (_customer.KEYS != null && _customer.KEYS.size() > 0)
                customerKey = _customer.KEYS.get(0);
            if (_customer.CARDS != null && _customer.CARDS.size() > 0)
                cardKey = _customer.CARDS.get(0);

            if (customerKey != null && cardKey != null)
            {
                if (isNetworkAvailable()) {
                    // With a customer key "c1" and a card key "k9", the path becomes
                    // "customer/c1/loyalty/k9/interactions?limit=1000".
                    APIConnectionAsync profileConnection = new APIConnectionAsync(String.format("customer/%s/loyalty/%s/interactions?limit=1000",
                            customerKey, cardKey),
                            "GET", new APIConnectionAsync.OnResponseCompletionListener() {
                        @Override
                        public void onResponseCompletion(BaseResponse response) {
                            if (response != null) {
                                CustomerInteractionsResponse customerInteractionsResponse = null;

                                try {
                                    Log.d("TXD/API", "CODE: " + response.CODE);
                                    Log.d("TXD/API", "DETAIL: " + response.DETAIL);

                                    if (response.CODE == 200) {
                                        // Other response types, even with CODE 200, leave the
                                        // adapter unchanged.
                                        if (response instanceof CustomerInteractionsResponse)
                                        {
                                            customerInteractionsResponse = (CustomerInteractionsResponse) response;

                                            ArrayList<Interaction> interactions = customerInteractionsResponse.INTERACTIONS;
                                            // The sort happens in place on the response's list; a
                                            // null list or a null TIMESTAMP would throw inside
                                            // this try, so the catch below skips the adapter
                                            // update.
                                            Collections.sort(interactions, new DescendingInteractionComparator());
                                            adapter.setInteractions(interactions);
                                        }
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

                    // The headers must be set before execute, which starts the request.
                    HashMap<String,String> optionalHeaders = new HashMap<String, String>();
                    optionalHeaders.put("v2", "true");
                    profileConnection.setOptionalHeaders(optionalHeaders);
                    profileConnection.execute();
                } else
                    showNoInternetAlert();
            }
        }
    }

    /**
     * Swaps the arguments of TIMESTAMP.compareTo so that later timestamps sort first: if A is
     * earlier than B, compare(A, B) returns B.compareTo(A) > 0, so B is placed before A.
     */
    public class DescendingInteractionComparator implements Comparator<Interaction> {

        public int compare(Interaction i1, Interaction i2) {
            return i2.TIMESTAMP.compareTo(i1.TIMESTAMP);
        }
    }
}
