/*
 * Process-wide setup that runs before any screen: attachBaseContext installs multidex support and
 * registers the rewards and events notification channels, then onCreate initialises the default
 * Firebase app.
 */
package uk.co.selbevel.lebistrotpierre;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.firebase.FirebaseApp;

public class BistrotPierreApplication extends MultiDexApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
        // Channels are registered here, before onCreate, so they exist before any component of the
        // process can post a notification; getString already works because the base context was
        // attached just above.
        createNotificationChannels();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Home asks FirebaseMessaging for the push token, which needs the default app
        FirebaseApp.initializeApp(this);
    }

    private void createNotificationChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels only exist on API 26+

            NotificationManager notificationManager = getSystemService(NotificationManager.class);

            // Both channels share default importance, and re-registering an existing channel id on
            // each launch does not reset an importance the user has changed.
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel rewardsChannel = new NotificationChannel(getString(R.string.rewards_channel_id),
                    getString(R.string.rewards_channel_name), importance);
            notificationManager.createNotificationChannel(rewardsChannel);

            NotificationChannel eventsChannel = new NotificationChannel(getString(R.string.events_channel_id),
                    getString(R.string.events_channel_name), importance);
            notificationManager.createNotificationChannel(eventsChannel);
        }
    }
}
