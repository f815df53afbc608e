/*
 * Shows the venue's menus in a list, first from the copy held in preferences and then from a
 * "storage/menus" API call that replaces it. onCreate builds the toolbar, the list header, the
 * adapter and the pull-to-refresh control, then calls loadMenus. The first load and each swipe
 * both fill the same adapter, so whichever response arrives last decides what is shown. A
 * successful response is sorted with MenuComparator, saved back to preferences and handed to the
 * adapter. Tapping a row whose menu has a non-empty URL opens it in PDFViewerActivity.
 */
package uk.co.selbevel.lebistrotpierre.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import uk.co.selbevel.lebistrotpierre.APIConnectionAsync;
import uk.co.selbevel.lebistrotpierre.FontCacheHelper;
import uk.co.selbevel.lebistrotpierre.R;
import uk.co.selbevel.lebistrotpierre.adapters.MenusAdapter;
import uk.co.selbevel.lebistrotpierre.model.Menu;
import uk.co.selbevel.lebistrotpierre.model.responses.BaseResponse;
import uk.co.selbevel.lebistrotpierre.model.responses.MenusResponse;

/**
 * VENUE MENU ACTIVITY
 *
 * Displays the stored venue menus, refreshing them from the API
 */

public class VenueMenuActivity extends BaseActivity {
    /**
     * Kept as a field so loadMenus, which runs from onCreate and from the refresh callback, can
     * stop the spinner.
     */
    private SwipeRefreshLayout _swipeRefreshLayout;
    /**
     * Stays null if loading the font throws, because the exception is only printed.
     */
    private Typeface tf_voltaireRegular;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_venue_menu);

        //Prepare toolbar
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (toolbar != null) {
            if (getSupportActionBar() != null) {
                try {
                    //Show the Back Button instead of the Drawer Toggle icon
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setDisplayShowTitleEnabled(false);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        //Prepare to use Voltaire font
        try {
            tf_voltaireRegular = FontCacheHelper.getFont(getAssets(), "VoltaireSerif-Regular.otf");
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        //Add header to menu ListView
        final  ListView lv_menus = (ListView)findViewById(R.id.lv_menus);
        if (lv_menus != null) {
            View headerView = getLayoutInflater().inflate(R.layout.listview_header, lv_menus, false);
            TextView tv_pointsBalance = (TextView) headerView.findViewById(R.id.tv_pointsBalance);
            if (tv_pointsBalance != null) {
                tv_pointsBalance.setTypeface(tf_voltaireRegular);
                tv_pointsBalance.setText(R.string.title_our_menus);
            }
            // The header is added as not selectable, so taps on it produce no item click. Because
            // of the header, position 1 in the click listener is the first menu, and
            // getItemAtPosition resolves that offset.
            lv_menus.addHeaderView(headerView, null, false);

            //Prepare the ListView with its adapter
            final MenusAdapter adapter = new MenusAdapter(this);
            lv_menus.setAdapter(adapter);

            //Populate the ListView with the stored menus, if available
            if (preferences.getMenus() != null && preferences.getMenus().size() > 0) adapter.setMenus(preferences.getMenus());

            //Prepare the SwipeRefreshLayout
            _swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipeToRefresh);
            if (_swipeRefreshLayout != null) {
                _swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.leBistrotAccentOrange);
                _swipeRefreshLayout.setColorSchemeResources(R.color.leBistrotNeutralWhite);
                _swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        loadMenus(adapter);
                    }
                });
            }

            //Make the API call to obtain all menu URLs
            loadMenus(adapter);

            //Set ListView onItemClickListener
            lv_menus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Rows whose menu has a null or empty URL are ignored; otherwise the Menu
                    // object is passed to the viewer as the "selectedMenu" extra.
                    Menu menu = (Menu)lv_menus.getItemAtPosition(i);
                    if (menu.URL != null && menu.URL.length() > 0) {
                        Intent intent = new Intent(VenueMenuActivity.this, PDFViewerActivity.class);
                        intent.putExtra("selectedMenu", menu);
                        startActivity(intent);
                        // Slides the viewer in from the right while this screen stays in place.
                        overridePendingTransition(R.anim.slide_from_right_to_center, R.anim.stay);
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Leaves with this screen sliding out to the right while the one beneath stays in place.
        finish();
        overridePendingTransition(R.anim.stay, R.anim.slide_from_center_to_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate acts like back and uses the same exit slide.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.stay, R.anim.slide_from_center_to_right);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches menus from the API and, on success, replaces both the stored copy and the adapter
     * contents. Without a connection it shows the no-internet alert and stops the refresh spinner
     * at once, so a swipe does not leave it spinning.
     */
    private void loadMenus(final MenusAdapter adapter) {
        //Abort API call if the Internet is unavailable
        if (!isNetworkAvailable()) {
            showNoInternetAlert();
            _swipeRefreshLayout.setRefreshing(false);
            return;
        }

        //Make the API call to get the stored menus
        new APIConnectionAsync("storage/menus", "GET", new APIConnectionAsync.OnResponseCompletionListener() { @Override
            public void onResponseCompletion(BaseResponse response) {
                try {

                    if (response != null) { //BaseResponse available
                        Log.d("TXD/API", "CODE: "+response.CODE);
                        Log.d("TXD/API", "DETAIL: "+response.DETAIL);

                        // Any other code, or a response of another type, leaves the current list
                        // and cache unchanged, but the spinner is still stopped below.
                        if (response.CODE == 200 && response instanceof MenusResponse) { //Response received succesfully, process menus
                            //Prepare the menus for the adapter
                            MenusResponse storageResponse = (MenusResponse)response;
                            // Sorting a new list rather than MENUS itself leaves the response's
                            // own list in the order it was received.
                            ArrayList<Menu> menus = new  ArrayList<Menu>(storageResponse.MENUS);
                            Collections.sort(menus, new MenuComparator());

                            //Save this list of menus to shared preferences, then display in adapter
                            preferences.setMenus(menus);
                            adapter.setMenus(menus);
                        }
                    }

                    //Remove the SwipeRefreshLayout loading spinner
                    _swipeRefreshLayout.setRefreshing(false);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }}
        ).execute();
    }

    /**
     * Orders menus by SORTORDER ascending and breaks ties by ID ascending. For example, two menus
     * with SORTORDER 1 and IDs 7 and 3 tie on the first key, so the ID check puts ID 3 first;
     * SORTORDER 2 against 1 returns a positive value and places the second menu first.
     */
    public class MenuComparator implements Comparator<Menu> {
        @Override
        public int compare(Menu lhs, Menu rhs) {
            int bySortOrder = Double.compare(lhs.SORTORDER, rhs.SORTORDER);
            return bySortOrder != 0 ? bySortOrder : Double.compare(lhs.ID, rhs.ID);
        }
    }
}
