/*
 * Provides a shared base for the app's screens. onCreate tints the status bar, creates a
 * Preferences store and sets up the process-wide ImageLoader the first time any subclass is
 * created. Subclasses then use the helpers for alerts, connectivity checks, dp-to-pixel sizes, the
 * soft keyboard and Play services checks. loadVenues fills the venue cache held by Preferences
 * from the API only when that cache is empty, so a later screen can read venues without waiting on
 * the network.
 */
package uk.co.selbevel.lebistrotpierre.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import uk.co.selbevel.lebistrotpierre.APIConnectionAsync;
import uk.co.selbevel.lebistrotpierre.R;
import uk.co.selbevel.lebistrotpierre.model.Customer;
import uk.co.selbevel.lebistrotpierre.model.responses.BaseResponse;
import uk.co.selbevel.lebistrotpierre.model.responses.VenuesResponse;

public class BaseActivity extends AppCompatActivity {

    protected Customer _customer;
    /**
     * Created in onCreate, so subclasses may read it only after calling super.onCreate.
     */
    protected Preferences preferences;
    /**
     * Request code passed to the Play services error dialog, so the result for that dialog comes
     * back tagged with this value.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status bar colour can only be set from API 21, and setStatusBarColor takes effect only
        // with the system-bar flag on and the translucent flag off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }

        preferences = new Preferences(this);

        // Initialize the ImageLoader once
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

        ImageLoader imageLoader = ImageLoader.getInstance();
        // ImageLoader is one singleton shared by every activity; this guard stops later activities
        // from re-initialising it, and the application context keeps the configuration from
        // holding this activity.
        if (!imageLoader.isInited()){
            // Three loader threads; images written to the disk cache are capped at 480 by 320 with
            // no extra processor, and the default options above apply to display calls that pass
            // none.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .threadPoolSize(3)
                    .diskCacheExtraOptions(480, 320, null)
                    .defaultDisplayImageOptions(defaultOptions)
                    .build();
            imageLoader.init(config);
        }
    }

    public void showNoInternetAlert(){
        alert("Oops","You are not connected to the Internet.\n\nPlease check your cellular network or connect to a nearby WiFi network and try again.");

    }

    public void alert(String title, String message){
        // The OK listener does nothing, so the dialog simply closes through the neutral button's
        // default dismissal.
        new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                .setTitle(title)
                .setMessage(message)
                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Loads the venues for use throughout the app
     */
    protected void loadVenues(){
        // Fetches only when the cached list is null or empty, so once venues are stored this does
        // nothing; when offline it returns without showing any alert.
        if (preferences.getVenues() == null || preferences.getVenues().size() == 0){

            if (isNetworkAvailable()) {
                APIConnectionAsync getVenuesAsync = new APIConnectionAsync("venues/full","GET", new APIConnectionAsync.OnResponseCompletionListener() {
                    @Override
                    public void onResponseCompletion(BaseResponse response) {
                        try {
                            if (response != null) {
                                // A non-200 reply or another response type leaves the cache
                                // unchanged; any exception while handling the reply is printed and
                                // swallowed.
                                if (response.CODE == 200) {
                                    if (response instanceof VenuesResponse){
                                        VenuesResponse venuesResponse = (VenuesResponse)response;
                                        preferences.setVenues(venuesResponse.VENUES);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // we have an error
                            e.printStackTrace();
                        }

                    }
                });

                getVenuesAsync.execute();
            }
        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // The active network info is null when no network is up, so both checks are needed; this
        // reports connectivity, not whether the API is reachable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public int dp2px(Context context, int dp) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        // Adding 0.5 before the cast rounds to the nearest pixel: 15 dp at density 1.5 is 22.5,
        // plus 0.5 gives 23.0, which becomes 23 rather than 22.
        return (int) (dp * displayMetrics.density + 0.5f);
    }

    public static void showSoftKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard open until it is explicitly hidden, for example by
        // hideSoftKeyboard.
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    public static void hideSoftKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so the view must be attached to a window; flag 0 hides the
        // keyboard however it was shown.
        imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
    }



    public boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        // Returns true only on SUCCESS. A problem the user can fix also shows Google's resolution
        // dialog, but the caller still gets false.
        if (resultCode != ConnectionResult.SUCCESS) {
            if(apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }
}
