package uk.co.selbevel.lebistrotpierre;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import uk.co.selbevel.lebistrotpierre.activities.StartActivity;
import uk.co.selbevel.lebistrotpierre.activities.WalkthroughActivity;

@RunWith(RobolectricTestRunner.class)
public class StartRouteTest {
    @Test
    public void firstLaunchGoesToWalkthrough() {
        StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        Intent next = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(WalkthroughActivity.class.getName(), next.getComponent().getClassName());
    }
}
