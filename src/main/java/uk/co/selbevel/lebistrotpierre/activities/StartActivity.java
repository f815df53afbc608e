/*
 * Picks the first real screen at launch and finishes itself so that it never stays on the back
 * stack. It opens the walkthrough on first launch, the venue home when a login is stored, and the
 * login screen otherwise.
 */
package uk.co.selbevel.lebistrotpierre.activities;

import android.content.Intent;
import android.os.Bundle;

import uk.co.selbevel.lebistrotpierre.R;
import uk.co.selbevel.lebistrotpierre.activities.user.UserLoginActivity;

public class StartActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        checkPlayServices();
        loadVenues();

        // Check if this is the first launch of the app
        if(preferences.isFirstTimeLaunch()) {
            // First launch is checked before login state, so a stored login is ignored until
            // isFirstTimeLaunch reads false.
            startActivity(new Intent(StartActivity.this, WalkthroughActivity.class));
            finish();
        } else if(preferences.isLoggedIn()) {
            startActivity(new Intent(StartActivity.this, VenueHomeActivity.class));
            finish();
        } else {
            startActivity(new Intent(StartActivity.this, UserLoginActivity.class));
            finish();
        }

        checkPlayServices();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check runs again on every resume, not only at creation.
        checkPlayServices();
    }
}
