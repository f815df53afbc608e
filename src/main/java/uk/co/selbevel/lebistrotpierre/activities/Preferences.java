/*
 * Keeps the app's settings and cached server data in Android SharedPreferences, as plain values or
 * as Gson JSON strings. Most methods use a private file named by PREFS_NAME and write with
 * commit(). The two BoolPreferences methods use the default shared preferences file instead, so a
 * key written through one pair is not seen by the other. The typed getters return a fallback when
 * a key is absent (empty string, false, -1), and the higher-level getters add their own defaults
 * on top, such as first launch reading true and an empty venue list. Every call reaches the store
 * through the Context given to the constructor.
 */
package uk.co.selbevel.lebistrotpierre.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import uk.co.selbevel.lebistrotpierre.model.Customer;
import uk.co.selbevel.lebistrotpierre.model.Menu;
import uk.co.selbevel.lebistrotpierre.model.Reward;
import uk.co.selbevel.lebistrotpierre.model.Venue;
import uk.co.selbevel.lebistrotpierre.model.responses.CardResult;

public class Preferences {

    //region Member Variables
    protected static final String PREFS_NAME = "prefs";
    private Context _context;
    /**
     * One Gson instance reused for the JSON reads and most of the writes; setCustomer builds its
     * own.
     */
    private Gson _gson = new Gson();

    /**
     * Each key string equals its constant's name, so renaming a value here would orphan data
     * already saved under the old key.
     */
    protected static final String _FIRST_TIME_LOGIN_KEYNAME = "_FIRST_TIME_LOGIN_KEYNAME";
    protected static final String _CUSTOMER__LOGGEDIN_KEYNAME = "_CUSTOMER__LOGGEDIN_KEYNAME";
    protected static final String _APP_REVIEW_TIMES_SHOWN_KEYNAME = "_APP_REVIEW_TIMES_SHOWN_KEYNAME";
    protected static final String _APP_REVIEW_UPDATE_KEYNAME = "_APP_REVIEW_UPDATE_KEYNAME";
    protected static final String _POINTS_LAST_UPDATE_KEYNAME = "_POINTS_LAST_UPDATE_KEYNAME";
    protected static final String _CUSTOMER_KEYNAME = "_CUSTOMER_KEYNAME";
    protected static final String _CUSTOMER_CARD_KEYNAME = "_CUSTOMER_CARD_KEYNAME";
    protected static final String _VENUES_KEYNAME = "_VENUES_KEYNAME";
    protected static final String _LOYALTY_MILESTONES_KEYNAME = "_LOYALTY_MILESTONES_KEYNAME";
    protected static final String _MENUS_KEYNAME = "_MENUS_KEYNAME";

    //endregion

    //Constructor
    public Preferences(Context context) {
        _context = context;
    }
    //region Method

    public void setBoolPreferences(String preferenceKey, boolean preferenceValue) {
        // Writes to the default shared preferences file, not PREFS_NAME, and apply() saves to disk
        // in the background, unlike the commit() calls elsewhere.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(_context);
        sharedPref.edit().putBoolean(preferenceKey, preferenceValue).apply();
    }

    public boolean getBoolPreferences(String preferenceKey) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(_context);
        // A missing key reads as true here, whereas getPrefBoolValue reads a missing key as false.
        return sharedPref.getBoolean(preferenceKey, true);
    }

    public String getPrefValue(String key) {
        SharedPreferences settings = _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key returns an empty string rather than null; the JSON getters below rely on
        // this to fall back to a default object.
        return settings.getString(key, "");
    }

    public void setPrefValue(String key, String value) {
        SharedPreferences settings = _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        // commit() writes synchronously, and its success flag is ignored here and in the other
        // setters.
        editor.commit();
    }

    public boolean getPrefBoolValue(String key) {
        SharedPreferences settings = _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(key, false);
    }

    public void setPrefValue(String key, boolean value) {
        SharedPreferences settings = _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public long getPrefLongValue(String key) {
        SharedPreferences settings = _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // -1 marks an absent key, so callers that need a different default either check contains()
        // first or clamp the result.
        return settings.getLong(key, -1);
    }

    public void setPrefValue(String key, long value) {
        SharedPreferences settings = _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public int getPrefIntValue(String key) {
        SharedPreferences settings = _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // -1 again marks an absent key; getTimesAppReviewDialogShown checks contains() so that a
        // missing count reads as 0 instead.
        return settings.getInt(key, -1);
    }

    public void setPrefValue(String key, int value) {
        SharedPreferences settings = _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public boolean isFirstTimeLaunch() {
        SharedPreferences settings = _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The contains() check is needed because getPrefBoolValue reports false for a missing key,
        // which would make a fresh install look like a returning one.
        if(settings.contains(_FIRST_TIME_LOGIN_KEYNAME)) {
            return getPrefBoolValue(_FIRST_TIME_LOGIN_KEYNAME);
        } else {
            return true;
        }
    }

    /**
     * Writes the same key that isFirstTimeLaunch reads, so storing false ends the first-launch
     * state.
     */
    public void setFirstTimeLogin(boolean islogin) {
        SharedPreferences preferences = _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(_FIRST_TIME_LOGIN_KEYNAME, islogin);
        editor.commit();
    }

    public boolean isLoggedIn() {
        // Reads false until setLoggedIn(true) has been stored.
        return getPrefBoolValue(_CUSTOMER__LOGGEDIN_KEYNAME);
    }

    public void setLoggedIn(boolean value) {
        setPrefValue(_CUSTOMER__LOGGEDIN_KEYNAME, value);
    }

    /**
     * Decides from the stored show count and the last-shown time whether the review prompt is due:
     * after one showing it waits 2 whole days, otherwise 28. On the very first call it records now
     * as the last-shown time and sets the count to 1, but the local count is still 0. That call
     * therefore takes the 28-day branch with a gap of 0 days and returns false. Example: count 1,
     * last shown 3 days ago gives days = 3, which is not below 2, so it returns true.
     */
    public boolean shouldShowAppReviewDialog() {
        // 0 = never shown
        // 1 = shown once
        // 2> = shown 2 or more times
        Date now = new Date();

        int timesDialogShown = getTimesAppReviewDialogShown();

        // First Time
        if(timesDialogShown == 0) {
            setAppReviewLastShown(now);
            setTimesAppReviewDialogShown(1);
        }

        // Read back from storage so that the first-call write above is seen.
        Date lastShown = getAppReviewDialogLastShown();

        long diff = now.getTime() - lastShown.getTime();
        // toDays truncates, so a gap of 47 hours counts as 1 day and still fails the 2-day test.
        long days = TimeUnit.MILLISECONDS.toDays(diff);
        if(timesDialogShown == 1) {
            return days < 2 ? false : true;
        } else {
            return days < 28 ? false : true;
        }
    }

    public int getTimesAppReviewDialogShown() {
        SharedPreferences settings = _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // An absent key reads as 0 here, not the -1 that getPrefIntValue would return.
        if(settings.contains(_APP_REVIEW_TIMES_SHOWN_KEYNAME)) {
            return getPrefIntValue(_APP_REVIEW_TIMES_SHOWN_KEYNAME);
        } else {
            return 0;
        }
    }

    public void setTimesAppReviewDialogShown(int timesDialogShown) {
        setPrefValue(_APP_REVIEW_TIMES_SHOWN_KEYNAME, timesDialogShown);
    }

    public Date getAppReviewDialogLastShown() {
        // A missing key gives new Date(-1), one millisecond before the epoch.
        return new Date(getPrefLongValue(_APP_REVIEW_UPDATE_KEYNAME));
    }

    public void setAppReviewLastShown(Date lastShown) {
        SharedPreferences settings = _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // Passing null removes the key, so later reads fall back to the -1 default.
        if(lastShown != null) {
            editor.putLong(_APP_REVIEW_UPDATE_KEYNAME, lastShown.getTime());
        } else {
            editor.remove(_APP_REVIEW_UPDATE_KEYNAME);
        }
        editor.commit();
    }

    /**
     * Math.max clamps the -1 missing-key marker up to 0.
     */
    public Date getPointsBalanceLastUpdated() {
        // Never updated reads as the epoch, which Home shows as "updating"
        return new Date(Math.max(0, getPrefLongValue(_POINTS_LAST_UPDATE_KEYNAME)));
    }

    public void setPointsBalanceLastUpdated(Date lastUpdated) {
        SharedPreferences settings = _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // Passing null removes the key, so the getter then returns the epoch; logout uses this.
        if(lastUpdated != null) {
            editor.putLong(_POINTS_LAST_UPDATE_KEYNAME, lastUpdated.getTime());
        } else {
            editor.remove(_POINTS_LAST_UPDATE_KEYNAME);
        }
        editor.commit();
    }

    public Customer getCustomer() {
        Customer cust = new Customer();
        String json = getPrefValue(_CUSTOMER_KEYNAME);
        // When nothing is stored, the blank Customer is returned; otherwise Gson builds a new
        // object from the JSON, using the runtime class of that placeholder.
        if(json != null && !json.equalsIgnoreCase("")) {
            cust = _gson.fromJson(json, cust.getClass());
        }
        return cust;
    }

    public void setCustomer(Customer cust) {
        Gson gson = new Gson();
        // Gson serializes a null customer as the JSON literal null, and that text is stored as it
        // is.
        String json = gson.toJson(cust);
        SharedPreferences settings = _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(_CUSTOMER_KEYNAME, json);
        editor.commit();
    }

    public CardResult getCustomerCardInfo() {
        CardResult c = new CardResult();
        String json = getPrefValue(_CUSTOMER_CARD_KEYNAME);
        if(json != null && !json.equalsIgnoreCase("")) {
            // Same pattern as getCustomer: an empty stored string keeps the blank CardResult.
            c = _gson.fromJson(json, c.getClass());
        }
        return c;
    }

    public void setCardResult(CardResult cardResult) {
        String json = _gson.toJson(cardResult);
        SharedPreferences settings = _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(_CUSTOMER_CARD_KEYNAME, json);
        editor.commit();
    }

    public ArrayList<Venue> getVenues() {
        ArrayList<Venue> v = new ArrayList<>();
        String json = getPrefValue(_VENUES_KEYNAME);
        if(json != null && !json.equalsIgnoreCase("")) {
            // The TypeToken keeps the generic element type, so Gson builds Venue objects rather
            // than untyped maps.
            Type type = new TypeToken<List<Venue>>(){}.getType();
            v = _gson.fromJson(json, type);
        }
        return v;
    }

    public Venue getVenue(String venueRef) {
        ArrayList<Venue> venues = getVenues();
        if(venues != null && venues.size() > 0 && venueRef != null) {
            for(Venue v : venues) {
                // REF is compared without regard to case, and the first match in stored order is
                // returned.
                if(v.REF.equalsIgnoreCase(venueRef)) {
                    return v;
                }
            }
        }
        // Returns null when no venues are stored, when venueRef is null, or when nothing matches.
        return null;
    }

    public void setVenues(ArrayList<Venue> v) {
        // The whole stored list is replaced by the new JSON, not merged with it.
        String json = _gson.toJson(v);
        SharedPreferences settings = _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(_VENUES_KEYNAME, json);
        editor.commit();
    }

    public ArrayList<Reward> getLoyaltyMilestones() {
        ArrayList<Reward> m = new ArrayList<>();
        String json = getPrefValue(_LOYALTY_MILESTONES_KEYNAME);
        if(json != null && !json.equalsIgnoreCase("")) {
            // Same decoding as getVenues, with Reward as the element type; an empty stored string
            // yields an empty list.
            Type type = new TypeToken<List<Reward>>(){}.getType();
            m = _gson.fromJson(json, type);
        }
        return m;
    }

    public void setLoyaltyMilestones(ArrayList<Reward> milestones) {
        String json = _gson.toJson(milestones);
        SharedPreferences settings = _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(_LOYALTY_MILESTONES_KEYNAME, json);
        editor.commit();
    }

    public ArrayList<Menu> getMenus() {
        ArrayList<Menu> m = new ArrayList<>();
        String json = getPrefValue(_MENUS_KEYNAME);
        if(json != null && !json.equalsIgnoreCase("")) {
            // Same decoding again with Menu elements; an empty stored string yields an empty list.
            Type type = new TypeToken<List<Menu>>(){}.getType();
            m = _gson.fromJson(json, type);
        }
        return m;
    }

    public void setMenus(ArrayList<Menu> m) {
        String json = _gson.toJson(m);
        SharedPreferences settings = _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(_MENUS_KEYNAME, json);
        editor.commit();
    }

    private String base64EncodeImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[]b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }
    //endregion
}
