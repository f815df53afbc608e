package uk.co.selbevel.lebistrotpierre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static uk.co.selbevel.lebistrotpierre.AppTestSupport.app;
import static uk.co.selbevel.lebistrotpierre.AppTestSupport.nextStartedName;
import static uk.co.selbevel.lebistrotpierre.AppTestSupport.waitUntil;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import uk.co.selbevel.lebistrotpierre.activities.VenueHomeActivity;
import uk.co.selbevel.lebistrotpierre.activities.WebActivity;
import uk.co.selbevel.lebistrotpierre.activities.user.UserLoginActivity;
import uk.co.selbevel.lebistrotpierre.activities.user.UserLoyaltyCardActivity;
import uk.co.selbevel.lebistrotpierre.activities.user.UserPointsBalanceActivity;
import uk.co.selbevel.lebistrotpierre.activities.user.UserRewardActivity;
import uk.co.selbevel.lebistrotpierre.activities.user.UserRewardsActivity;
import uk.co.selbevel.lebistrotpierre.activities.user.UserTransactionHistoryActivity;
import uk.co.selbevel.lebistrotpierre.model.Reward;
import uk.co.selbevel.lebistrotpierre.model.responses.CardResult;

@RunWith(RobolectricTestRunner.class)
public class LoyaltyJobsTest extends StandInTestBase {

    /**
     * Without this first call, home could open the "ReviewApp" dialog in tests that only check its
     * views and buttons.
     */
    @Before
    public void startTheReviewCount() {
        // The review rule starts counting on first sight, so it stays quiet on Home here
        preferences.shouldShowAppReviewDialog();
    }


    /**
     * Throws ClassCastException if the id is not a TextView and NullPointerException if the
     * activity has no such view.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void homeGreetsCountsThePointsAndShowsTheOffersBadge() {
        // The stored name is out of date: the server's record says Jane
        uk.co.selbevel.lebistrotpierre.model.Customer stored = AppTestSupport.logInJane();
        // The stale first name is stored before home is built, so the later "Jane" can only have
        // come from the server.
        stored.FNAME = "Janey";
        preferences.setCustomer(stored);
        // setup() runs create, start and resume, which is where home starts its background
        // requests.
        VenueHomeActivity home = Robolectric.buildActivity(VenueHomeActivity.class).setup().get();
        // Checked against the test machine's clock: at 17:59 it expects "Bonjour", and at 18:00 or
        // later "Bonsoir".
        String greeting = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 18 ? "Bonsoir" : "Bonjour";
        assertEquals(greeting, text(home, R.id.tv_userGreetingLabel));

        // Both conditions are waited on together, because the points and the badge are set by
        // separate background results.
        waitUntil(() -> text(home, R.id.tv_pointsBalance).equals("450") && home.findViewById(R.id.tv_myOffersBadge).getVisibility() == View.VISIBLE);
        assertEquals("2", text(home, R.id.tv_myOffersBadge));
        // The badge is drawn above the button it sits on
        assertTrue(home.findViewById(R.id.tv_myOffersBadge).getZ() > home.findViewById(R.id.btn_viewOffers).getZ());
        // The name is refreshed by its own request, so it gets a separate wait.
        waitUntil(() -> text(home, R.id.tv_userName).equals("Jane"));
        assertTrue(text(home, R.id.tv_pointsUpdated).startsWith("Your points balance as of "));
        // Home stores the fetched card result, whose KEY is the card number rather than the
        // customer key C1001.
        assertEquals(450, preferences.getCustomerCardInfo().POINTS);
        assertEquals("1000000001", preferences.getCustomerCardInfo().KEY);
        // The stored customer is refreshed from the server's record
        assertEquals("07700900001", preferences.getCustomer().MOBILE);
    }

    /**
     * The first half runs online and the second half offline.
     */
    @Test
    public void homeHidesTheBadgeWithoutOffersAndShowsTheCachedPointsUntilUpdated() {
        AppTestSupport.logInJane();
        uk.co.selbevel.lebistrotpierre.model.Customer customer = preferences.getCustomer();
        customer.CARDS.set(0, "1000000002");
        preferences.setCustomer(customer);
        VenueHomeActivity home = Robolectric.buildActivity(VenueHomeActivity.class).setup().get();
        waitUntil(() -> home.findViewById(R.id.tv_myOffersBadge).getVisibility() == View.INVISIBLE);

        // With the server stopped, the second home cannot refresh its data and has to draw from
        // the stored card result.
        server.stop();
        CardResult cached = new CardResult();
        cached.KEY = "1000000002";
        cached.POINTS = 75;
        preferences.setCardResult(cached);
        // A null last-updated time makes the label say the balance is being updated instead of
        // giving a date.
        preferences.setPointsBalanceLastUpdated(null);
        VenueHomeActivity offline = Robolectric.buildActivity(VenueHomeActivity.class).setup().get();
        waitUntil(() -> text(offline, R.id.tv_pointsBalance).equals("75"));
        assertEquals("updating your points balance...", text(offline, R.id.tv_pointsUpdated));
    }

    /**
     * Clicking the menu button once shows the container, and clicking it again hides it.
     */
    @Test
    public void homeMenuTogglesAndEachOptionOpensItsScreen() {
        AppTestSupport.logInJane();
        VenueHomeActivity home = Robolectric.buildActivity(VenueHomeActivity.class).setup().get();
        Shadows.shadowOf(home).clickMenuItem(R.id.action_menuToggle);
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_menuContainer).getVisibility());

        ListView options = home.findViewById(R.id.lv_menuOptions);
        // The loop below assumes exactly eight options, one activity per option, in list order.
        assertEquals(8, options.getAdapter().getCount());
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            // The view is null and the id equals the position, so only the position chooses the
            // option.
            options.performItemClick(null, i, i);
            Intent next = AppTestSupport.nextStarted();
            opened.add(next.getComponent().getShortClassName());
            // Option 6 is the feedback entry, which reuses WebActivity with the feedback URL from
            // resources.
            if (i == 6) {
                assertEquals(app().getString(R.string.feedback_url), next.getStringExtra(WebActivity.WebURLKey));
            }
        }
        // Short class names are relative to the app package, which is why they begin with a dot.
        assertEquals(Arrays.asList(".activities.user.UserPointsBalanceActivity", ".activities.user.UserRewardsActivity",
                ".activities.VenueMenuActivity", ".activities.LocationsActivity", ".activities.BookingsActivity",
                ".activities.SettingsActivity", ".activities.WebActivity", ".activities.user.UserLoyaltyCardActivity"), opened);

        // Runs the looper one 50 ms step, so the launches queued above settle before the second
        // toggle.
        waitUntil(() -> true);
        Shadows.shadowOf(home).clickMenuItem(R.id.action_menuToggle);
        assertEquals(View.GONE, home.findViewById(R.id.ll_menuContainer).getVisibility());
    }

    /**
     * Each click is checked straight away, because nextStartedName takes the next queued intent.
     */
    @Test
    public void homeButtonsOpenCardOffersAndRewardsAndTheCardAsksALoggedOutUserToLogIn() {
        AppTestSupport.logInJane();
        VenueHomeActivity home = Robolectric.buildActivity(VenueHomeActivity.class).setup().get();
        home.findViewById(R.id.btn_viewLoyaltyCard).performClick();
        assertEquals(UserLoyaltyCardActivity.class.getName(), nextStartedName());
        home.findViewById(R.id.btn_viewOffers).performClick();
        assertEquals(UserRewardsActivity.class.getName(), nextStartedName());
        home.findViewById(R.id.btn_viewRewards).performClick();
        assertEquals(UserPointsBalanceActivity.class.getName(), nextStartedName());

        // The logged-out case needs a new activity, because home reads the logged-in flag when it
        // is built.
        preferences.setLoggedIn(false);
        VenueHomeActivity loggedOut = Robolectric.buildActivity(VenueHomeActivity.class).setup().get();
        loggedOut.findViewById(R.id.btn_viewLoyaltyCard).performClick();
        assertEquals(UserLoginActivity.class.getName(), nextStartedName());
    }

    /**
     * Three stored values drive the rule: the time the dialog was last shown, the number of times
     * it was shown, and the time now.
     */
    @Test
    public void reviewDialogRuleAndButtons() {
        // Shown once (in setUp) today: not again within two days, then after that
        assertFalse(preferences.shouldShowAppReviewDialog());
        // Three days back is past the short gap that applies after a single showing.
        preferences.setAppReviewLastShown(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3)));
        assertTrue(preferences.shouldShowAppReviewDialog());
        // Shown twice or more: only after 28 days
        preferences.setTimesAppReviewDialogShown(2);
        preferences.setAppReviewLastShown(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(20)));
        assertFalse(preferences.shouldShowAppReviewDialog());
        preferences.setAppReviewLastShown(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30)));

        AppTestSupport.logInJane();
        VenueHomeActivity home = Robolectric.buildActivity(VenueHomeActivity.class).setup().get();
        // Home shows the dialog as a DialogFragment tagged "ReviewApp" while it is being built.
        DialogFragment review = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("ReviewApp");
        assertNotNull(review);
        // Title, subtitle and the two buttons all show a text
        assertEquals(4, AppTestSupport.visibleTexts(review.getDialog().getWindow().getDecorView()).size());
        // Showing the dialog raised the count from 2 to 3.
        assertEquals(3, preferences.getTimesAppReviewDialogShown());
        review.getDialog().findViewById(R.id.btn_review).performClick();
        Intent store = AppTestSupport.nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // com.android.vending is the Play Store package, so the view intent opens there rather
        // than in a browser.
        assertEquals("com.android.vending", store.getPackage());
        waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag("ReviewApp") == null);

        // Rebuilt after a rotation, the dialog still closes from its buttons
        preferences.setAppReviewLastShown(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30)));
        // recreate destroys the activity and builds a new one. The fragment manager restores the
        // dialog, so its buttons must be wired again in the new activity.
        ActivityController<VenueHomeActivity> rotated = Robolectric.buildActivity(VenueHomeActivity.class).setup();
        rotated.recreate();
        DialogFragment rebuilt = (DialogFragment) rotated.get().getSupportFragmentManager().findFragmentByTag("ReviewApp");
        rebuilt.getDialog().findViewById(R.id.btn_cancel).performClick();
        waitUntil(() -> rotated.get().getSupportFragmentManager().findFragmentByTag("ReviewApp") == null);
    }

    /**
     * The first upload is made without anyone logged in, giving the key directly. The second
     * upload takes C1001 from Jane's stored KEYS.
     */
    @Test
    public void pushTokenIsSentWithTheCustomerKeyFromHomeAndOnNewToken() {
        // server.pushTokens is keyed by customer key and holds the JSON body that was sent, which
        // is read back as TOKEN and DEVICETYPE.
        new MyFirebaseMessagingService().sendRegistrationToServer("token-home", "C1001");
        waitUntil(() -> server.pushTokens.containsKey("C1001"));
        assertEquals("token-home", server.pushTokens.get("C1001").get("TOKEN").getAsString());
        assertEquals("Android", server.pushTokens.get("C1001").get("DEVICETYPE").getAsString());

        AppTestSupport.logInJane();
        // setupService creates the service, so onNewToken runs as it would in the host.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onNewToken("token-new");
        waitUntil(() -> "token-new".equals(server.pushTokens.get("C1001").get("TOKEN").getAsString()));
    }

    /**
     * 1450 points is enough for the dessert milestone but leaves the last milestone just short.
     */
    @Test
    public void rewardsScreenShowsPointsAndMilestoneProgressAndRefreshes() throws Exception {
        AppTestSupport.logInJane();
        CardResult card = new CardResult();
        card.KEY = "1000000001";
        card.POINTS = 1450;
        preferences.setCardResult(card);
        // Gson accepts the unquoted names and single quotes in this JSON.
        Reward cached = new com.google.gson.Gson().fromJson("{NAME: 'Cached reward', POINTSREQUIRED: 50}", Reward.class);
        preferences.setLoyaltyMilestones(new ArrayList<>(Arrays.asList(cached)));

        // Stopping at start, before resume, lets the check see the cached milestone before any
        // server response replaces it.
        ActivityController<UserPointsBalanceActivity> controller = Robolectric.buildActivity(UserPointsBalanceActivity.class).create().start();
        GridView grid = controller.get().findViewById(R.id.gridView);
        assertEquals("Cached reward", ((Reward) grid.getAdapter().getItem(2)).NAME);
        // Resuming starts the request, and visible() attaches the window so that the grid lays out
        // its cells.
        controller.resume().visible();
        waitUntil(() -> grid.getAdapter().getCount() == 5);
        assertEquals("Free coffee", ((Reward) grid.getAdapter().getItem(2)).NAME);
        assertEquals("You have 1,450 points", ((TextView) controller.get().findViewById(R.id.tv_pointsBalance)).getText().toString().trim());

        // The adapter count only proves the data has arrived. Cells exist as children only once
        // the grid has laid them out.
        waitUntil(() -> grid.getChildCount() == 5);
        View dessert = grid.getChildAt(3);
        assertEquals("Free dessert", ((TextView) dessert.findViewById(R.id.tv_rewardName)).getText().toString());
        // A milestone that is within the balance shows full progress and the "Ready to redeem"
        // flag.
        assertEquals(100, ((ProgressBar) dessert.findViewById(R.id.pb_rewardProgress)).getProgress());
        assertTrue(AppTestSupport.visibleTexts(dessert).contains("Ready to redeem"));
        View main = grid.getChildAt(4);
        // The last milestone is not yet reached, so its bar is below 100 and its redeem flag stays
        // GONE.
        assertEquals(96, ((ProgressBar) main.findViewById(R.id.pb_rewardProgress)).getProgress());
        assertEquals(View.GONE, main.findViewById(R.id.tv_rewardRedeemFlag).getVisibility());

        // Clearing the headers first means the wait below can only pass if the refresh sent a new
        // rewards request.
        server.lastHeaders.clear();
        SwipeRefreshLayout swipe = controller.get().findViewById(R.id.swipeToRefresh);
        AppTestSupport.pullToRefresh(swipe);
        waitUntil(() -> server.lastHeaders.containsKey("GET loyalty/rewards"));

        // The view, position and id all point at the last cell.
        grid.performItemClick(main, 4, 4);
        assertEquals(UserLoyaltyCardActivity.class.getName(), nextStartedName());
    }

    /**
     * The list is checked three times: with offers, with no offers (card 1000000002), and after
     * the server has stopped.
     */
    @Test
    public void offersListOpensTheRewardAndItsTermsAndShowsEmptyAndErrorViews() throws Exception {
        AppTestSupport.logInJane();
        UserRewardsActivity offers = Robolectric.buildActivity(UserRewardsActivity.class).setup().get();
        ListView list = offers.findViewById(R.id.lv_menus);
        waitUntil(() -> list.getAdapter().getCount() == 3);
        Reward coffee = (Reward) list.getAdapter().getItem(1);
        assertEquals("Free coffee", coffee.NAME);

        // getView with a null convertView inflates a new row that is not attached to the list, but
        // its click listeners still start activities.
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.ll_offerContainer).performClick();
        Intent reward = AppTestSupport.nextStarted();
        assertEquals(UserRewardActivity.class.getName(), reward.getComponent().getClassName());
        row.findViewById(R.id.btn_viewTermsConditions).performClick();
        assertEquals(app().getString(R.string.url_terms_conditions), AppTestSupport.nextStarted().getStringExtra(WebActivity.WebURLKey));

        UserRewardActivity detail = Robolectric.buildActivity(UserRewardActivity.class, reward).setup().get();
        assertEquals("Free coffee", text(detail, R.id.tv_userName));
        // The card number is shown with a space between digits, so 1000000001 becomes "1 0 0 0 0 0
        // 0 0 0 1".
        assertEquals("1 0 0 0 0 0 0 0 0 1", text(detail, R.id.tv_qrCode));
        assertNotNull(((ImageView) detail.findViewById(R.id.imgLoyaltyQrCode)).getDrawable());

        uk.co.selbevel.lebistrotpierre.model.Customer customer = preferences.getCustomer();
        customer.CARDS.set(0, "1000000002");
        preferences.setCustomer(customer);
        UserRewardsActivity none = Robolectric.buildActivity(UserRewardsActivity.class).setup().get();
        waitUntil(() -> text(none, R.id.tv_emptyTitle).equals("You currently have no offers available"));

        // Stopping the server makes the next load fail, which should show the error title in the
        // empty view.
        server.stop();
        UserRewardsActivity failed = Robolectric.buildActivity(UserRewardsActivity.class).setup().get();
        waitUntil(() -> text(failed, R.id.tv_emptyTitle).equals("Unable to load offers"));
        assertEquals(View.VISIBLE, failed.findViewById(R.id.ll_emptyView).getVisibility());

        // Offline, a pull to refresh stops its spinner
        Shadows.shadowOf((android.net.ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The active network was set to null just above, so the app sees no connection.
        SwipeRefreshLayout swipe = failed.findViewById(R.id.swipeToRefresh);
        AppTestSupport.pullToRefresh(swipe);
        // This is checked at once, without running the looper, so the spinner has to stop during
        // the onRefresh call.
        assertFalse(swipe.isRefreshing());
    }

    /**
     * The QR image must encode the card number without spaces, unlike the text shown under it.
     */
    @Test
    public void loyaltyCardShowsTheSpacedNumberAndAQrCodeOfItThenClosesAfterScalingDown() throws Exception {
        AppTestSupport.logInJane();
        ActivityController<UserLoyaltyCardActivity> controller = Robolectric.buildActivity(UserLoyaltyCardActivity.class).setup();
        UserLoyaltyCardActivity card = controller.get();
        assertEquals("Jane", text(card, R.id.tv_userName));
        assertEquals("1 0 0 0 0 0 0 0 0 1", text(card, R.id.tv_qrCode));

        // The bitmap's pixels are copied as ARGB ints, which is the format RGBLuminanceSource
        // expects.
        Bitmap qr = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.imgLoyaltyQrCode)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // ZXing turns the pixels into a black-and-white image with HybridBinarizer and decodes it
        // with QRCodeReader.
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        assertEquals("1000000001", new QRCodeReader().decode(binary).getText());

        card.findViewById(R.id.btn_close).performClick();
        // Closing runs after the scale-down, so the looper has to keep going until the activity
        // finishes.
        waitUntil(card::isFinishing);
    }

    @Test
    public void transactionHistoryListsNewestFirstWithItsFormatsAndTheV2Header() {
        AppTestSupport.logInJane();
        UserTransactionHistoryActivity history = Robolectric.buildActivity(UserTransactionHistoryActivity.class).setup().get();
        ListView list = history.findViewById(R.id.lv_transactionHistory);
        waitUntil(() -> list.getAdapter().getCount() == 5);
        // Position 1 holds the newest transaction, and position 2 holds a redemption.
        View newest = list.getAdapter().getView(1, null, list);
        assertEquals("01.12.26 10:30", ((TextView) newest.findViewById(R.id.tv_timestamp)).getText().toString());
        assertEquals("Brunch at Hillcrest", ((TextView) newest.findViewById(R.id.tv_description)).getText().toString());
        assertEquals("+170", ((TextView) newest.findViewById(R.id.tv_points)).getText().toString());
        assertEquals("£33.75", ((TextView) newest.findViewById(R.id.tv_spend)).getText().toString());
        View redeemed = list.getAdapter().getView(2, null, list);
        assertEquals("-100", ((TextView) redeemed.findViewById(R.id.tv_points)).getText().toString());
        assertEquals("Lunch at Sampleton", ((TextView) list.getAdapter().getView(4, null, list).findViewById(R.id.tv_description)).getText().toString());
        // lastHeaders is keyed by method and path, and each header name maps to a list of values.
        assertEquals("true", server.lastHeaders.get("GET customer/C1001/loyalty/1000000001/interactions").get("V2").get(0));
    }
}
