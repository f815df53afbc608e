/*
 * Full-screen dialog that asks for an email address and sends a password-reset request for it.
 * onCreateDialog builds the view, fills the field from the FORGOTTEN_PASSWORD_EMAIL argument when
 * one is given, and wires the button to resetPassword. resetPassword checks the address, posts a
 * Customer whose USERNAME is that address to customer/reset, and shows the loading overlay. The
 * response callback hides the overlay again, then either closes the dialog with a success alert or
 * shows an error under the field. While the overlay is up, showProgress keeps the field and button
 * locked, and the optional listener hears onDialogDismiss when the dialog closes.
 */
package uk.co.selbevel.lebistrotpierre.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import uk.co.selbevel.lebistrotpierre.APIConnectionAsync;
import uk.co.selbevel.lebistrotpierre.FontCacheHelper;
import uk.co.selbevel.lebistrotpierre.R;
import uk.co.selbevel.lebistrotpierre.activities.BaseActivity;
import uk.co.selbevel.lebistrotpierre.model.Customer;
import uk.co.selbevel.lebistrotpierre.model.responses.BaseResponse;

public class UserResetPasswordDialog extends DialogFragment {

    /**
     * Host callback with a single method, onDialogDismiss, which is invoked when the dialog
     * closes.
     */
    public interface OnUserResetPasswordDialogListener {
        void onDialogDismiss();
    }

    /**
     * Stays null unless the host sets it; every call site checks for null, so the dialog also
     * works without a listener.
     */
    public OnUserResetPasswordDialogListener _userResetPasswordDialogListener;

    public void setOnUserResetPasswordDialogListener(OnUserResetPasswordDialogListener callback) {
        this._userResetPasswordDialogListener = callback;
    }

    // Progress Container
    private LinearLayout ll_loading;
    /**
     * Read when the button is tapped, and locked by showProgress while a request is in flight.
     */
    EditText et_emailAddress;
    /**
     * Holds validation and server messages; it is hidden again as soon as a well-formed address is
     * submitted.
     */
    TextView tv_error_emailAddress;
    private Button btn_resetPassword;

    /**
     * findViewById returns null when the inflated layout has no view with this id, so it is only
     * styled when present.
     */
    private TextView login_status_message;

    /**
     * Address taken from the arguments; it stays null when none was passed, leaving the field as
     * inflated.
     */
    private String mEmail;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.TransparentDialog);

        // Arguments are optional, and a missing bundle or key leaves mEmail null.
        if(this.getArguments() != null) {
            if(this.getArguments().getString("FORGOTTEN_PASSWORD_EMAIL") != null) {
                this.mEmail = this.getArguments().getString("FORGOTTEN_PASSWORD_EMAIL");
            }
        }

        View userForgottonPasswordDialog = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_user_forgotten_password, null);

        Typeface TF_MEDIUM = FontCacheHelper.getFont(getActivity().getAssets(), "Folio_Medium.ttf");
        Typeface TF_LIGHT = FontCacheHelper.getFont(getActivity().getAssets(), "Folio_Light.ttf");
        Typeface TF_VOLTAIRE = FontCacheHelper.getFont(getActivity().getAssets(), "VoltaireSerif-Regular.otf");

        // Setup Progress Container
        ll_loading = userForgottonPasswordDialog.findViewById(R.id.ll_loading);

        login_status_message = userForgottonPasswordDialog.findViewById(R.id.login_status_message);
        if(login_status_message != null) {
            login_status_message.setTypeface(TF_LIGHT);
        }

        TextView tv_emailAddress = userForgottonPasswordDialog.findViewById(R.id.tv_emailAddress);
        tv_emailAddress.setTypeface(TF_MEDIUM);
        et_emailAddress = userForgottonPasswordDialog.findViewById(R.id.et_emailAddress);
        et_emailAddress.setTypeface(TF_LIGHT);
        tv_error_emailAddress = userForgottonPasswordDialog.findViewById(R.id.tv_error_emailAddress);

        btn_resetPassword = userForgottonPasswordDialog.findViewById(R.id.btn_resetPassword);
        btn_resetPassword.setTypeface(TF_VOLTAIRE);
        // Sends whatever text the field holds at tap time, and resetPassword does all of the
        // validation.
        btn_resetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPassword(et_emailAddress.getText().toString());
            }
        });

        if(this.mEmail != null) {
            et_emailAddress.setText(this.mEmail);
        }

        builder.setView(userForgottonPasswordDialog);

        // Create the AlertDialog object and return it
        AlertDialog alertDialog = builder.create();

        // Focus and the soft keyboard are requested only once the dialog is shown, when the field
        // sits in a visible window.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                et_emailAddress.requestFocus();
                BaseActivity.showSoftKeyboard(getActivity(), et_emailAddress);
            }
        });
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if(_userResetPasswordDialogListener != null) {
                    _userResetPasswordDialogListener.onDialogDismiss();
                }
            }
        });
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if(_userResetPasswordDialogListener != null) {
                    _userResetPasswordDialogListener.onDialogDismiss();
                }
            }
        });
        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        return alertDialog;
    }

    /**
     * DialogFragment calls this when its dialog closes, and the close is forwarded to the
     * listener.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // The super call lets DialogFragment finish its own dismissal handling, so it must stay
        // first.
        super.onDismiss(dialog);

        Log.d("TXD/API", "onDismiss");
        if(_userResetPasswordDialogListener != null) {
            _userResetPasswordDialogListener.onDialogDismiss();
        }
    }

    /**
     * Validates the address and sends the reset request only when the device is online. Example:
     * "abc" is not empty but fails Patterns.EMAIL_ADDRESS, so nothing is sent and "The Email
     * address entered is not valid." is shown.
     */
    private void resetPassword(String email) {
        if (!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            this.tv_error_emailAddress.setVisibility(View.GONE);

            // Only USERNAME is filled in, and every other Customer field keeps its default.
            Customer customer = new Customer();
            customer.USERNAME = email;

            if (((BaseActivity)getActivity()).isNetworkAvailable()) {
                new APIConnectionAsync("customer/reset", "POST", customer, new APIConnectionAsync.OnResponseCompletionListener() {
                    @Override
                    public void onResponseCompletion(final BaseResponse response) {
                        try {
                            // The overlay is hidden before anything else, so the form unlocks
                            // whatever the outcome.
                            showProgress(false);
                            if (response != null) {
                                // 200 means success and 404 means no account exists for this
                                // address; any other code, or a null response, gets the generic
                                // string_resetpw_issue message.
                                if (response.CODE == 200) {
                                    tv_error_emailAddress.setVisibility(View.GONE);

                                    // Dismiss the modal
                                    dismiss();

                                    // Display alert box to user of success
                                    ((BaseActivity) getActivity()).alert("Password reset successful", String.format("Your new password has been sent %s. Please look out for it.", email));
                                } else if (response.CODE == 404) {
                                    tv_error_emailAddress.setText(String.format("Sorry, we can't find a Sample Rewards account with %s", email));
                                    tv_error_emailAddress.setVisibility(View.VISIBLE);
                                } else {
                                    tv_error_emailAddress.setText(R.string.string_resetpw_issue);
                                    tv_error_emailAddress.setVisibility(View.VISIBLE);
                                }
                            } else {
                                tv_error_emailAddress.setText(R.string.string_resetpw_issue);
                                tv_error_emailAddress.setVisibility(View.VISIBLE);
                            }
                        }
                        catch (Exception e) {
                            // An exception while handling the response is only logged, because the
                            // overlay was already asked to hide on the first line.
                            e.printStackTrace();
                        }
                    }
                }).execute();

                // The overlay goes up after the request is started, and the response callback
                // above takes it down.
                showProgress(true);
            } else {
                ((BaseActivity)getActivity()).showNoInternetAlert();
            }
        } else {
            // Reached when the input is empty or is non-empty but fails the pattern, so exactly
            // one of these two messages is shown.
            if (TextUtils.isEmpty(email)) {
                tv_error_emailAddress.setText("Email Address is a required field and cannot be blank.");
                tv_error_emailAddress.setVisibility(View.VISIBLE);
            } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                tv_error_emailAddress.setText("The Email address entered is not valid.");
                tv_error_emailAddress.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fades the loading overlay to full or zero opacity over the platform's short animation time.
     * When the fade ends, it sets the final visibility and locks (show true) or unlocks the email
     * field and the button.
     */
    private void showProgress(final boolean show) {
        // Fade the progress container in or out
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Without the overlay view nothing happens, including no locking of the inputs.
        if(ll_loading != null) {
            // Made visible before the fade so a fade-out is seen as well as a fade-in; GONE is
            // applied only when the animation ends.
            ll_loading.setVisibility(View.VISIBLE);
            ll_loading.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    ll_loading.setVisibility(show ? View.VISIBLE : View.GONE);

                    et_emailAddress.setFocusable(!show);
                    // Clearing focusable also clears this, and setting it again does not restore it.
                    et_emailAddress.setFocusableInTouchMode(!show);
                    et_emailAddress.setClickable(!show);

                    // Turning off the button's clickability stops further taps from starting a
                    // second request while one is in flight.
                    btn_resetPassword.setFocusable(!show);
                    btn_resetPassword.setClickable(!show);
                }
            });
        }
    }
}
