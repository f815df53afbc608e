package uk.co.selbevel.lebistrotpierre;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.StandInServer;
import uk.co.selbevel.lebistrotpierre.activities.Preferences;
import uk.co.selbevel.lebistrotpierre.model.Customer;

/**
 * Shared by the tests: the stand-in servers on the port the build points the app at, waiting for
 * the app's background requests, following the activities it starts, and reading a screen.
 */
public final class AppTestSupport {

    public static final String JANE_EMAIL = "jane.doe@example.com";
    public static final String JANE_PASSWORD = "Sample123";

    private AppTestSupport() {
    }

    public static StandInServer startStandIn() throws Exception {
        StandInServer server = new StandInServer(Integer.getInteger("standin.port"), Paths.get("stubs/server/data"));
        server.start();
        return server;
    }

    /**
     * Runs the main looper, 50 ms of its clock at a time, until the condition holds, letting
     * background requests and animations finish.
     */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static Intent nextStarted() {
        return Shadows.shadowOf(app()).getNextStartedActivity();
    }

    /** Starts the activity the app last asked for, as the host would. */
    public static <T extends Activity> T follow(Intent intent, Class<T> expected) {
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " but got " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Stores the seeded customer (with the card) as logged in, as a login does. */
    public static Customer logInJane() {
        Preferences preferences = new Preferences(app());
        Customer jane = new Customer();
        jane.FNAME = "Jane";
        jane.LNAME = "Doe";
        jane.EMAIL = JANE_EMAIL;
        jane.KEYS.add("C1001");
        jane.CARDS.add("1000000001");
        preferences.setFirstTimeLogin(false);
        preferences.setLoggedIn(true);
        preferences.setCustomer(jane);
        return jane;
    }

    /** The texts of the TextViews (buttons included) shown on the screen under the view. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        // Hidden, or laid out off the screen (a pager's next page)
        if (view.getVisibility() != View.VISIBLE || (view.getWidth() > 0 && !view.getGlobalVisibleRect(new Rect()))) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Starts the spinner and calls the refresh listener, as the pull gesture would. */
    public static void pullToRefresh(SwipeRefreshLayout swipe) throws Exception {
        swipe.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    public static String nextStartedName() {
        Intent next = nextStarted();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The texts shown by the latest dialog, or none when no dialog was shown. */
    public static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? new ArrayList<>() : visibleTexts(dialog.getWindow().getDecorView());
    }
}
