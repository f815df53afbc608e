/*
 * Customer record used for sign-up, with validation of the sign-up form. canSignUp runs every
 * check in a fixed order and collects one ValidationError per failed check. It hands the whole
 * list to the listener it is given and returns true only when that list stayed empty. CARD_NUMBER,
 * PW and the three disclaimer flags lack @Expose, so a Gson instance set to require that
 * annotation leaves them out.
 */
package uk.co.selbevel.lebistrotpierre.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.google.gson.annotations.Expose;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import uk.co.selbevel.lebistrotpierre.R;

public class Customer extends SCVObject {
    public String CARD_NUMBER;

    @Expose
    public String DOB;
    @Expose
    public String EMAIL;
    @Expose
    public String FNAME;
    @Expose
    public String GENDER;
    @Expose
    public String LNAME;
    /**
     * Password entered at sign-up; canSignUp checks this field, not PASSWORD.
     */
    public String PW;
    @Expose
    public String PASSWORD;

    @Expose
    public String POSTAL_LINE1;
    @Expose
    public String POSTAL_LINE2;
    @Expose
    public String POSTAL_LINE3;
    @Expose
    public String POSTAL_TOWN;
    @Expose
    public String POSTAL_COUNTY;
    @Expose
    public String POSTAL_POSTCODE;
    @Expose
    public String MOBILE;
    @Expose
    public String TITLE;
    @Expose
    public String USERNAME;
    /**
     * These lists start empty rather than null, so canSignUp can call REL.size() on a new Customer
     * without a null check.
     */
    @Expose
    public ArrayList<String> KEYS = new ArrayList<>();
    @Expose
    public ArrayList<Relationship> REL = new ArrayList<>();
    @Expose
    public ArrayList<String> CARDS = new ArrayList<>();

    /**
     * canSignUp reads TERMS_DISCLAIMER and PRIVACY_DISCLAIMER, and both must be true to pass.
     */
    public Boolean AGE_DISCLAIMER = false;
    public Boolean TERMS_DISCLAIMER = false;
    public Boolean PRIVACY_DISCLAIMER = false;

    // SIGN-UP
    @Expose
    public boolean EMAIL_OPTOUT = true;
    /**
     * Like EMAIL_OPTOUT above, every opt-out flag and CONSENT_PROFILING start at true, and they
     * keep that value until the form sets them.
     */
    @Expose
    public boolean POSTAL_OPTOUT = true;
    @Expose
    public boolean MOBILE_OPTOUT = true;
    @Expose
    public boolean PHONE_OPTOUT = true;
    @Expose
    public boolean CONSENT_PROFILING = true;
    @Expose
    public String CONSENT_CHANNEL = "App - Android";

    @Expose
    public String SOURCE = "App - Android";


    public Customer() {

    }

    /**
     * Joins the first and last names with a space. A missing first name leaves a leading space,
     * and with neither name the result is an empty string.
     */
    public String getName() {
        String result = "";
        if(FNAME != null) {
            result += FNAME;
        }
        if(LNAME != null) {
            result += " " + LNAME;
        }
        return result;
    }

    /**
     * No check stops the others, so the listener gets all problems in one list, and it gets the
     * list even when it is empty. Every error uses code 404 and a key for its input, and some keys
     * (POSTCODE, TOWN, LINE1, PASSWORD) differ from the field names.
     */
    public Boolean canSignUp(Context context, boolean linkCard, boolean validCard, OnValidationErrorListener listener) {
        this._onValidationErrorListener = listener;
        Boolean result = true;

        ArrayList<ValidationError> errors = new ArrayList<>();

        // Card checks run only when linking a card; validCard comes from the caller, and an empty
        // number is reported as blank rather than as invalid.
        if(linkCard) {
            if (TextUtils.isEmpty(CARD_NUMBER)) {
                errors.add(new ValidationError(404, "Sample Rewards Card Number is a required field and cannot be blank.", "CARD_NUMBER"));

                result = false;
            } else {
                if(!validCard) {
                    errors.add(new ValidationError(404, "Your Mon Card Number is not valid, please re-enter.", "CARD_NUMBER"));

                    result = false;
                }
            }
        }
        // An empty address gets the blank message and a non-empty one that fails the pattern gets
        // the not-valid message, never both.
        if (TextUtils.isEmpty(EMAIL) || !Patterns.EMAIL_ADDRESS.matcher(EMAIL).matches()) {
            if (TextUtils.isEmpty(EMAIL)) {
                errors.add(new ValidationError(404, "Email Address is a required field and cannot be blank.", "EMAIL"));
            } else {
                errors.add(new ValidationError(404, "Email Address is not valid.", "EMAIL"));
            }
            result = false;
        }

        if (TextUtils.isEmpty(FNAME)) {
            errors.add(new ValidationError(404, "First Name is a required field and cannot be blank.", "FNAME"));

            result = false;
        }
        if (TextUtils.isEmpty(LNAME)) {
            errors.add(new ValidationError(404, "Last Name is a required field and cannot be blank.", "LNAME"));

            result = false;
        }
        if (TextUtils.isEmpty(MOBILE)) {
            errors.add(new ValidationError(404, "Mobile Number is a required field and cannot be blank.", "MOBILE"));

            result = false;
        }
        if (TextUtils.isEmpty(GENDER)) {
            errors.add(new ValidationError(404, "Gender is a required field and cannot be blank.", "GENDER"));

            result = false;
        }
        if (TextUtils.isEmpty(POSTAL_POSTCODE)) {
            // Only this message comes from a string resource, which is why a Context is passed in.
            errors.add(new ValidationError(404, context.getString(R.string.string_empty_postcode), "POSTCODE"));

            result = false;
        }

        if (TextUtils.isEmpty(POSTAL_TOWN)) {
            errors.add(new ValidationError(404, "Town is a required field and cannot be blank.", "TOWN"));

            result = false;
        }
        if (TextUtils.isEmpty(POSTAL_LINE1)) {
            errors.add(new ValidationError(404, "Address is a required field and cannot be blank.", "LINE1"));

            result = false;
        }
        if (TextUtils.isEmpty(DOB)) {
            errors.add(new ValidationError(404, "Date of Birth is a required field and cannot be blank.", "DOB"));

            result = false;
        } else {
            // The cutoff is the current moment minus 18 years, time of day included. The parsed
            // birth date falls at midnight, so someone whose 18th birthday is today is before the
            // cutoff and passes, while a birth date one day later is after it and fails.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, -18);
            Date dob18YearsAgo = calendar.getTime();
            String inputPattern = "yyyy-MM-dd";
            SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.UK);
            Date date = null;

            try {
                // A DOB that does not parse as yyyy-MM-dd is only logged; date stays null and the
                // age check is skipped.
                date = inputFormat.parse(this.DOB);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if(date != null) {
                if (date.after(dob18YearsAgo)) {
                    errors.add(new ValidationError(404, "Unfortunately, you must be 18 years old or older to join Sample Rewards.", "DOB"));

                    result = false;
                }
            }
        }

        // At least one relationship entry must be present.
        if (REL.size() == 0) {
            errors.add(new ValidationError(404, "Local Bistrot is a required field and cannot be blank.", "REL"));

            result = false;
        }

        if (TextUtils.isEmpty(PW)) {
            errors.add(new ValidationError(404, "Password is a required field and cannot be blank.", "PASSWORD"));

            result = false;
        }

        if(!TERMS_DISCLAIMER) {
            errors.add(new ValidationError(404, "You must agree to the Terms & Conditions.", "TERMS"));

            result = false;
        }
        if(!PRIVACY_DISCLAIMER) {
            errors.add(new ValidationError(404, "You must agree to the Privacy Policy.", "PRIVACY"));

            result = false;
        }

        // The listener is stored and then called before returning, so the caller must pass a
        // non-null one.
        this._onValidationErrorListener.onValidationError(errors);

        Log.d("TXD/API", "canSignUp: " + errors.size());

        return result;
    }

    private SCVObject _object;


    private OnValidationErrorListener _onValidationErrorListener;

    public interface OnValidationErrorListener {
        void onValidationError(ArrayList<ValidationError> validationErrors);
    }

}
