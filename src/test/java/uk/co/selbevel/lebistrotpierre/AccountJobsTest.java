/*
 * Robolectric tests that drive the account screens end to end: sign-up with and without a physical
 * card, login, password reset, QR scanning, a taken email, field validation, postcode look-up,
 * nearest-bistrot location, profile editing, logout, and the Customer.canSignUp rules. Form drives
 * the sign-up and edit RecyclerView by field type: it turns a type into an adapter position and
 * scrolls the row into view before touching it. pick and clickDialogButton act on the latest
 * dialog. Tests read the server's recorded requests and the JANE account from AppTestSupport, and
 * use waitUntil wherever the app works in the background.
 */
package uk.co.selbevel.lebistrotpierre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static uk.co.selbevel.lebistrotpierre.AppTestSupport.app;
import static uk.co.selbevel.lebistrotpierre.AppTestSupport.dialogTexts;
import static uk.co.selbevel.lebistrotpierre.AppTestSupport.nextStartedName;
import static uk.co.selbevel.lebistrotpierre.AppTestSupport.waitUntil;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.text.InputType;
import android.widget.ListView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Locale;

import uk.co.selbevel.lebistrotpierre.activities.Preferences;
import uk.co.selbevel.lebistrotpierre.activities.SettingsActivity;
import uk.co.selbevel.lebistrotpierre.activities.VenueHomeActivity;
import uk.co.selbevel.lebistrotpierre.activities.user.UserEditProfileActivity;
import uk.co.selbevel.lebistrotpierre.activities.user.UserLoginActivity;
import uk.co.selbevel.lebistrotpierre.activities.user.UserSignUpActivity;
import uk.co.selbevel.lebistrotpierre.adapters.AbstractUserAccountFieldsAdapter;
import uk.co.selbevel.lebistrotpierre.fragments.UserResetPasswordDialog;
import uk.co.selbevel.lebistrotpierre.model.Customer;
import uk.co.selbevel.lebistrotpierre.model.Relationship;
import uk.co.selbevel.lebistrotpierre.model.SignUpField;
import uk.co.selbevel.lebistrotpierre.model.Venue;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends StandInTestBase {


    /** Drives the sign-up or edit form's rows as a user would. */
    static class Form {
        /**
         * The sign-up or edit activity whose rows are driven.
         */
        final Activity activity;
        final RecyclerView rv;
        final AbstractUserAccountFieldsAdapter adapter;

        Form(Activity activity) {
            this.activity = activity;
            // The fields' list; every row lookup below goes through this view and its adapter.
            rv = activity.findViewById(R.id.rv_signup);
            adapter = (AbstractUserAccountFieldsAdapter) rv.getAdapter();
        }

        int position(int fieldType) {
            // Adapter positions hold one row before the fields and one footer after them. Field
            // index i therefore sits at position i + 1, and the loop stops two short of the count;
            // a field at index 0 is at position 1.
            for (int i = 0; i < adapter.getItemCount() - 2; i++) {
                if (adapter.getItem(i).fieldType == fieldType) {
                    return i + 1;
                }
            }
            // A field type that the form does not show fails the test here.
            throw new AssertionError("no field " + fieldType);
        }

        AbstractUserAccountFieldsAdapter.ItemViewHolder row(int fieldType) {
            int position = position(fieldType);
            // RecyclerView builds holders only for rows near the screen, so the row is scrolled to
            // first and the test waits until its holder exists.
            rv.scrollToPosition(position);
            waitUntil(() -> rv.findViewHolderForAdapterPosition(position) != null);
            return (AbstractUserAccountFieldsAdapter.ItemViewHolder) rv.findViewHolderForAdapterPosition(position);
        }

        void type(int fieldType, String text) {
            EditText field = row(fieldType).et_field;
            // Focus is taken before setText and cleared after it, so the form sees the field
            // entered and left, as when a user moves on. The card-number check waited on later
            // follows from this.
            field.requestFocus();
            // Robolectric's activity reports focus only when told, as a device's window would
            Shadows.shadowOf(activity).setCurrentFocus(field);
            field.setText(text);
            field.clearFocus();
        }

        SignUpField field(int fieldType) {
            // Subtracts the leading row again to reach the field item itself, whose value and
            // error the tests read.
            return adapter.getItem(position(fieldType) - 1);
        }
    }

    /** Picks a row of the latest dialog's list, as a tap would. */
    static void pick(int row) {
        android.widget.ListView list = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Builds the row's view to pass as the clicked view, and uses the row number as both
        // position and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    /** Answers the card question that Sign Up opens on, which must be on the screen. */
    static void answerCardQuestion(UserSignUpActivity activity, int answer) {
        // Checked first, so a missing question fails here rather than as a missing button.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_alertContainer).getVisibility());
        activity.findViewById(answer).performClick();
    }

    static View footer(Form form) {
        // The footer is the adapter's last position and holds the terms, sign-up and apply
        // buttons.
        int last = form.adapter.getItemCount() - 1;
        form.rv.scrollToPosition(last);
        waitUntil(() -> form.rv.findViewHolderForAdapterPosition(last) != null);
        return form.rv.findViewHolderForAdapterPosition(last).itemView;
    }

    static void pickDate(UserSignUpActivity activity, Form form, int year, int month, int day) {
        // Field 6 is the birthday row; its button opens a date picker fragment tagged "Theme
        // Simple".
        form.row(6).itemView.findViewById(R.id.btn_fieldButton).performClick();
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("Theme Simple") != null);
        androidx.fragment.app.DialogFragment picker = (androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Theme Simple");
        waitUntil(() -> picker.getDialog() != null && picker.getDialog().isShowing());
        ((android.widget.DatePicker) picker.getDialog().findViewById(R.id.dp)).updateDate(year, month, day);
        // Dismissing the picker hands the chosen date to the form; the underage test reads the
        // birthday error straight after this. DatePicker months count from 0, so the 5 passed by
        // fillForm means June.
        picker.dismiss();
        waitUntil(() -> true);
    }

    private UserSignUpActivity openSignUpWithVenues() {
        // Running StartActivity fills preferences with venues, which the bistrot field needs,
        // before sign-up opens.
        Robolectric.buildActivity(uk.co.selbevel.lebistrotpierre.activities.StartActivity.class).setup();
        waitUntil(() -> new Preferences(app()).getVenues().size() > 0);
        // Takes StartActivity's own launch off the started list, so later checks read what sign-up
        // starts.
        AppTestSupport.nextStarted();
        return Robolectric.buildActivity(UserSignUpActivity.class).setup().get();
    }

    /** Fills every field but the card, choosing the first address of SA1 1AA. */
    private Form fillForm(UserSignUpActivity activity, String email, String mobile) {
        Form form = new Form(activity);
        // The text fields are filled in field-type order, with types 1 and 4 being first name and
        // email, as the error texts checked elsewhere show.
        form.type(1, "Sam");
        form.type(2, "Sample");
        form.type(3, mobile);
        form.type(4, email);
        // Field 5's button opens a list dialog, and pick(1) takes its second row.
        form.row(5).itemView.findViewById(R.id.btn_fieldButton).performClick();
        pick(1);
        pickDate(activity, form, 1990, 5, 15);
        // Field 11 is the bistrot field, and the first venue in its list is chosen.
        form.row(11).itemView.findViewById(R.id.btn_fieldButton).performClick();
        pick(0);
        form.type(9, "SA1 1AA");
        // The postcode row's right button starts the look-up, and the wait lasts until the address
        // list holds the expected line.
        form.row(9).itemView.findViewById(R.id.btn_rightButton).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && dialogTexts().contains("1 Sample Street, Sampleton"));
        // Row 0 of the address list is the manual-entry choice, so row 1 is the first address
        // found.
        pick(1);
        form.type(10, "Secret99");
        // Terms are accepted in the footer; pressing sign-up is left to the caller.
        footer(form).findViewById(R.id.btn_acceptTerms).performClick();
        return form;
    }

    @Test
    public void signUpWithADigitalCardReachesHomeLoggedIn() {
        UserSignUpActivity activity = openSignUpWithVenues();
        // Answering no to the card question takes the path where the new account gets a digital
        // card.
        answerCardQuestion(activity, R.id.btn_no);
        Form form = fillForm(activity, "sam.sample@example.com", "07700900123");
        assertEquals("1 Sample Street", form.field(7).fieldValue);
        assertEquals("Sampleton", form.field(8).fieldValue);
        // TYPE_MASK_CLASS drops the variation bits, so only the email field's input class is
        // compared.
        assertEquals(InputType.TYPE_CLASS_TEXT, form.row(4).et_field.getInputType() & InputType.TYPE_MASK_CLASS);
        footer(form).findViewById(R.id.btn_signUp).performClick();
        waitUntil(() -> dialogTexts().contains("Thank You."));
        clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(VenueHomeActivity.class.getName(), AppTestSupport.nextStarted().getComponent().getClassName());
        Preferences preferences = new Preferences(app());
        assertTrue(preferences.isLoggedIn());
        // The card issued to a new sign-up holds a 10-character number.
        assertEquals(10, preferences.getCustomer().CARDS.get(0).length());
    }

    static void clickDialogButton(int which) {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        waitUntil(() -> true);
    }

    @Test
    public void logInShowsBlankErrorsTogglesThePasswordRefusesUnknownAndStoresTheCustomer() {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        login.findViewById(R.id.btn_login).performClick();
        // A blank submit shows the required-field message for email and makes the password error
        // visible.
        assertEquals("Email Address is a required field and cannot be blank.", ((TextView) login.findViewById(R.id.tv_error_emailAddress)).getText().toString());
        assertEquals(View.VISIBLE, login.findViewById(R.id.tv_error_password).getVisibility());

        EditText password = login.findViewById(R.id.et_password);
        // The show-password button toggles the input type between plain text and the password
        // variation.
        login.findViewById(R.id.btn_showPassword).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT, password.getInputType());
        login.findViewById(R.id.btn_showPassword).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());

        ((EditText) login.findViewById(R.id.et_emailAddress)).setText(AppTestSupport.JANE_EMAIL);
        password.setText("wrong");
        login.findViewById(R.id.btn_login).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        // An unknown email and password pair shows a "can't find" dialog and leaves the user
        // logged out.
        assertTrue(dialogTexts().toString().contains("can't find"));
        assertFalse(new Preferences(app()).isLoggedIn());

        password.setText(AppTestSupport.JANE_PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        waitUntil(() -> new Preferences(app()).isLoggedIn());
        assertEquals(VenueHomeActivity.class.getName(), nextStartedName());
        // A good login stores the customer with its first key and card number from the account
        // data.
        assertEquals("C1001", new Preferences(app()).getCustomer().KEYS.get(0));
        assertEquals("1000000001", new Preferences(app()).getCustomer().CARDS.get(0));
    }

    @Test
    public void resetPasswordChecksTheEmailAndReportsUnknownAndSuccess() {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        login.findViewById(R.id.btn_forgotPassword).performClick();
        waitUntil(() -> login.getSupportFragmentManager().findFragmentByTag("ResetPassword") != null);
        UserResetPasswordDialog reset = (UserResetPasswordDialog) login.getSupportFragmentManager().findFragmentByTag("ResetPassword");
        Dialog dialog = reset.getDialog();
        EditText email = dialog.findViewById(R.id.et_emailAddress);
        TextView error = dialog.findViewById(R.id.tv_error_emailAddress);

        // The reset dialog checks the address before anything else, first for a blank and then for
        // a malformed value.
        dialog.findViewById(R.id.btn_resetPassword).performClick();
        assertEquals("Email Address is a required field and cannot be blank.", error.getText().toString());
        email.setText("not-an-email");
        dialog.findViewById(R.id.btn_resetPassword).performClick();
        assertEquals("The Email address entered is not valid.", error.getText().toString());

        email.setText("nobody@example.com");
        dialog.findViewById(R.id.btn_resetPassword).performClick();
        // An unknown address keeps the dialog open, with the server's error shown under the field.
        waitUntil(() -> error.getText().toString().contains("can't find"));
        assertTrue(dialog.isShowing());
        // Once loading ends, the address can be tapped to correct it
        waitUntil(() -> dialog.findViewById(R.id.ll_loading).getVisibility() == View.GONE);
        // The field takes touch focus again once loading ends.
        assertTrue(email.isFocusableInTouchMode());

        email.setText(AppTestSupport.JANE_EMAIL);
        dialog.findViewById(R.id.btn_resetPassword).performClick();
        waitUntil(() -> !dialog.isShowing());
        assertTrue(dialogTexts().contains("Password reset successful"));
        // A known address closes the dialog and shows a success alert, and the server records that
        // address as the first reset request.
        assertEquals(AppTestSupport.JANE_EMAIL, server.resetRequests.get(0));
    }

    @Test
    public void signUpWithAPhysicalCardChecksItUnderTheCardFieldAndAssignsIt() {
        UserSignUpActivity activity = openSignUpWithVenues();
        // Answering yes adds the card number field, type 0, to the form.
        answerCardQuestion(activity, R.id.btn_yes);
        Form form = new Form(activity);
        form.type(0, "1000000001");
        // Leaving the card field triggers a check against registered cards; the error appears
        // under field 0 while field 1 stays clear.
        waitUntil(() -> form.field(0).fieldError != null);
        assertTrue(form.field(0).fieldError.toString().contains("has already been registered"));
        assertEquals(null, form.field(1).fieldError);

        // An unregistered number is typed before the rest of the form is filled and submitted.
        form.type(0, "1000000002");
        fillForm(activity, "pat.sample@example.com", "07700900124");
        footer(form).findViewById(R.id.btn_signUp).performClick();
        waitUntil(() -> dialogTexts().contains("Thank You."));
        clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
        // The stored customer keeps the number that was typed, not a newly issued card.
        assertEquals("1000000002", new Preferences(app()).getCustomer().CARDS.get(0));
    }

    @Test
    public void cameraButtonAsksForThePermissionScansAndChecksAQrCode() {
        UserSignUpActivity activity = openSignUpWithVenues();
        answerCardQuestion(activity, R.id.btn_yes);
        Form form = new Form(activity);
        form.row(0).itemView.findViewById(R.id.btn_fieldButton).performClick();
        // Without camera permission, the field's button requests it with
        // PERMISSIONS_REQUEST_CAMERA instead of scanning.
        assertEquals(Constant.PERMISSIONS_REQUEST_CAMERA, Shadows.shadowOf(activity).getLastRequestedPermission().requestCode);

        Shadows.shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        form.row(0).itemView.findViewById(R.id.btn_fieldButton).performClick();
        // With permission granted, the same button starts the ZXing scan intent for a result.
        android.content.Intent scan = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());

        // Back from the scanner the form's root has the focus, as on a device
        Shadows.shadowOf(activity).setCurrentFocus(activity.findViewById(R.id.rv_signup));
        android.content.Intent result = new android.content.Intent();
        result.putExtra("SCAN_RESULT", "1000000001");
        result.putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        // The scanned value goes into field 0 and runs the same registered-card check as typing.
        Shadows.shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, result);
        waitUntil(() -> form.field(0).fieldError != null);
        assertEquals("1000000001", form.field(0).fieldValue);
        assertTrue(form.field(0).fieldError.toString().contains("has already been registered"));
    }

    @Test
    public void takenEmailShowsAccountExistsWhoseLoginButtonFillsTheLoginEmail() {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        login.findViewById(R.id.btn_createAccount).performClick();
        // Login starts sign-up for a result, and the same intent is reused below so the results
        // route back to login.
        android.content.Intent signUpIntent = Shadows.shadowOf(login).getNextStartedActivityForResult().intent;
        Robolectric.buildActivity(uk.co.selbevel.lebistrotpierre.activities.StartActivity.class).setup();
        waitUntil(() -> new Preferences(app()).getVenues().size() > 0);
        UserSignUpActivity activity = Robolectric.buildActivity(UserSignUpActivity.class, signUpIntent).setup().get();
        answerCardQuestion(activity, R.id.btn_no);
        Form form = fillForm(activity, AppTestSupport.JANE_EMAIL, "07700900125");
        footer(form).findViewById(R.id.btn_signUp).performClick();
        waitUntil(() -> dialogTexts().contains("Login"));
        // The dialog's Login button ends sign-up with the populate-email result code.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_login).performClick();

        assertTrue(activity.isFinishing());
        org.robolectric.shadows.ShadowActivity signUp = Shadows.shadowOf(activity);
        assertEquals(UserLoginActivity.UserLoginActivityShouldPopulateEmailAddressResultCode, signUp.getResultCode());
        // Delivering that result fills login's email field without opening the reset dialog.
        Shadows.shadowOf(login).receiveResult(signUpIntent, signUp.getResultCode(), signUp.getResultIntent());
        assertEquals(AppTestSupport.JANE_EMAIL, ((EditText) login.findViewById(R.id.et_emailAddress)).getText().toString());
        assertEquals(null, login.getSupportFragmentManager().findFragmentByTag("ResetPassword"));

        // "Forgotten Password?" still asks for the reset dialog, with the email
        Shadows.shadowOf(login).receiveResult(signUpIntent, UserLoginActivity.UserLoginActivityShouldShowForgottenPasswordResultCode, signUp.getResultIntent());
        // The forgotten-password result code opens the reset dialog with the email already filled
        // in.
        waitUntil(() -> login.getSupportFragmentManager().findFragmentByTag("ResetPassword") != null);
        UserResetPasswordDialog reset = (UserResetPasswordDialog) login.getSupportFragmentManager().findFragmentByTag("ResetPassword");
        assertEquals(AppTestSupport.JANE_EMAIL, ((EditText) reset.getDialog().findViewById(R.id.et_emailAddress)).getText().toString());
    }

    @Test
    public void missingFieldsAndAnUnderageBirthdayShowTheirMessagesPerField() {
        UserSignUpActivity activity = openSignUpWithVenues();
        answerCardQuestion(activity, R.id.btn_no);
        Form form = new Form(activity);
        Calendar tenYearsAgo = Calendar.getInstance();
        tenYearsAgo.add(Calendar.YEAR, -10);
        // A birthday of 1 January ten years ago is under 18, so the birthday error shows at once,
        // before any submit.
        pickDate(activity, form, tenYearsAgo.get(Calendar.YEAR), 0, 1);
        assertTrue(form.field(6).fieldError.toString().contains("18 years old"));

        // Submitting with blank fields sets each missing field's own required message and keeps
        // the birthday error.
        footer(form).findViewById(R.id.btn_signUp).performClick();
        assertEquals("First Name is a required field and cannot be blank.", form.field(1).fieldError.toString());
        assertEquals("Email Address is a required field and cannot be blank.", form.field(4).fieldError.toString());
        assertEquals("Local Bistrot is a required field and cannot be blank.", form.field(11).fieldError.toString());
        assertTrue(form.field(6).fieldError.toString().contains("18 years old"));
        // No POST to customers was recorded, so invalid data does not reach the server.
        assertFalse(server.lastHeaders.containsKey("POST customers"));
    }

    @Test
    public void postcodeLookUpErrorsAndNoAddressLeadToManualEntry() {
        UserSignUpActivity activity = openSignUpWithVenues();
        answerCardQuestion(activity, R.id.btn_no);
        Form form = new Form(activity);
        form.row(9).itemView.findViewById(R.id.btn_rightButton).performClick();
        assertTrue(form.field(9).fieldError.toString().contains("enter your postcode"));
        assertEquals("", form.field(7).fieldValue);

        form.type(9, "NOT A CODE");
        form.row(9).itemView.findViewById(R.id.btn_rightButton).performClick();
        // A value that is not shaped like a UK postcode is refused with its own message.
        assertEquals("Please enter a UK postcode", form.field(9).fieldError.toString());

        form.type(9, "ZZ9 9ZZ");
        form.row(9).itemView.findViewById(R.id.btn_rightButton).performClick();
        // A valid-looking postcode the service does not know is reported in a dialog that names
        // it.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && dialogTexts().toString().contains("ZZ9 9ZZ"));

        form.type(9, "PH2 4QR");
        form.row(9).itemView.findViewById(R.id.btn_rightButton).performClick();
        waitUntil(() -> dialogTexts().contains("I can't find my address here"));
        pick(0);
        assertEquals("", form.field(7).fieldValue);
        assertEquals("PH2 4QR", form.field(9).fieldValue);
    }

    @Test
    public void locateButtonPicksTheNearestBistrotFromTheLastKnownPosition() {
        // A locale whose decimal separator is a comma
        Locale.setDefault(Locale.FRANCE);
        // The locate flow below runs under that locale and must still find the right venue.
        UserSignUpActivity activity = openSignUpWithVenues();
        answerCardQuestion(activity, R.id.btn_no);
        Shadows.shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location harbour = new Location(LocationManager.NETWORK_PROVIDER);
        harbour.setLatitude(50.37);
        harbour.setLongitude(-4.14);
        // The last known network position near the harbour is all the locate button has to go on.
        Shadows.shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, harbour);
        Form form = new Form(activity);
        form.row(11).itemView.findViewById(R.id.btn_rightButton).performClick();
        // The nearest venue is filled in, and the bistrot list then starts with that venue.
        waitUntil(() -> "Sample Bistrot Harbourside".equals(form.field(11).fieldValue));
        form.row(11).itemView.findViewById(R.id.btn_fieldButton).performClick();
        assertEquals("Sample Bistrot Harbourside", ((Venue) ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getItem(0)).NAME);
    }

    @Test
    public void locateButtonWithNoLastPositionListensUntilTheFirstFix() {
        UserSignUpActivity activity = openSignUpWithVenues();
        answerCardQuestion(activity, R.id.btn_no);
        Shadows.shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        org.robolectric.shadows.ShadowLocationManager locations = Shadows.shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
        new Form(activity).row(11).itemView.findViewById(R.id.btn_rightButton).performClick();
        // With no last position, the app registers for updates and removes its listener after the
        // first position arrives.
        waitUntil(() -> !locations.getLocationUpdateListeners().isEmpty());
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        locations.simulateLocation(fix);
        waitUntil(() -> locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void editProfileSendsTheChangesStoresThemAndTheNewPasswordLogsIn() {
        // With no address stored, a line 1 or a town typed in is sent as entered by hand
        for (int addressField : new int[] {7, 8}) {
            // Each pass logs in again and opens a fresh edit screen, changing only the address
            // field under test.
            AppTestSupport.logInJane();
            Form address = new Form(Robolectric.buildActivity(UserEditProfileActivity.class).setup().get());
            address.type(addressField, "New Road");
            // Cleared so the wait below sees only this apply's request.
            server.lastHeaders.clear();
            footer(address).findViewById(R.id.btn_apply).performClick();
            waitUntil(() -> server.lastHeaders.containsKey("PUT customer/C1001"));
            assertEquals("true", server.lastHeaders.get("PUT customer/C1001").get("Postalmanualentry").get(0));
            waitUntil(() -> dialogTexts().contains("Account updated"));
            // Resets the dialog record so the next pass waits on its own alert.
            ShadowDialog.reset();
        }

        AppTestSupport.logInJane();
        UserEditProfileActivity edit = Robolectric.buildActivity(UserEditProfileActivity.class).setup().get();
        Form form = new Form(edit);
        // Edit hides the card question that sign-up opens on, and prefills the stored customer.
        assertEquals(View.GONE, edit.findViewById(R.id.rl_alertContainer).getVisibility());
        assertEquals("Jane", form.field(1).fieldValue);
        assertEquals(AppTestSupport.JANE_EMAIL, form.field(4).fieldValue);
        form.type(1, "Janet");
        form.type(10, "NewPass77");
        footer(form).findViewById(R.id.btn_apply).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && dialogTexts().contains("Account updated"));
        assertEquals("Janet", new Preferences(app()).getCustomer().FNAME);
        // Changing name and password without touching the address sends manual entry as false.
        assertEquals("false", server.lastHeaders.get("PUT customer/C1001").get("Postalmanualentry").get(0));
        clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
        // Closing the alert finishes the edit screen.
        assertTrue(edit.isFinishing());

        // Only the local flag is cleared; logging in again with the new password shows the change
        // reached the server.
        new Preferences(app()).setLoggedIn(false);
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_emailAddress)).setText(AppTestSupport.JANE_EMAIL);
        ((EditText) login.findViewById(R.id.et_password)).setText("NewPass77");
        login.findViewById(R.id.btn_login).performClick();
        waitUntil(() -> new Preferences(app()).isLoggedIn());
    }

    @Test
    public void logOutAfterConfirmingClearsTheCustomerAndStartRoutesToLogin() {
        AppTestSupport.logInJane();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = settings.findViewById(R.id.lv_settings);
        // Row 8 of the settings list is log out, and the dialog's negative button confirms it.
        list.performItemClick(null, 8, 8);
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(UserLoginActivity.class.getName(), nextStartedName());
        Preferences preferences = new Preferences(app());
        assertFalse(preferences.isLoggedIn());
        assertNull(preferences.getCustomer());
        // Logout clears the logged-in flag, the customer and the card info.
        assertNull(preferences.getCustomerCardInfo());
        Robolectric.buildActivity(uk.co.selbevel.lebistrotpierre.activities.StartActivity.class).setup();
        // Once the user is logged out, StartActivity routes straight to login.
        assertEquals(UserLoginActivity.class.getName(), nextStartedName());
    }

    @Test
    public void canSignUpRules() {
        Customer customer = new Customer();
        java.util.ArrayList<String> fields = new java.util.ArrayList<>();
        // An empty customer, checked with the second flag true and the third false, fails on every
        // field, reported in the order below.
        assertFalse(customer.canSignUp(app(), true, false, errors -> errors.forEach(e -> fields.add(e.FIELD))));
        assertEquals(java.util.Arrays.asList("CARD_NUMBER", "EMAIL", "FNAME", "LNAME", "MOBILE", "GENDER", "POSTCODE", "TOWN", "LINE1", "DOB", "REL", "PASSWORD", "TERMS", "PRIVACY"), fields);

        customer.CARD_NUMBER = "1000000001";
        customer.EMAIL = "a@example.com";
        customer.FNAME = "A";
        customer.LNAME = "B";
        customer.MOBILE = "07700900000";
        customer.GENDER = "Male";
        customer.POSTAL_POSTCODE = "SA1 1AA";
        customer.POSTAL_TOWN = "Sampleton";
        customer.POSTAL_LINE1 = "1 Sample Street";
        customer.DOB = "1990-01-01";
        customer.REL.add(new Relationship());
        customer.PW = "pw";
        customer.TERMS_DISCLAIMER = true;
        customer.PRIVACY_DISCLAIMER = true;
        fields.clear();
        // Fully filled, the same flags still leave one "not valid" message.
        assertFalse(customer.canSignUp(app(), true, false, errors -> errors.forEach(e -> fields.add(e.MESSAGE))));
        assertEquals(1, fields.size());
        assertTrue(fields.get(0).contains("not valid"));
        // Setting the third flag, or clearing the second, removes that message and the check
        // passes.
        assertTrue(customer.canSignUp(app(), true, true, errors -> assertTrue(errors.isEmpty())));
        assertTrue(customer.canSignUp(app(), false, false, errors -> assertTrue(errors.isEmpty())));

        Calendar seventeen = Calendar.getInstance();
        seventeen.add(Calendar.YEAR, -17);
        // A birthday 17 years ago, written in the pattern canSignUp parses, fails on DOB alone.
        customer.DOB = Util.BIRTHDAY_FORMAT.format(seventeen.getTime());
        fields.clear();
        assertFalse(customer.canSignUp(app(), false, false, errors -> errors.forEach(e -> fields.add(e.FIELD))));
        assertEquals(java.util.Collections.singletonList("DOB"), fields);
    }
}
