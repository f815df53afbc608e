package uk.co.selbevel.lebistrotpierre;

import org.junit.After;
import org.junit.Before;

import standin.StandInServer;
import uk.co.selbevel.lebistrotpierre.activities.Preferences;

/**
 * Each job test runs against fresh stand-in servers and reads the app's stored settings.
 */
public abstract class StandInTestBase {

    protected StandInServer server;
    protected Preferences preferences;

    @Before
    public void startStandIn() throws Exception {
        server = AppTestSupport.startStandIn();
        preferences = new Preferences(AppTestSupport.app());
    }

    @After
    public void stopStandIn() {
        server.stop();
    }
}
