package uk.co.selbevel.lebistrotpierre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static uk.co.selbevel.lebistrotpierre.AppTestSupport.app;
import static uk.co.selbevel.lebistrotpierre.AppTestSupport.dialogTexts;
import static uk.co.selbevel.lebistrotpierre.AppTestSupport.nextStartedName;
import static uk.co.selbevel.lebistrotpierre.AppTestSupport.waitUntil;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.co.selbevel.lebistrotpierre.activities.BookingsActivity;
import uk.co.selbevel.lebistrotpierre.activities.LocationsActivity;
import uk.co.selbevel.lebistrotpierre.activities.PDFViewerActivity;
import uk.co.selbevel.lebistrotpierre.activities.SettingsActivity;
import uk.co.selbevel.lebistrotpierre.activities.VenueActivity;
import uk.co.selbevel.lebistrotpierre.activities.VenueMenuActivity;
import uk.co.selbevel.lebistrotpierre.activities.WalkthroughActivity;
import uk.co.selbevel.lebistrotpierre.activities.WebActivity;
import uk.co.selbevel.lebistrotpierre.activities.user.UserEditProfileActivity;
import uk.co.selbevel.lebistrotpierre.activities.user.UserLoginActivity;
import uk.co.selbevel.lebistrotpierre.activities.user.UserTransactionHistoryActivity;
import uk.co.selbevel.lebistrotpierre.model.BistrotPierreDBHelper;
import uk.co.selbevel.lebistrotpierre.model.Menu;
import uk.co.selbevel.lebistrotpierre.model.Venue;

@RunWith(RobolectricTestRunner.class)
public class VenueJobsTest extends StandInTestBase {


    /**
     * findViewById gives null for an id the view lacks, and the cast or getText then throws, which
     * fails the test rather than returning empty text.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The venues as the stand-in serves them, stored as the start screen stores them. */
    private void storeVenues() {
        // Running the start screen fetches and stores the venues, so the test polls until all four
        // are held in Preferences.
        Robolectric.buildActivity(uk.co.selbevel.lebistrotpierre.activities.StartActivity.class).setup();
        waitUntil(() -> preferences.getVenues().size() == 4);
        // Takes the start screen's own navigation intent off the queue, so later nextStarted calls
        // see only intents from the screen under test.
        AppTestSupport.nextStarted();
    }

    /**
     * Registers a handler for the intent with Robolectric's package manager, so the app's lookups
     * for that intent find an installed app; the activity name only fills the field and is never
     * launched.
     */
    private static void installApp(Intent handles, String packageName) {
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new android.content.pm.ActivityInfo();
        handler.activityInfo.packageName = packageName;
        handler.activityInfo.name = "MainActivity";
        Shadows.shadowOf(app().getPackageManager()).addResolveInfoForIntent(handles, handler);
    }

    /**
     * Reads from the stored venues, so it returns the expected venue only after storeVenues has
     * run.
     */
    private Venue venue(String ref) {
        return preferences.getVenue(ref);
    }

    /**
     * Collects the NAME of each adapter item that is a Venue or a Menu, in adapter order; other
     * items add nothing, so the result can be shorter than getCount, as with the menu list's
     * fourth row.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Venue) names.add(((Venue) item).NAME);
            if (item instanceof Menu) names.add(((Menu) item).NAME);
        }
        return names;
    }

    @Test
    public void walkthroughShowsFivePagesAndItsButtonClearsTheFirstLaunchAndOpensLogin() {
        // Page index 4 is the last of the five. instantiateItem builds that page's view in a
        // throwaway container without attaching it to the pager.
        WalkthroughActivity walkthrough = Robolectric.buildActivity(WalkthroughActivity.class).setup().get();
        ViewPager pager = walkthrough.findViewById(R.id.vp_walkthrough);
        PagerAdapter adapter = pager.getAdapter();
        assertEquals(5, adapter.getCount());
        FrameLayout container = new FrameLayout(walkthrough);
        View last = (View) adapter.instantiateItem(container, 4);
        assertEquals("Navigate your way around the app", text(last, R.id.tv_walkthroughTitle));
        assertTrue(((ImageView) last.findViewById(R.id.img_walkthrough)).getDrawable() != null);
        // Opened without the ShowCloseButtonKey extra, as at first launch, the close button is
        // GONE.
        assertEquals(View.GONE, walkthrough.findViewById(R.id.btn_close).getVisibility());

        // One tap both clears the first-launch flag and opens login, and the walkthrough finishes.
        walkthrough.findViewById(R.id.btn_viewLoyaltyCard).performClick();
        assertFalse(preferences.isFirstTimeLaunch());
        assertEquals(UserLoginActivity.class.getName(), nextStartedName());
        assertTrue(walkthrough.isFinishing());
    }

    @Test
    public void walkthroughFromHelpHasACloseButtonAndNoCardButtonWhenLoggedIn() {
        // With a user logged in and the close-button extra set, the card button is INVISIBLE,
        // which keeps its layout space, unlike GONE.
        AppTestSupport.logInJane();
        Intent help = new Intent(app(), WalkthroughActivity.class).putExtra(WalkthroughActivity.ShowCloseButtonKey, true);
        WalkthroughActivity walkthrough = Robolectric.buildActivity(WalkthroughActivity.class, help).setup().get();
        assertEquals(View.INVISIBLE, walkthrough.findViewById(R.id.btn_viewLoyaltyCard).getVisibility());
        walkthrough.findViewById(R.id.btn_close).performClick();
        assertTrue(walkthrough.isFinishing());
    }

    @Test
    public void menusAreListedInSortOrderCachedAndOpenTheirDocument() throws Exception {
        VenueMenuActivity menus = Robolectric.buildActivity(VenueMenuActivity.class).setup().get();
        ListView list = menus.findViewById(R.id.lv_menus);
        // Served as Dinner (order 2, id 3), Lunch (order 1, id 7), Wine List (order 3, id 1)
        waitUntil(() -> list.getAdapter().getCount() == 4);
        // The menus are listed by SORTORDER, not by id or served order: Lunch (1), Dinner (2),
        // Wine List (3). The adapter's fourth row is not a menu, so names() skips it.
        assertEquals(Arrays.asList("Lunch Menu", "Dinner Menu", "Wine List"), names(list));
        // The stored menus keep the same sorted order.
        assertEquals("Lunch Menu", preferences.getMenus().get(0).NAME);

        // Position 3 is that non-menu row, and tapping it starts nothing.
        list.performItemClick(null, 3, 3);
        assertNull(AppTestSupport.nextStarted());
        list.performItemClick(null, 1, 1);
        Intent open = AppTestSupport.nextStarted();
        PDFViewerActivity viewer = AppTestSupport.follow(open, PDFViewerActivity.class);
        WebView web = viewer.findViewById(R.id.wv_webView);
        assertTrue(Shadows.shadowOf(web).getLastLoadedUrl().endsWith("/files/lunch-menu.pdf"));

        // Cleared first so the wait below passes only on a new storage/menus request from the pull
        // to refresh, not the one made when the screen opened.
        server.lastHeaders.clear();
        AppTestSupport.pullToRefresh(menus.findViewById(R.id.swipeToRefresh));
        waitUntil(() -> server.lastHeaders.containsKey("GET storage/menus"));

        // With no active network, a freshly built menu screen shows the not-connected dialog.
        Shadows.shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(VenueMenuActivity.class).setup();
        assertTrue(dialogTexts().toString().contains("not connected to the Internet"));

        // The menu table stores each menu's sort order, beside the venue table
        SQLiteDatabase db = new BistrotPierreDBHelper(app()).getWritableDatabase();
        // The lunch menu is inserted, its SORTORDER is set to 5 and updated, and raw SQL then
        // reads 5 back, which proves the update writes the sortOrder column.
        Menu lunch = preferences.getMenus().get(0);
        lunch.insert(db);
        lunch.SORTORDER = 5;
        lunch.update(db);
        try (Cursor row = db.rawQuery("SELECT sortOrder FROM menu WHERE id = ?", new String[] {String.valueOf(lunch.ID)})) {
            assertTrue(row.moveToFirst());
            assertEquals(5, row.getInt(0));
        }
        // rawQuery throws SQLiteException for a missing table, so this line only checks that the
        // venue table exists in the same database; the cursor is closed at once.
        db.rawQuery("SELECT * FROM venue", null).close();
    }

    @Test
    public void locationsListAToZFilterByNameOrTownToggleTheMapAndOpenAVenue() throws Exception {
        storeVenues();
        LocationsActivity locations = Robolectric.buildActivity(LocationsActivity.class).setup().get();
        ListView list = locations.findViewById(R.id.lv_locations);
        // The expected A to Z order by name.
        List<String> aToZ = Arrays.asList("Sample Bistrot Harbourside", "Sample Bistrot Hillcrest", "Sample Bistrot Riverside", "Sample Bistrot Sampleton");
        assertEquals(aToZ, names(list));

        EditText search = locations.findViewById(R.id.et_locations);
        // The search ignores case and looks beyond the name: PORT matches Harbourside, whose name
        // holds no PORT, so the match comes from another field.
        search.setText("PORT");
        waitUntil(() -> names(list).equals(Arrays.asList("Sample Bistrot Harbourside")));
        // A lower-case prefix of the name matches the two venues whose names start with Sample
        // Bistrot H: Harbourside and Hillcrest.
        search.setText("sample bistrot h");
        waitUntil(() -> names(list).size() == 2);
        // Clearing the search restores the full list in A to Z order; each filter result arrives
        // asynchronously, so it is awaited.
        search.setText("");
        waitUntil(() -> names(list).equals(aToZ));

        // Without Play services the location client never connects: the locate button leaves the list
        Shadows.shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        locations.findViewById(R.id.btn_locateUser).performClick();
        waitUntil(() -> true);
        assertEquals(aToZ, names(list));

        // The map button shows the map container and hides the search box; the search button hides
        // the map again.
        locations.findViewById(R.id.btn_map).performClick();
        assertEquals(View.VISIBLE, locations.findViewById(R.id.ll_mapContainer).getVisibility());
        assertEquals(View.GONE, search.getVisibility());
        locations.findViewById(R.id.btn_search).performClick();
        assertEquals(View.GONE, locations.findViewById(R.id.ll_mapContainer).getVisibility());

        // Cleared first so the wait matches only the refresh's own venues/full request. After it,
        // the stored list must become sorted: in A to Z order, Hillcrest is at index 1 of the
        // four.
        server.lastHeaders.clear();
        AppTestSupport.pullToRefresh(locations.findViewById(R.id.swipeToRefresh));
        waitUntil(() -> server.lastHeaders.containsKey("GET venues/full"));
        // Stored as served at start, then sorted when this screen refreshes them
        waitUntil(() -> preferences.getVenues().get(1).NAME.equals("Sample Bistrot Hillcrest"));

        // Position 3 of the A to Z list is Sampleton, whose REF is V001, passed to VenueActivity
        // as the selectedVenue extra.
        list.performItemClick(null, 3, 3);
        Intent open = AppTestSupport.nextStarted();
        assertEquals(VenueActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("V001", ((Venue) open.getParcelableExtra("selectedVenue")).REF);

        // Offline, a pull to refresh stops its spinner
        Shadows.shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // isRefreshing is checked straight after the pull, with no wait, so going offline must
        // stop the spinner at once.
        SwipeRefreshLayout swipe = locations.findViewById(R.id.swipeToRefresh);
        AppTestSupport.pullToRefresh(swipe);
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void venueButtonsFollowTheVenuesDetails() {
        storeVenues();
        // Opens Sampleton (V001) as the list would, with the stored Venue as the selectedVenue
        // extra. The address shows its lines joined by newlines.
        Intent open = new Intent(app(), VenueActivity.class).putExtra("selectedVenue", venue("V001"));
        VenueActivity venue = Robolectric.buildActivity(VenueActivity.class, open).setup().get();
        assertEquals("Sample Bistrot Sampleton", text(venue.getWindow().getDecorView(), R.id.tv_venueName));
        assertEquals("12 Market Square\nOld Town\nSampleton\nSA1 1AB", text(venue.getWindow().getDecorView(), R.id.tv_venueAddress));

        // With no app to send an email the tap does nothing; with one, the app opens
        Shadows.shadowOf(app()).checkActivities(true);
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent
        // nothing resolves, so the first tap must start nothing and not crash. Once a plain-text
        // send handler is installed, the same tap starts ACTION_SEND with the venue's address.
        venue.findViewById(R.id.btn_emailVenue).performClick();
        assertNull(AppTestSupport.nextStarted());
        installApp(new Intent(Intent.ACTION_SEND).setType("text/plain"), "com.example.mail");
        venue.findViewById(R.id.btn_emailVenue).performClick();
        Intent email = AppTestSupport.nextStarted();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("sampleton@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // Turned off again so the later dial, booking and maps intents are recorded without
        // checking for a handler.
        Shadows.shadowOf(app()).checkActivities(false);

        // Without the telephony feature the tap shows a sorry dialog. Once the feature is set, it
        // starts an intent with a tel: URI holding the venue's number.
        venue.findViewById(R.id.btn_telephoneNumber).performClick();
        assertTrue(dialogTexts().contains("Sorry, phone calling is not available"));
        Shadows.shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        venue.findViewById(R.id.btn_telephoneNumber).performClick();
        assertEquals("tel:01632 960001", AppTestSupport.nextStarted().getData().toString());

        // The booking intent carries the venue's BOOKINGURL under WebActivity.WebURLKey.
        venue.findViewById(R.id.btn_bookTable).performClick();
        Intent book = AppTestSupport.nextStarted();
        assertEquals(venue("V001").BOOKINGURL, book.getStringExtra(WebActivity.WebURLKey));

        // The maps app is registered as installed for this intent, and the directions tap must
        // start an intent with the same data URI: driving directions to the venue's coordinates.
        Intent maps = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://maps.google.com/maps?daddr=51.4545,-2.5879&mode=driving")).setPackage("com.google.android.apps.maps");
        installApp(maps, "com.google.android.apps.maps");
        venue.findViewById(R.id.btn_directions).performClick();
        assertEquals(maps.getData(), AppTestSupport.nextStarted().getData());

        // Finishing is awaited rather than checked at once.
        venue.findViewById(R.id.btn_close).performClick();
        waitUntil(venue::isFinishing);

        // For Hillcrest (V003) the email, phone and booking buttons are GONE. Tapping the outer
        // container also finishes the screen.
        Intent bare = new Intent(app(), VenueActivity.class).putExtra("selectedVenue", venue("V003"));
        VenueActivity hillcrest = Robolectric.buildActivity(VenueActivity.class, bare).setup().get();
        assertEquals(View.GONE, hillcrest.findViewById(R.id.btn_emailVenue).getVisibility());
        assertEquals(View.GONE, hillcrest.findViewById(R.id.btn_telephoneNumber).getVisibility());
        assertEquals(View.GONE, hillcrest.findViewById(R.id.btn_bookTable).getVisibility());
        hillcrest.findViewById(R.id.rl_container).performClick();
        waitUntil(hillcrest::isFinishing);
    }

    @Test
    public void bookATableListsVenuesAToZAndOpensTheBookingPageOrSaysThereIsNone() {
        storeVenues();
        BookingsActivity bookings = Robolectric.buildActivity(BookingsActivity.class).setup().get();
        ListView list = bookings.findViewById(R.id.lv_locations);
        assertEquals(Arrays.asList("Sample Bistrot Harbourside", "Sample Bistrot Hillcrest", "Sample Bistrot Riverside", "Sample Bistrot Sampleton"), names(list));
        // Position 0 is Harbourside (V002), which opens WebActivity on its booking URL. Position
        // 1, Hillcrest, can't be booked online, so a dialog shows and no intent starts.
        list.performItemClick(null, 0, 0);
        Intent book = AppTestSupport.nextStarted();
        WebActivity page = AppTestSupport.follow(book, WebActivity.class);
        assertEquals(venue("V002").BOOKINGURL, Shadows.shadowOf((WebView) page.findViewById(R.id.wv_webView)).getLastLoadedUrl());
        list.performItemClick(null, 1, 1);
        assertTrue(dialogTexts().toString().contains("can't be booked online"));
        assertNull(AppTestSupport.nextStarted());
    }

    @Test
    public void settingsRowsOpenTheirTargetsAndTheFooterShowsVersionAndBuild() {
        AppTestSupport.logInJane();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = settings.findViewById(R.id.lv_settings);
        // The footer holds the version name and the build number on two lines.
        assertEquals("Version 1.3.1\nBuild 63", text(settings.getWindow().getDecorView(), R.id.tv_footer));

        // Rows 1 to 7 open, in order: edit profile, a preferences web page whose URL carries a
        // token, transaction history, terms, privacy policy, the walkthrough as help with its
        // close button, and feedback by email. Row 0 is not tapped.
        list.performItemClick(null, 1, 1);
        assertEquals(UserEditProfileActivity.class.getName(), nextStartedName());
        list.performItemClick(null, 2, 2);
        assertTrue(AppTestSupport.nextStarted().getStringExtra(WebActivity.WebURLKey).startsWith("https://preferences.example/venue?token="));
        list.performItemClick(null, 3, 3);
        assertEquals(UserTransactionHistoryActivity.class.getName(), nextStartedName());
        list.performItemClick(null, 4, 4);
        assertEquals(app().getString(R.string.url_terms_conditions), AppTestSupport.nextStarted().getStringExtra(WebActivity.WebURLKey));
        list.performItemClick(null, 5, 5);
        assertEquals(app().getString(R.string.url_privacy_policy), AppTestSupport.nextStarted().getStringExtra(WebActivity.WebURLKey));
        list.performItemClick(null, 6, 6);
        Intent help = AppTestSupport.nextStarted();
        assertEquals(WalkthroughActivity.class.getName(), help.getComponent().getClassName());
        assertTrue(help.getBooleanExtra(WalkthroughActivity.ShowCloseButtonKey, false));
        list.performItemClick(null, 7, 7);
        // Feedback goes through a chooser, so the email intent is read from its EXTRA_INTENT. The
        // address is the scheme-specific part of its data URI, and the subject carries the
        // version.
        Intent chooser = AppTestSupport.nextStarted();
        Intent feedback = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@example.com", feedback.getData().getSchemeSpecificPart());
        assertEquals("Sample Restaurant App Feedback (v1.3.1)", feedback.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void webPageLoadsItsUrlWithTheLoadingOverlayAndOpensLinksInANewPage() {
        String url = "http://127.0.0.1:" + Integer.getInteger("standin.port") + "/files/terms.html";
        WebActivity page = Robolectric.buildActivity(WebActivity.class, new Intent(app(), WebActivity.class).putExtra(WebActivity.WebURLKey, url)).setup().get();
        WebView web = page.findViewById(R.id.wv_webView);
        assertEquals(url, Shadows.shadowOf(web).getLastLoadedUrl());
        // Straight after loading starts, the loading overlay is visible.
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_loading).getVisibility());

        // Calls the page's WebViewClient directly, as a tapped link would. The app opens the link
        // in a new WebActivity with the URL as its extra, not in this view.
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.com/next");
        Intent next = AppTestSupport.nextStarted();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://www.example.com/next", next.getStringExtra(WebActivity.WebURLKey));
    }
}
