package uk.co.selbevel.lebistrotpierre;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;
import uk.co.selbevel.lebistrotpierre.activities.StartActivity;

/**
 * Starts the app in its host: launches StartActivity, lets the main looper run, starts the screen
 * the app routes to and prints it with its visible texts. Run with -Dtest=Launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() throws Exception {
        StandInServer server = AppTestSupport.startStandIn();
        try {
            Robolectric.buildActivity(StartActivity.class).setup();
            AppTestSupport.waitUntil(() -> true);
            Intent next = AppTestSupport.nextStarted();
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity landed = Robolectric.buildActivity(screen, next).setup().get();
            AppTestSupport.waitUntil(() -> true);
            System.out.println("Screen: " + screen.getSimpleName());
            for (String text : AppTestSupport.visibleTexts(landed.getWindow().getDecorView())) {
                System.out.println("  " + text);
            }
        } finally {
            server.stop();
        }
    }
}
