package uk.co.selbevel.lebistrotpierre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static uk.co.selbevel.lebistrotpierre.AppTestSupport.app;
import static uk.co.selbevel.lebistrotpierre.AppTestSupport.waitUntil;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.StandInServer;
import uk.co.selbevel.lebistrotpierre.activities.Preferences;
import uk.co.selbevel.lebistrotpierre.activities.VenueHomeActivity;
import uk.co.selbevel.lebistrotpierre.activities.user.UserSignUpActivity;
import uk.co.selbevel.lebistrotpierre.adapters.AbstractUserAccountFieldsAdapter;
import uk.co.selbevel.lebistrotpierre.model.SignUpField;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startStandIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Drives the sign-up or edit form's rows as a user would. */
    static class Form {
        final RecyclerView rv;
        final AbstractUserAccountFieldsAdapter adapter;

        Form(android.app.Activity activity) {
            rv = activity.findViewById(R.id.rv_signup);
            adapter = (AbstractUserAccountFieldsAdapter) rv.getAdapter();
        }

        int position(int fieldType) {
            for (int i = 0; i < adapter.getItemCount() - 2; i++) {
                if (adapter.getItem(i).fieldType == fieldType) {
                    return i + 1;
                }
            }
            throw new AssertionError("no field " + fieldType);
        }

        AbstractUserAccountFieldsAdapter.ItemViewHolder row(int fieldType) {
            int position = position(fieldType);
            rv.scrollToPosition(position);
            waitUntil(() -> rv.findViewHolderForAdapterPosition(position) != null);
            return (AbstractUserAccountFieldsAdapter.ItemViewHolder) rv.findViewHolderForAdapterPosition(position);
        }

        void type(int fieldType, String text) {
            EditText field = row(fieldType).et_field;
            field.requestFocus();
            field.setText(text);
            field.clearFocus();
        }

        SignUpField field(int fieldType) {
            return adapter.getItem(position(fieldType) - 1);
        }
    }

    static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return AppTestSupport.visibleTexts(dialog.getWindow().getDecorView());
    }

    /** Picks a row of the latest dialog's list, as a tap would. */
    static void pick(int row) {
        android.widget.ListView list = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    static View footer(Form form) {
        int last = form.adapter.getItemCount() - 1;
        form.rv.scrollToPosition(last);
        waitUntil(() -> form.rv.findViewHolderForAdapterPosition(last) != null);
        return form.rv.findViewHolderForAdapterPosition(last).itemView;
    }

    static void pickDate(UserSignUpActivity activity, Form form, int year, int month, int day) {
        form.row(6).itemView.findViewById(R.id.btn_fieldButton).performClick();
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("Theme Simple") != null);
        androidx.fragment.app.DialogFragment picker = (androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Theme Simple");
        waitUntil(() -> picker.getDialog() != null && picker.getDialog().isShowing());
        ((android.widget.DatePicker) picker.getDialog().findViewById(R.id.dp)).updateDate(year, month, day);
        picker.dismiss();
        waitUntil(() -> true);
    }

    private UserSignUpActivity openSignUpWithVenues() {
        Robolectric.buildActivity(uk.co.selbevel.lebistrotpierre.activities.StartActivity.class).setup();
        waitUntil(() -> new Preferences(app()).getVenues().size() > 0);
        AppTestSupport.nextStarted();
        return Robolectric.buildActivity(UserSignUpActivity.class).setup().get();
    }

    /** Fills every field but the card, choosing the first address of SA1 1AA. */
    private Form fillForm(UserSignUpActivity activity, String email, String mobile) {
        Form form = new Form(activity);
        form.type(1, "Sam");
        form.type(2, "Sample");
        form.type(3, mobile);
        form.type(4, email);
        form.row(5).itemView.findViewById(R.id.btn_fieldButton).performClick();
        pick(1);
        pickDate(activity, form, 1990, 5, 15);
        form.row(11).itemView.findViewById(R.id.btn_fieldButton).performClick();
        pick(0);
        form.type(9, "SA1 1AA");
        form.row(9).itemView.findViewById(R.id.btn_rightButton).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && dialogTexts().contains("1 Sample Street, Sampleton"));
        pick(1);
        form.type(10, "Secret99");
        footer(form).findViewById(R.id.btn_acceptTerms).performClick();
        return form;
    }

    @Test
    public void signUpWithADigitalCardReachesHomeLoggedIn() {
        UserSignUpActivity activity = openSignUpWithVenues();
        activity.findViewById(R.id.btn_no).performClick();
        Form form = fillForm(activity, "sam.sample@example.com", "07700900123");
        assertEquals("1 Sample Street", form.field(7).fieldValue);
        assertEquals("Sampleton", form.field(8).fieldValue);
        footer(form).findViewById(R.id.btn_signUp).performClick();
        waitUntil(() -> dialogTexts().contains("Thank You."));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
        waitUntil(() -> true);
        assertEquals(VenueHomeActivity.class.getName(), AppTestSupport.nextStarted().getComponent().getClassName());
        Preferences preferences = new Preferences(app());
        assertTrue(preferences.isLoggedIn());
        assertEquals(10, preferences.getCustomer().CARDS.get(0).length());
    }
}
