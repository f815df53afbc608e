/*
 * Lets a logged-in customer edit their profile on the shared sign-up form. onCreate takes the
 * customer from preferences and finishes at once if there is none. It copies the customer's values
 * into the parent's get_userDetails() map and keeps the address line and town as a cached
 * baseline. On apply, updateDetails copies non-empty form values back onto the same Customer
 * object and sends it with PUT to customer/{key}, plus a header saying whether the address differs
 * from that baseline. loadCustomer then fetches the record with GET, stores it in preferences and
 * shows a success dialog that closes the screen.
 */
package uk.co.selbevel.lebistrotpierre.activities.user;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import uk.co.selbevel.lebistrotpierre.APIConnectionAsync;
import uk.co.selbevel.lebistrotpierre.R;
import uk.co.selbevel.lebistrotpierre.Util;
import uk.co.selbevel.lebistrotpierre.adapters.UserEditFieldsAdapter;
import uk.co.selbevel.lebistrotpierre.model.Customer;
import uk.co.selbevel.lebistrotpierre.model.Relationship;
import uk.co.selbevel.lebistrotpierre.model.SignUpField;
import uk.co.selbevel.lebistrotpierre.model.responses.BaseResponse;
import uk.co.selbevel.lebistrotpierre.model.responses.CustomerResponse;

public class UserEditProfileActivity extends AbstractUserAccountActivity<UserEditFieldsAdapter> {

    /**
     * Loaded from preferences in onCreate; updateDetails changes this same object in place and
     * sends it, so the form's values overwrite its properties before the PUT.
     */
    private Customer _customerToEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_sign_up);

        // All of this user's details must be set and editable...
        setIsManualEntry(false);

        // Both the logged-in flag and a stored customer are required; if either is missing the
        // field stays null and the next check closes the screen.
        if (this.preferences.isLoggedIn() && this.preferences.getCustomer() != null) {
            _customerToEdit = this.preferences.getCustomer();
        }

        if (_customerToEdit == null) {
            // finish() does not leave onCreate, so the return is needed; without it the code below
            // would read properties of a null customer.
            finish();
            return;
        }

        // Set our cached address details
        getCachedAddressDetails().put(SignUpField.FIELD_TYPE_ADDRESS_LINE_1, _customerToEdit.POSTAL_LINE1);
        // These cached values are the baseline that updateDetails compares the submitted address
        // line and town against when it decides the postalManualEntry header.
        getCachedAddressDetails().put(SignUpField.FIELD_TYPE_ADDRESS_TOWN, _customerToEdit.POSTAL_TOWN);

        setIsManualEntry(false);

        // Determine fields to display...
        List<Integer> fieldsToDisplay = Arrays.asList(SignUpField.FIELD_TYPE_FIRSTNAME, SignUpField.FIELD_TYPE_LASTNAME,
                SignUpField.FIELD_TYPE_MOBILENUMBER, SignUpField.FIELD_TYPE_EMAILADDRESS, SignUpField.FIELD_TYPE_POSTCODE,
                SignUpField.FIELD_TYPE_ADDRESS_LINE_1, SignUpField.FIELD_TYPE_ADDRESS_TOWN, SignUpField.FIELD_TYPE_PASSWORD);

        // Each listed field type is prefilled from the matching Customer property. The whole list,
        // in this order, is then handed to setupUI.
        for (int i : fieldsToDisplay) {
            switch (i) {
                case SignUpField.FIELD_TYPE_FIRSTNAME: get_userDetails().put(SignUpField.FIELD_TYPE_FIRSTNAME, _customerToEdit.FNAME);
                    break;
                case SignUpField.FIELD_TYPE_LASTNAME: get_userDetails().put(SignUpField.FIELD_TYPE_LASTNAME, _customerToEdit.LNAME);
                    break;
                case SignUpField.FIELD_TYPE_MOBILENUMBER: get_userDetails().put(SignUpField.FIELD_TYPE_MOBILENUMBER, _customerToEdit.MOBILE);
                    break;
                case SignUpField.FIELD_TYPE_EMAILADDRESS: get_userDetails().put(SignUpField.FIELD_TYPE_EMAILADDRESS, _customerToEdit.EMAIL);
                    break;
                case SignUpField.FIELD_TYPE_POSTCODE: get_userDetails().put(SignUpField.FIELD_TYPE_POSTCODE, _customerToEdit.POSTAL_POSTCODE);
                    break;
                case SignUpField.FIELD_TYPE_ADDRESS_LINE_1: get_userDetails().put(SignUpField.FIELD_TYPE_ADDRESS_LINE_1, _customerToEdit.POSTAL_LINE1);
                    break;
                case SignUpField.FIELD_TYPE_ADDRESS_TOWN: get_userDetails().put(SignUpField.FIELD_TYPE_ADDRESS_TOWN, _customerToEdit.POSTAL_TOWN);
                    break;
                case SignUpField.FIELD_TYPE_PASSWORD: get_userDetails().put(SignUpField.FIELD_TYPE_PASSWORD, _customerToEdit.PASSWORD);
                    break;
            }
        }

        setupUI(fieldsToDisplay, new UserEditFieldsAdapter(this));

        // Hide Address Button
        View rl_alertContainer = findViewById(R.id.rl_alertContainer);
        // Null-checked because the layout is the one shared with sign-up. When the alert container
        // is found, it is hidden on this screen.
        if (rl_alertContainer != null)
            rl_alertContainer.setVisibility(View.GONE);
    }

    /**
     * The apply button is handled here by sending the customer that was loaded in onCreate.
     */
    @Override
    protected void applyButtonClicked() {
        // Update the customer's details...
        updateDetails(_customerToEdit);
    }

    /*****************************************************************************************************************/
    /** C U S T O M E R   M A N A G E M E N T **/
    /*****************************************************************************************************************/

    private void updateDetails(final Customer customer) {
        // Set values from form fields.
        String fname = get_userDetails().get(SignUpField.FIELD_TYPE_FIRSTNAME);
        // A missing or empty form value leaves the existing property untouched, so clearing a
        // field in the form does not blank it on the account.
        if (fname != null && !fname.isEmpty())
            customer.FNAME = fname;

        String lname = get_userDetails().get(SignUpField.FIELD_TYPE_LASTNAME);
        if (lname != null && !lname.isEmpty())
            customer.LNAME = lname;

        String mobile = get_userDetails().get(SignUpField.FIELD_TYPE_MOBILENUMBER);
        if (mobile != null && !mobile.isEmpty())
            customer.MOBILE = mobile;

        String email = get_userDetails().get(SignUpField.FIELD_TYPE_EMAILADDRESS);
        // The e-mail address also serves as the username, so both are replaced together.
        if (email != null && !email.isEmpty()) {
            customer.EMAIL = email;
            customer.USERNAME = email;
        }

        // Set the relationship to the selected Venue.
        if (get_selectedVenue() != null && get_selectedVenue().REF != null) {
            Relationship venueRel = new Relationship();
            venueRel.TYPE = "venue";
            venueRel.REF = get_selectedVenue().REF;
            ArrayList<Relationship> rels = new ArrayList<>();
            rels.add(venueRel);
            customer.REL = rels;
        }

        // Address Information - We special case these here as we need to check if they've been manually entered.
        String add1 = get_userDetails().get(SignUpField.FIELD_TYPE_ADDRESS_LINE_1);
        boolean isPostalManualEntry = false;
        if (add1 != null && !add1.isEmpty()) {
            customer.POSTAL_LINE1 = add1;

            // Check if this entry is different from the cached entry
            if (getCachedAddressDetails().containsKey(SignUpField.FIELD_TYPE_ADDRESS_LINE_1)) {
                isPostalManualEntry = !add1.equals(getCachedAddressDetails().get(SignUpField.FIELD_TYPE_ADDRESS_LINE_1));
            } else {
                // Not Cached? Assume manual.
                isPostalManualEntry = true;
            }
        }

        String town = get_userDetails().get(SignUpField.FIELD_TYPE_ADDRESS_TOWN);
        if (town != null && !town.isEmpty()) {
            customer.POSTAL_TOWN = town;

            // Check if this entry is different from the cached entry
            if (!isPostalManualEntry) {
                if (getCachedAddressDetails().containsKey(SignUpField.FIELD_TYPE_ADDRESS_TOWN)) {
                    isPostalManualEntry = !town.equals(getCachedAddressDetails().get(SignUpField.FIELD_TYPE_ADDRESS_TOWN));
                } else {
                    // Not Cached? Assume manual.
                    isPostalManualEntry = true;
                }
            }
        }

        // Set our custom header to specify if the address has been entered manually.
        HashMap<String, String> headers = new HashMap<>();
        // The flag travels as the string "true" or "false" in a request header, not in the
        // customer body.
        headers.put("postalManualEntry", isPostalManualEntry ? "true" : "false");

        Log.i("TXD/API", "Manual Entry? :- " + (isPostalManualEntry ? "true" : "false"));

        String postcode = get_userDetails().get(SignUpField.FIELD_TYPE_POSTCODE);
        // Only the postcode is trimmed; the other fields are stored exactly as typed.
        if (postcode != null && !postcode.isEmpty())
            customer.POSTAL_POSTCODE = postcode.trim();

        // Password Information
        String password = get_userDetails().get(SignUpField.FIELD_TYPE_PASSWORD);
        if (password != null && !password.isEmpty()) {
            try {
                // The stored password becomes Util.sha1 of the form value. If hashing throws, the
                // trace is printed, PASSWORD keeps its previous value and the update still goes
                // ahead.
                customer.PASSWORD = Util.sha1(password);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Only update if we have a Customer Key.
        if (customer.KEYS.size() > 0) {
            // The first key forms the path, e.g. KEYS ["abc"] gives "customer/abc".
            String customerKey = customer.KEYS.get(0);
            if (isNetworkAvailable()) {
                APIConnectionAsync api = new APIConnectionAsync(String.format("customer/%s", customerKey), "PUT", customer, headers, new APIConnectionAsync.OnResponseCompletionListener() {
                    @Override
                    public void onResponseCompletion(BaseResponse baseResponse) {
                        // On a null response none of these branches runs, so this callback does
                        // not call showProgress(false).
                        if (baseResponse != null) {
                            try {
                                if (baseResponse.CODE == 200) {
                                    if (baseResponse instanceof CustomerResponse) {
                                        CustomerResponse response = (CustomerResponse)baseResponse;
                                        Log.d("TXD/API", String.format("Customer updated: %s", response.KEY));
                                        // The progress indicator stays on here; loadCustomer's
                                        // callback turns it off after the GET finishes.
                                        loadCustomer(customer);
                                    }
                                } else {
                                    alert("Sorry", "We've had a problem updating your account.\n\n" + baseResponse.DETAIL);
                                    showProgress(false);
                                }

                            } catch (Exception ex) {
                                ex.printStackTrace();
                                showProgress(false);
                            }
                        }
                    }
                });
                api.execute();
                showProgress(true);
            } else {
                showNoInternetAlert();
            }

        }
    }

    /**
     * Uses the same key as updateDetails to GET the full record. The stored customer in
     * preferences is replaced only when the response carries INFO.
     */
    private void loadCustomer(Customer customer) {
        // Fetch the full customer record for this user.
        if (customer.KEYS.size() > 0) {
            String key = customer.KEYS.get(0);
            if (isNetworkAvailable()) {
                APIConnectionAsync api = new APIConnectionAsync(String.format("customer/%s", key), "GET", new APIConnectionAsync.OnResponseCompletionListener() {
                    @Override
                    public void onResponseCompletion(BaseResponse baseResponse) {
                        try {
                            if (baseResponse != null) {
                                if (baseResponse.CODE == 200) {
                                    if (baseResponse instanceof CustomerResponse) {
                                        CustomerResponse response = (CustomerResponse)baseResponse;
                                        // If INFO is null nothing is saved and no dialog appears;
                                        // progress is still hidden below and the screen stays
                                        // open.
                                        if (response.INFO != null) {
                                            preferences.setCustomer(response.INFO);

                                            // Show an AlertDialog with our success message...
                                            new AlertDialog.Builder(UserEditProfileActivity.this, R.style.AppCompatAlertDialogStyle)
                                                    .setTitle("Account updated")
                                                    .setMessage("Your Club Bistrot Pierre account has been successfully updated.")
                                                    .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int i) {
                                                            // finish() comes first and overridePendingTransition
                                                            // follows, so the closing screen uses the stay /
                                                            // slide-to-right animation pair.
                                                            UserEditProfileActivity.this.finish();
                                                            // Perform Animations.
                                                            UserEditProfileActivity.this.overridePendingTransition(R.anim.stay, R.anim.slide_from_center_to_right);
                                                        }
                                                    })
                                                    .show();
                                        }
                                    }
                                }
                            }

                            // Reached for null, non-200 and successful responses alike. If an
                            // exception is thrown earlier in the block, this line is skipped.
                            showProgress(false);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                api.execute();
            } else {
                showNoInternetAlert();
                // The progress indicator was turned on by updateDetails after the PUT, so it is
                // turned off here when there is no network for the GET.
                showProgress(false);
            }
        }
    }

}
