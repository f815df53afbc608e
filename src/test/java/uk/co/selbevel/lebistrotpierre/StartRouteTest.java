package uk.co.selbevel.lebistrotpierre;

import static org.junit.Assert.assertEquals;
import static uk.co.selbevel.lebistrotpierre.AppTestSupport.app;
import static uk.co.selbevel.lebistrotpierre.AppTestSupport.nextStarted;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uk.co.selbevel.lebistrotpierre.activities.Preferences;
import uk.co.selbevel.lebistrotpierre.activities.StartActivity;
import uk.co.selbevel.lebistrotpierre.activities.VenueHomeActivity;
import uk.co.selbevel.lebistrotpierre.activities.WalkthroughActivity;
import uk.co.selbevel.lebistrotpierre.activities.user.UserLoginActivity;

@RunWith(RobolectricTestRunner.class)
public class StartRouteTest extends StandInTestBase {


    /**
     * Runs StartActivity through setup and returns the class name of the intent it started; if
     * nothing was started, getComponent on the result throws and the test fails.
     */
    private String routeFromStart() {
        Robolectric.buildActivity(StartActivity.class).setup();
        return nextStarted().getComponent().getClassName();
    }

    @Test
    public void routesFirstLaunchToWalkthroughThenLoggedInToHomeElseToLogin() {
        Preferences preferences = new Preferences(app());
        assertEquals(WalkthroughActivity.class.getName(), routeFromStart());

        // The order matters: fresh settings count as a first launch, so the walkthrough comes
        // first; with that flag cleared and logged-in still false, login follows; only then does
        // logging in route home.
        preferences.setFirstTimeLogin(false);
        assertEquals(UserLoginActivity.class.getName(), routeFromStart());

        preferences.setLoggedIn(true);
        assertEquals(VenueHomeActivity.class.getName(), routeFromStart());
    }

    @Test
    public void storesTheVenuesWhenNoneAreStored() {
        Preferences preferences = new Preferences(app());
        Robolectric.buildActivity(StartActivity.class).setup();
        // The venues are stored asynchronously, so the test polls until all four have arrived.
        AppTestSupport.waitUntil(() -> preferences.getVenues().size() == 4);
        assertEquals("Sample Bistrot Harbourside", preferences.getVenues().get(0).NAME);
    }
}
