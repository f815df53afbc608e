/*
 * Shows the settings screen as a list with a title header and a version footer, and turns taps on
 * its rows into navigation. The rows lead to profile editing, a web page opened with an encrypted
 * token, transaction history, two web documents, the walkthrough, a feedback email and logout.
 * Login state comes from the inherited preferences object. The three account rows and logout do
 * nothing while the user is logged out. Logout clears the cached customer data through Preferences
 * before it opens the login screen.
 */
package uk.co.selbevel.lebistrotpierre.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import uk.co.selbevel.lebistrotpierre.FontCacheHelper;
import uk.co.selbevel.lebistrotpierre.R;
import uk.co.selbevel.lebistrotpierre.activities.user.UserEditProfileActivity;
import uk.co.selbevel.lebistrotpierre.activities.user.UserLoginActivity;
import uk.co.selbevel.lebistrotpierre.activities.user.UserTransactionHistoryActivity;
import uk.co.selbevel.lebistrotpierre.adapters.SettingsAdapter;

public class SettingsActivity extends BaseActivity {

    /**
     * These stay null if font loading fails; setTypeface(null) then falls back to the default
     * typeface.
     */
    private Typeface tf_voltaireRegular, tf_folioLight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        // The action bar is set up only when both the toolbar and the support action bar exist;
        // its title is hidden, and the list header shows the settings title instead.
        if(myToolbar != null && getSupportActionBar() != null) {
            try{
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }catch(Exception e) {
                e.printStackTrace();
            }
        }

        try{
            tf_voltaireRegular = FontCacheHelper.getFont(getAssets(), "VoltaireSerif-Regular.otf");
            tf_folioLight = FontCacheHelper.getFont(getAssets(), "Folio_Light.ttf");
        }catch(Exception e){
            e.printStackTrace();
        }

        ListView lv = findViewById(R.id.lv_settings);
        if(lv != null) {
            LayoutInflater inflater = getLayoutInflater();
            // header
            View header = inflater.inflate(R.layout.listview_header, lv, false);
            TextView headerlabel = header.findViewById(R.id.tv_pointsBalance);
            if(headerlabel != null) {
                headerlabel.setTypeface(tf_voltaireRegular);
                headerlabel.setText(R.string.title_settings);
            }
            // Added as a non-selectable header before setAdapter, which pushes the adapter rows
            // down so that click positions start at 1.
            lv.addHeaderView(header, null, false);

            // footer
            View footer = inflater.inflate(R.layout.listview_footer, lv, false);
            TextView footerTV = footer.findViewById(R.id.tv_footer);
            if(footerTV != null) {
                footerTV.setTypeface(tf_folioLight);
                try {
                    // The version name and version code each come from their own getPackageInfo
                    // call; on failure the footer keeps its layout text.
                    footerTV.setText(String.format("Version %s\nBuild %s", getPackageManager().getPackageInfo(getPackageName(), 0).versionName, getPackageManager().getPackageInfo(getPackageName(), 0).versionCode));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The footer is also non-selectable, and its position has no case in the switch below.
            lv.addFooterView(footer, null, false);

            lv.setAdapter(new SettingsAdapter(this));
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is the header, so case 1 is the first adapter row; any position
                    // without a case does nothing.
                    switch(position) {
                        case 1:
                            if(preferences.isLoggedIn()) {
                                Intent ep = new Intent(SettingsActivity.this, UserEditProfileActivity.class);
                                startActivity(ep);
                                overridePendingTransition(R.anim.slide_from_right_to_center, R.anim.stay);
                            }
                            break;
                        case 2:
                            if(preferences.isLoggedIn()) {
                                // Builds the token: the stored customer email is encrypted with
                                // ARC4, then Base64-encoded, then URL-encoded into the query
                                // string.
                                String url = null;
                                String email = null;
                                byte[] encMessage = null;
                                try{
                                    byte[] key = "YOUR_ARC4_KEY".getBytes();
                                    // ARC4 is a stream cipher, so update() returns ciphertext as
                                    // long as the UTF-8 email bytes, with no padding and no
                                    // doFinal needed.
                                    Cipher chiper = Cipher.getInstance("ARC4");
                                    SecretKeySpec kspec = new SecretKeySpec(key, "ARC4");
                                    chiper.init(Cipher.ENCRYPT_MODE, kspec);
                                    encMessage = chiper.update(preferences.getCustomer().EMAIL.getBytes("UTF-8"));
                                }catch(UnsupportedEncodingException e){
                                    e.printStackTrace();
                                }catch(NoSuchAlgorithmException e){
                                    e.printStackTrace();
                                }catch(NoSuchPaddingException e){
                                    e.printStackTrace();
                                }catch(InvalidKeyException e){
                                    e.printStackTrace();
                                }

                                // NO_WRAP keeps the token on one line, and URLEncoder then escapes
                                // the +, / and = characters that Base64 can produce.
                                email = new String(Base64.encode(encMessage, Base64.NO_WRAP));
                                try {
                                    url = String.format("https://preferences.example/venue?token=%s", URLEncoder.encode(email, "UTF-8"));
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                Intent webPage = new Intent(SettingsActivity.this, WebActivity.class);
                                webPage.putExtra(WebActivity.WebURLKey, url);
                                startActivity(webPage);
                                overridePendingTransition(R.anim.slide_from_right_to_center, R.anim.stay);
                            }
                            break;
                        case 3:
                            if (preferences.isLoggedIn()) {
                                Intent intent = new Intent(SettingsActivity.this, UserTransactionHistoryActivity.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_from_right_to_center, R.anim.stay);
                            }
                            break;
                        case 4:
                            Intent terms = new Intent(SettingsActivity.this, WebActivity.class);
                            // Rows 4 and 5 need no login and open fixed URLs taken from string
                            // resources.
                            terms.putExtra(WebActivity.WebURLKey, getString(R.string.url_terms_conditions));
                            startActivity(terms);
                            overridePendingTransition(R.anim.slide_from_right_to_center, R.anim.stay);
                            break;
                        case 5:
                            Intent policy = new Intent(SettingsActivity.this, WebActivity.class);
                            policy.putExtra(WebActivity.WebURLKey, getString(R.string.url_privacy_policy));
                            startActivity(policy);
                            overridePendingTransition(R.anim.slide_from_right_to_center, R.anim.stay);
                            break;
                        case 6:
                            Intent walkthroughView = new Intent(SettingsActivity.this, WalkthroughActivity.class);
                            walkthroughView.putExtra(WalkthroughActivity.ShowCloseButtonKey, true);
                            startActivity(walkthroughView);
                            // The walkthrough slides up from the bottom, while the other screens
                            // opened here slide in from the right.
                            overridePendingTransition(R.anim.slide_from_bottom_to_center, R.anim.stay);
                            break;
                        case 7:
                            String version = "";
                            try {
                                version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                                    Uri.fromParts("mailto", getString(R.string.mon_pierre_email), null));
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, String.format("Sample Restaurant App Feedback (v%s)", version));
                            startActivity(Intent.createChooser(emailIntent, "Send Feedback via"));
                            break;
                        case 8:
                            logout();
                            break;
                    }
                }
            });
        }
    }

    /**
     * Asks for confirmation only when logged in. The Log Out action sits on the negative button,
     * and Cancel only dismisses the dialog.
     */
    private void logout() {
        if(preferences.isLoggedIn()) {
            AlertDialog.Builder adb = new AlertDialog.Builder(SettingsActivity.this, R.style.AppCompatAlertDialogStyle);
            adb.setTitle("Are you sure you want to log out?");
            adb.setNegativeButton("Log Out ", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Clears the login flag, removes the points timestamp and overwrites the
                    // cached customer and card with serialized null before leaving.
                    preferences.setLoggedIn(false);
                    preferences.setPointsBalanceLastUpdated(null);
                    preferences.setCustomer(null);
                    preferences.setCardResult(null);

                    Intent intent = new Intent(SettingsActivity.this, UserLoginActivity.class);
                    // CLEAR_TOP finishes any activities above an existing login screen in the
                    // task; this activity is not finished explicitly otherwise.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    // Passing 0 for both arguments switches the screen with no transition
                    // animation.
                    overridePendingTransition(0, 0);
                }
            });
            adb.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog ad = adb.create();
            ad.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen with a slide to the right, the reverse of how screens opened from
        // here slide in.
        finish();
        overridePendingTransition(R.anim.stay, R.anim.slide_from_center_to_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow behaves exactly like the back button.
        if (id == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.stay, R.anim.slide_from_center_to_right);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
