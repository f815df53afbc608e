/*
 * Reacts to a new push token. When the stored preferences show a logged-in customer holding at
 * least one key, it posts the token, device model, Android release and a fixed device type to that
 * customer's push endpoint, using the first key. Nothing is sent while logged out, and the reply
 * is only logged.
 */
package uk.co.selbevel.lebistrotpierre;

import android.os.Build;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

import uk.co.selbevel.lebistrotpierre.activities.Preferences;
import uk.co.selbevel.lebistrotpierre.model.Customer;
import uk.co.selbevel.lebistrotpierre.model.PushToken;
import uk.co.selbevel.lebistrotpierre.model.responses.BaseResponse;

/**
 * Registers this device's push token with the API against the logged-in customer.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Preferences preferences = new Preferences(this);
        if (preferences.isLoggedIn()) {
            Customer customer = preferences.getCustomer();
            // A null customer or an empty KEYS list skips registration; with several keys only the
            // first is used.
            if (customer != null && customer.KEYS.size() > 0) {
                sendRegistrationToServer(token, customer.KEYS.get(0));
            }
        }
    }

    public void sendRegistrationToServer(String token, String customerKey) {
        PushToken pushToken = new PushToken();
        pushToken.CUSTOMERKEY = customerKey;
        pushToken.TOKEN = token;
        pushToken.DEVICEMODEL = Build.MODEL;
        pushToken.DEVICETYPE = "Android";
        pushToken.DEVICEVERSION = Build.VERSION.RELEASE;

        // The path embeds the key as given, so key C1001 posts to customer/C1001/push; the
        // listener only logs the reply's CODE.
        new APIConnectionAsync(String.format("customer/%s/push", customerKey), "POST", pushToken, new APIConnectionAsync.OnResponseCompletionListener() {
            @Override
            public void onResponseCompletion(BaseResponse response) {
                Log.i("SCV/API", "Push token registered: " + response.CODE);
            }
        }).execute();
    }
}
