/*
 * Runs the customer log-in screen. login rejects a blank e-mail address or password with inline
 * errors. Otherwise it sends the username and a lowercase hex SHA-1 of the password by POST to
 * customer/login. On a response with a customer key it saves the logged-in flag and the customer
 * in preferences and opens the venue home screen with CLEAR_TOP. The screen also handles a
 * show-password toggle, a create-account button that starts sign-up for a result, and a
 * forgotten-password dialog that disables both fields until it is dismissed. A layout listener
 * hides the logo and create-account area while the visible frame is cut by more than 15% of the
 * root height. onActivityResult reads the result code from sign-up and either opens the reset
 * dialog or fills in the returned e-mail address.
 */
package uk.co.selbevel.lebistrotpierre.activities.user;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.security.MessageDigest;
import java.util.Formatter;

import uk.co.selbevel.lebistrotpierre.APIConnectionAsync;
import uk.co.selbevel.lebistrotpierre.FontCacheHelper;
import uk.co.selbevel.lebistrotpierre.R;
import uk.co.selbevel.lebistrotpierre.activities.BaseActivity;
import uk.co.selbevel.lebistrotpierre.activities.VenueHomeActivity;
import uk.co.selbevel.lebistrotpierre.fragments.UserResetPasswordDialog;
import uk.co.selbevel.lebistrotpierre.model.Customer;
import uk.co.selbevel.lebistrotpierre.model.responses.BaseResponse;
import uk.co.selbevel.lebistrotpierre.model.responses.CustomerResponse;

public class UserLoginActivity extends BaseActivity {

    /**
     * Extras key under which a returned intent carries an e-mail address; onActivityResult reads
     * it for both result codes below.
     */
    public static String UserLoginActivityEmailAddressKey = "UserLoginActivityEmailAddressKey";
    /**
     * Passed as the request code when sign-up is started. onActivityResult never checks the
     * request code, only the result code.
     */
    public static int UserLoginActivityShouldShowForgottenPasswordRequestCode = 409;
    /**
     * Result code that makes onActivityResult open the reset-password dialog, prefilled with any
     * returned e-mail address.
     */
    public static int UserLoginActivityShouldShowForgottenPasswordResultCode = 4091;
    /**
     * Result code that makes onActivityResult put the returned e-mail address into the e-mail
     * field.
     */
    public static int UserLoginActivityShouldPopulateEmailAddressResultCode = 4092;

    /** Properties **/
    EditText et_emailAddress;
    EditText et_password;
    TextView tv_error_emailAddress;
    TextView tv_error_password;

    /**
     * Loading overlay that showProgress fades in and out.
     */
    private RelativeLayout rl_loading;
    private LinearLayout ll_createAccountContainer;
    private ScrollView sv_loginContainer;

    /**
     * True while the password is shown as plain text; the show-password button flips it on each
     * click.
     */
    private boolean _isShowingPassword = false;
    private boolean _shouldAnimate = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_login);

        // Fonts
        Typeface folioMedium = FontCacheHelper.getFont(getAssets(), "Folio_Medium.ttf");
        final Typeface folioLight = FontCacheHelper.getFont(getAssets(), "Folio_Light.ttf");
        Typeface voltaire = FontCacheHelper.getFont(getAssets(), "VoltaireSerif-Regular.otf");

        final ImageView img_homeLogo = (ImageView)findViewById(R.id.img_homeLogo);

        // Loading Container
        rl_loading = (RelativeLayout)findViewById(R.id.rl_loading);

        // E-mail Address Field
        et_emailAddress = (EditText)findViewById(R.id.et_emailAddress);
        if (et_emailAddress != null) {
            et_emailAddress.setTypeface(folioLight);
            // The watcher uses tv_error_emailAddress, which is assigned only further down; this
            // works because afterTextChanged first runs on a later edit, after onCreate has
            // finished.
            et_emailAddress.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Any edit hides the error message left by a failed login attempt.
                    tv_error_emailAddress.setVisibility(View.GONE);
                }
            });
        }

        tv_error_emailAddress = (TextView)findViewById(R.id.tv_error_emailAddress);
        if (tv_error_emailAddress != null)
            tv_error_emailAddress.setTypeface(folioLight);

        // Password Field
        et_password = (EditText)findViewById(R.id.et_password);
        if (et_password != null) {
            et_password.setTypeface(folioLight);
            et_password.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Hides the password error on any edit, matching the e-mail field's behaviour.
                    tv_error_password.setVisibility(View.GONE);
                }
            });
        }

        tv_error_password = (TextView)findViewById(R.id.tv_error_password);
        if (tv_error_password != null)
            tv_error_password.setTypeface(folioLight);

        // Show Password button
        final ImageButton btn_showPassword = (ImageButton)findViewById(R.id.btn_showPassword);
        if (btn_showPassword != null) {
            btn_showPassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both branches read the cursor position before changing the input type and
                    // restore it afterwards, so the caret stays put. They also set folioLight
                    // again, because changing the input type can change the typeface.
                    if (!_isShowingPassword) {
                        btn_showPassword.setImageResource(R.drawable.ic_visibility_grey600_24dp);
                        Drawable d = btn_showPassword.getDrawable();
                        // While the password is visible the eye icon is tinted with the accent
                        // orange; the other branch removes the tint.
                        d.setColorFilter(ContextCompat.getColor(UserLoginActivity.this, R.color.leBistrotAccentOrange), PorterDuff.Mode.SRC_ATOP);
                        int currPos = et_password.getSelectionEnd();
                        et_password.setInputType(InputType.TYPE_CLASS_TEXT);
                        et_password.setTypeface(folioLight);
                        et_password.setSelection(currPos);
                        _isShowingPassword = true;
                    } else {
                        btn_showPassword.setImageResource(R.drawable.ic_visibility_off_grey600_24dp);
                        Drawable d = btn_showPassword.getDrawable();
                        d.setColorFilter(null);
                        int currPos = et_password.getSelectionEnd();
                        // Adding the password variation masks the text again.
                        et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        et_password.setTypeface(folioLight);
                        et_password.setSelection(currPos);
                        _isShowingPassword = false;
                    }
                }
            });
        }

        // Login button
        Button btn_login = (Button)findViewById(R.id.btn_login);
        if (btn_login != null) {
            btn_login.setTypeface(voltaire);
            btn_login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The raw text is passed on without trimming, so surrounding spaces reach the
                    // hash and the username.
                    String email = et_emailAddress.getText().toString();
                    String password = et_password.getText().toString();

                    // Attempt login...
                    login(email, password);
                }
            });
        }

        // Create Account Container
        ll_createAccountContainer = (LinearLayout)findViewById(R.id.ll_createAccountContainer);
        // Scroll view contains everything
        sv_loginContainer = (ScrollView)findViewById(R.id.sv_loginContainer);

        // Create Account button
        Button btn_createAccount = (Button)findViewById(R.id.btn_createAccount);
        if (btn_createAccount != null) {
            btn_createAccount.setTypeface(voltaire);
            btn_createAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(UserLoginActivity.this, UserSignUpActivity.class);
                    // Sign-up is started for a result; what follows depends only on the result
                    // code that sign-up returns.
                    startActivityForResult(intent, UserLoginActivityShouldShowForgottenPasswordRequestCode);
                    // Perform Animations.
                    overridePendingTransition(R.anim.slide_from_right_to_center, R.anim.stay);
                }
            });
        }

        // Forgotten Password button
        Button btn_forgotPassword = (Button)findViewById(R.id.btn_forgotPassword);
        if (btn_forgotPassword != null) {
            btn_forgotPassword.setTypeface(folioLight);
            btn_forgotPassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The current text of the e-mail field prefills the dialog; an empty field
                    // gives no prefill.
                    String email = et_emailAddress.getText().toString();
                    showForgottenPasswordDialog(email);
                }
            });
        }

        // OR Label
        TextView tv_or = (TextView)findViewById(R.id.tv_or);
        if (tv_or != null)
            tv_or.setTypeface(folioMedium);

        // Hide logo/create account button if keyboard is shown
        final LinearLayout ll_container = (LinearLayout)findViewById(R.id.ll_container);
        if (ll_container != null) {
            ll_container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
                @Override
                public void onGlobalLayout() {
                    // The keyboard is detected by the gap between the root view's height and the
                    // bottom of the visible frame. Example: root 2000, visible bottom 1200 gives a
                    // gap of 800 > 300, so the logo and create-account area hide. A bottom of 1950
                    // gives 50, so they show.
                    Rect r = new Rect();
                    ll_container.getWindowVisibleDisplayFrame(r);
                    int screenHeight = ll_container.getRootView().getHeight();
                    if (screenHeight - r.bottom > screenHeight * 0.15) {
                        Log.d("TXD/API", "keyboard is opened");
                        ll_createAccountContainer.setVisibility(View.GONE);
                        img_homeLogo.setVisibility(View.GONE);
                    } else {
                        Log.d("TXD/API", "keyboard is closed");
                        ll_createAccountContainer.setVisibility(View.VISIBLE);
                        img_homeLogo.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

    }

    /*****************************************************************************************************************/
    /** L I F E C Y C L E **/
    /*****************************************************************************************************************/
    @Override
    protected void onResume() {
        // Only calls the superclass; no state is refreshed on resume.
        super.onResume();
    }

    /*****************************************************************************************************************/
    /** C U S T O M E R   M A N A G E M E N T **/
    /*****************************************************************************************************************/

    private void login(String email, String password) {
        // Both blank checks run, so both error messages can show at once, and no request is made.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            if (TextUtils.isEmpty(email)) {
                tv_error_emailAddress.setText("Email Address is a required field and cannot be blank.");
                tv_error_emailAddress.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(password)) {
                tv_error_password.setText("Password is a required field and cannot be blank.");
                tv_error_password.setVisibility(View.VISIBLE);
            }
        } else {
            // Clears any errors left from an earlier attempt before sending.
            tv_error_emailAddress.setVisibility(View.GONE);
            tv_error_password.setVisibility(View.GONE);

            Customer customer = new Customer();
            customer.USERNAME = email;
            // Only this class's own SHA-1 hex of the password is sent, never the typed text.
            customer.PASSWORD = this.sha1(password);

            // Hide Keyboard
            et_emailAddress.clearFocus();
            et_password.clearFocus();
            // Focus is cleared and the keyboard hidden before the request, which also brings the
            // logo back through the layout listener.
            hideSoftKeyboard(this, et_emailAddress);

            if (isNetworkAvailable()) {
                APIConnectionAsync api = new APIConnectionAsync("customer/login", "POST", customer, new APIConnectionAsync.OnResponseCompletionListener() {
                    @Override
                    public void onResponseCompletion(BaseResponse baseResponse) {
                        if (baseResponse != null) {
                            try {
                                if (baseResponse.CODE == 200) {
                                    if (baseResponse instanceof CustomerResponse) {
                                        CustomerResponse response = (CustomerResponse) baseResponse;
                                        // A 200 response counts as a login only when INFO has at
                                        // least one key. A null INFO throws here and ends in the
                                        // generic alert of the catch block.
                                        if (response.INFO.KEYS.size() > 0) {
                                            // Update preferences.
                                            preferences.setLoggedIn(true);
                                            preferences.setCustomer(response.INFO);

                                            // Load the Home Page
                                            Intent intent = new Intent(UserLoginActivity.this, VenueHomeActivity.class);
                                            // CLEAR_TOP clears any activities above an existing
                                            // home screen; this activity is not finished here.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                            // Kill off animation
                                            overridePendingTransition(0,0);

                                        } else {
                                            alert("Sorry", "There's been a problem with your log in. Please try again.");
                                        }
                                    }
                                } else {
                                    // A 404 gets the "account not found" message; every other
                                    // non-200 code gets the generic one.
                                    if (baseResponse.CODE == 404) {
                                        alert("Sorry", "We can't find a Club Bistrot Pierre account with those details. Please try again.");
                                    } else {
                                        alert("Sorry", "There's been a problem with your log in. Please try again.");
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                alert("Sorry", "There's been an issue while logging you in. Please try again.");
                            } finally {
                                // The finally block hides progress on every non-null outcome,
                                // including one that threw.
                                showProgress(false);
                            }

                        } else {
                            // A null response only hides the progress; no message is shown.
                            showProgress(false);
                        }
                    }
                });

                api.execute();
                // The overlay is shown after the request has been started; the callback branches
                // above hide it again.
                showProgress(true);
            } else {
                showNoInternetAlert();
            }
        }
    }

    /**
     * Each of the 20 digest bytes is written with "%02x", giving 40 lowercase hex characters; for
     * example, a byte 0x0a becomes "0a". getBytes uses the platform default charset. If anything
     * throws, the empty string set at the start is returned.
     */
    private String sha1(String source) {
        String sha1 = "";
        try {
            MessageDigest crypt = MessageDigest.getInstance("SHA-1");
            crypt.update(source.getBytes());
            byte[] messageDigest = crypt.digest();
            Formatter formatter = new Formatter();
            for (byte b : messageDigest) {
                formatter.format("%02x", b);
            }
            sha1 = formatter.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return sha1;
    }

    /**
     * The overlay is made visible first so a fade-in can be seen. It then animates to alpha 1 or 0
     * over the system short animation time. When hiding, the end listener sets it to GONE so it no
     * longer takes up space.
     */
    private void showProgress(final boolean show) {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        if (this.rl_loading != null) {
            this.rl_loading.setVisibility(View.VISIBLE);
            this.rl_loading.animate().setDuration(shortAnimTime)
                    .alpha(show ? 1 : 0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            rl_loading.setVisibility(show ? View.VISIBLE : View.GONE);
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // An address is taken only when the extras contain the key with a non-null value;
        // otherwise null is passed on.
        String emailAddressToPopulate = null;
        if (intent != null) {
            Bundle intentBundle = intent.getExtras();
            if (intentBundle != null && intentBundle.containsKey(UserLoginActivityEmailAddressKey) && intentBundle.getString(UserLoginActivityEmailAddressKey) != null) {
                emailAddressToPopulate = intentBundle.getString(UserLoginActivityEmailAddressKey);
            }
        }

        // The request code is ignored, and any other result code does nothing.
        if (resultCode == UserLoginActivityShouldShowForgottenPasswordResultCode) {
            showForgottenPasswordDialog(emailAddressToPopulate);
        } else if (resultCode == UserLoginActivityShouldPopulateEmailAddressResultCode) {
            // User already has an account; populate the e-mail address field
            et_emailAddress.setText(emailAddressToPopulate);
        }
    }

    private void showForgottenPasswordDialog(String prePopulateEmailAddress) {
        Bundle bundle = new Bundle();
        // A null or empty address puts nothing in the bundle, so the dialog opens without a
        // prefill.
        if (prePopulateEmailAddress != null && !TextUtils.isEmpty(prePopulateEmailAddress)) {
            bundle.putString("FORGOTTEN_PASSWORD_EMAIL", prePopulateEmailAddress);
        }

        // Both fields stay disabled while the dialog is open; onDialogDismiss enables them again
        // and hides the keyboard.
        et_emailAddress.setEnabled(false);
        et_password.setEnabled(false);

        UserResetPasswordDialog d = new UserResetPasswordDialog();
        d.setArguments(bundle);
        d.setOnUserResetPasswordDialogListener(new UserResetPasswordDialog.OnUserResetPasswordDialogListener() {
            @Override
            public void onDialogDismiss() {
                hideSoftKeyboard(UserLoginActivity.this, et_emailAddress);
                et_emailAddress.setEnabled(true);
                et_password.setEnabled(true);
            }
        });
        // The dialog is shown through the support fragment manager under the tag "ResetPassword".
        d.show(getSupportFragmentManager(), "ResetPassword");
    }

}
