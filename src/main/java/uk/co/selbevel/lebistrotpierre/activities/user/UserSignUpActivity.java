/*
 * Runs the customer sign-up screen. Field values collected by the base class are copied into one
 * Customer, which is validated and posted to "customers". On success, a loyalty card is posted to
 * "customer/<key>/loyalty", the customer is saved to preferences, and VenueHomeActivity opens. A
 * 409 reply instead offers to send the email back to the calling login screen. A QR scan result
 * fills the card-number field, and the nested date picker fragment reports the chosen date through
 * updateDOB, which applies the minimum-age check.
 */
package uk.co.selbevel.lebistrotpierre.activities.user;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import uk.co.selbevel.lebistrotpierre.APIConnectionAsync;
import uk.co.selbevel.lebistrotpierre.FontCacheHelper;
import uk.co.selbevel.lebistrotpierre.HTMLHelper;
import uk.co.selbevel.lebistrotpierre.R;
import uk.co.selbevel.lebistrotpierre.Util;
import uk.co.selbevel.lebistrotpierre.activities.Preferences;
import uk.co.selbevel.lebistrotpierre.activities.VenueHomeActivity;
import uk.co.selbevel.lebistrotpierre.adapters.UserSignUpFieldsAdapter;
import uk.co.selbevel.lebistrotpierre.model.Customer;
import uk.co.selbevel.lebistrotpierre.model.LoyaltyCard;
import uk.co.selbevel.lebistrotpierre.model.Relationship;
import uk.co.selbevel.lebistrotpierre.model.SignUpField;
import uk.co.selbevel.lebistrotpierre.model.ValidationError;
import uk.co.selbevel.lebistrotpierre.model.responses.BaseResponse;
import uk.co.selbevel.lebistrotpierre.model.responses.CustomerAssignCardResponse;
import uk.co.selbevel.lebistrotpierre.model.responses.CustomerResponse;

public class UserSignUpActivity extends AbstractUserAccountActivity<UserSignUpFieldsAdapter> {
	/**
	 * One Customer is reused across every press of apply. Most fields are only overwritten when
	 * the matching detail is non-null, so a value set on an earlier attempt stays in place when
	 * that detail is later absent.
	 */
	private Customer _customerToCreate = new Customer();
    /**
     * Holds the birth date in the display format; it is written together with the stored format in
     * updateUserDateOfBirth.
     */
    private String _userDisplayDateOfBirth;
    /**
     * Copied from the employee-reference field on apply and sent as CustomInput1 on the loyalty
     * card request.
     */
    private String _employeeReference;
	/**
	 * These three checkbox flags are set only by their click callbacks. Terms goes straight into
	 * TERMS_DISCLAIMER, while SMS and email consent are inverted into the opt-out flags.
	 */
	private boolean _hasAgreedTerms = false;
	private boolean _hasConsentSMS = false;
	private boolean _hasConsentEmail = false;
	/**
	 * These alert views are looked up only when the layout contains the container; otherwise they
	 * stay null and animateAlertSlideDown does nothing.
	 */
	private RelativeLayout rl_alertContainer;
	private LinearLayout ll_alert;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_sign_up);

		preferences = new Preferences(this);
		// Starts with the altered field list; showAddressAndSignUpButton later switches to the
		// default list.
		setupUI(DEFAULT_SIGN_UP_FIELD_IDS_LIST_ALTERED, new UserSignUpFieldsAdapter(this));
		setIsManualEntry(false);
		Map<Integer, Boolean> fieldsVisible = getSignUpFieldsAdapter().getFieldsVisible();
		// hide the address line 1 and town fields
		fieldsVisible.put(SignUpField.FIELD_TYPE_ADDRESS_LINE_1, false);
		fieldsVisible.put(SignUpField.FIELD_TYPE_ADDRESS_TOWN, false);

        // The whole card-question alert setup, including both buttons and their fonts, is skipped
        // when this layout has no alert container.
        if ((rl_alertContainer = (RelativeLayout) findViewById(R.id.rl_alertContainer)) != null) {
          ll_alert = (LinearLayout) findViewById(R.id.ll_alert);

          final TextView tv_alertTitle = (TextView) findViewById(R.id.tv_alertTitle);
          if (tv_alertTitle != null) {
              tv_alertTitle.setTypeface(FontCacheHelper.getFont(getAssets(), "Folio_Light.ttf"));
          }

          final Typeface font = FontCacheHelper.getFont(getAssets(), "VoltaireSerif-Regular.otf");

          Button btn_yes = (Button) findViewById(R.id.btn_yes);
          if (btn_yes != null) {
              btn_yes.setTypeface(font);
              btn_yes.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      // The card flag is set before the field list is rebuilt, so the new list is
                      // built with the answer already in place, and then the alert fades out.
                      setUserHasPhysicalCard(true);
                      getSignUpFieldsAdapter().setSignUpFields(getSignUpFields(getSignUpFieldIds()));
                      animateAlertSlideDown();
                  }
              });
          }

          Button btn_no = (Button) findViewById(R.id.btn_no);
          if (btn_no != null) {
              btn_no.setTypeface(font);
              btn_no.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      setUserHasPhysicalCard(false);
                      getSignUpFieldsAdapter().setSignUpFields(getSignUpFields(getSignUpFieldIds()));
                      animateAlertSlideDown();
                  }
              });
          }
      }
	}

    /**
     * Handles a ZXing scan result. Only a QR code with non-empty contents is used: it is stored as
     * the loyalty card detail, pushed into the card-number row, its old error is cleared, and the
     * number is then checked.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null && scanResult.getContents() != null) {
            // The format name is compared case-insensitively, and any other barcode format is
            // ignored.
            if (scanResult.getFormatName().equalsIgnoreCase("QR_CODE")) {
                String customerCardNumber = scanResult.getContents();
                if (!TextUtils.isEmpty(customerCardNumber)) {
                    get_userDetails().put(SignUpField.FIELD_TYPE_LOYALTYCARD, customerCardNumber);

                    // The adapter item at the card-number position is changed in place, so the row
                    // shows the scanned value after notifyDataSetChanged without a full rebuild.
                    SignUpField customerCardNumberSignUpField = getSignUpFieldsAdapter().getItem(getCardNumberFieldPosition());
                    customerCardNumberSignUpField.fieldValue = get_userDetails().get(SignUpField.FIELD_TYPE_LOYALTYCARD);
                    customerCardNumberSignUpField.fieldError = null;
                    get_userError().remove(SignUpField.FIELD_TYPE_LOYALTYCARD);
                    getSignUpFieldsAdapter().notifyDataSetChanged();
                    // The check runs last, after the row has been refreshed and its previous error
                    // removed.
                    isCardNumberValid(customerCardNumber, getCardNumberFieldPosition());
                }
            }
        }
    }

	@Override
	protected void termsButtonClicked(boolean isChecked) {
		_hasAgreedTerms = isChecked;
	}

	@Override
	protected void smsButtonClicked(boolean isChecked) {
		_hasConsentSMS = isChecked;
	}

	@Override
	protected void emailConsentButtonClicked(boolean isChecked) {
		_hasConsentEmail = isChecked;
	}

	@Override
	protected void applyButtonClicked() {
		boolean manualEntry = false;

		// The card number is copied only when the user answered yes to having a physical card;
		// otherwise CARD_NUMBER is left as it was.
		if (getUserHasPhysicalCard()) {
			_customerToCreate.CARD_NUMBER = get_userDetails().get(SignUpField.FIELD_TYPE_LOYALTYCARD);
		}

		String forenames = get_userDetails().get(SignUpField.FIELD_TYPE_FIRSTNAME);
		if(forenames != null) {
			_customerToCreate.FNAME = forenames;
		}

		String surname = get_userDetails().get(SignUpField.FIELD_TYPE_LASTNAME);
		if(surname != null) {
			_customerToCreate.LNAME = surname;
		}

		String gender = get_userDetails().get(SignUpField.FIELD_TYPE_GENDER);
		if(gender != null) {
			_customerToCreate.GENDER = gender;
		}

		String mobileNumber = get_userDetails().get(SignUpField.FIELD_TYPE_MOBILENUMBER);
		if(mobileNumber != null) {
			_customerToCreate.MOBILE = mobileNumber;
		}

		String emailAddress = get_userDetails().get(SignUpField.FIELD_TYPE_EMAILADDRESS);
		if(emailAddress != null) {
			_customerToCreate.EMAIL = emailAddress;
			// The email address also serves as the username.
			_customerToCreate.USERNAME = emailAddress;
		}
		
		String dateOfBirth = get_userDetails().get(SignUpField.FIELD_TYPE_DATEOFBIRTH);
		if(dateOfBirth != null) {
			_customerToCreate.DOB = dateOfBirth;
		}

		// A venue relationship is added only when a venue with a REF is selected. Its opt-outs are
		// the inverse of consent, so a ticked email box gives EMAIL_OPTOUT false.
		if(get_selectedVenue() != null && get_selectedVenue().REF != null) {
			Relationship r = new Relationship();
			r.TYPE = "venue";
			r.REF = get_selectedVenue().REF;
			r.EMAIL_OPTOUT = !_hasConsentEmail;
			r.MOBILE_OPTOUT = !_hasConsentSMS;
			
			ArrayList<Relationship> rel = new ArrayList<Relationship>();
			rel.add(r);
			_customerToCreate.REL = rel;
		}
		
		// the address counts as manually entered when it differs from the cached lookup
		String addressLine1 = get_userDetails().get(SignUpField.FIELD_TYPE_ADDRESS_LINE_1);
		if(addressLine1 != null) {
			_customerToCreate.POSTAL_LINE1 = addressLine1;
			if(getCachedAddressDetails().containsKey(SignUpField.FIELD_TYPE_ADDRESS_LINE_1)) {
				manualEntry = !getCachedAddressDetails().get(SignUpField.FIELD_TYPE_ADDRESS_LINE_1).equals(addressLine1);
			} else {
				manualEntry = true;
			}
		}

		String addressLine2 = get_userDetails().get(SignUpField.FIELD_TYPE_ADDRESS_TOWN);
		if(addressLine2 != null) {
			_customerToCreate.POSTAL_TOWN = addressLine2;
			if(!manualEntry) {
				if(getCachedAddressDetails().containsKey(SignUpField.FIELD_TYPE_ADDRESS_TOWN)) {
					manualEntry = !getCachedAddressDetails().get(SignUpField.FIELD_TYPE_ADDRESS_TOWN).equals(addressLine2);
				} else {
					manualEntry = true;
				}
			}
		}

		String postCode = get_userDetails().get(SignUpField.FIELD_TYPE_POSTCODE);
		if(postCode != null) {
			// Only the postcode is trimmed; the other fields are stored as typed.
			_customerToCreate.POSTAL_POSTCODE = postCode.trim();
		}

		// PW is always overwritten, even with null. PASSWORD is changed only when PW is non-empty,
		// so an empty PW leaves any earlier PASSWORD in place.
		_customerToCreate.PW = get_userDetails().get(SignUpField.FIELD_TYPE_PASSWORD);
		
		if(_customerToCreate.PW != null && _customerToCreate.PW.length() > 0) {
			try {
				_customerToCreate.PASSWORD = Util.sha1(_customerToCreate.PW);
			} catch (Exception e) {
				_customerToCreate.PASSWORD = null;
			}
		}

        String employeeRef = get_userDetails().get(SignUpField.FIELD_TYPE_EMPLOYEEREF);
        if(employeeRef != null) 
        {
            _employeeReference = employeeRef;
        }
		
		HashMap<String, String> params = new HashMap<String, String>();
		// Passed with the customer to the create request as the string "true" or "false".
		params.put("postalManualEntry", manualEntry ? "true" : "false");
		
		Log.i("TXD/API", "Manual Entry? :- " + (manualEntry ? "true" : "false"));
		
		// The age, privacy and profiling flags are always true, and phone and postal always opt
		// out. Only email and mobile opt-outs follow the user's choices.
		_customerToCreate.AGE_DISCLAIMER = true;
		_customerToCreate.TERMS_DISCLAIMER = _hasAgreedTerms;
		_customerToCreate.PRIVACY_DISCLAIMER = true;
		_customerToCreate.CONSENT_PROFILING = true;
		_customerToCreate.PHONE_OPTOUT = true;
		_customerToCreate.POSTAL_OPTOUT = true;
		_customerToCreate.EMAIL_OPTOUT = !_hasConsentEmail;
		_customerToCreate.MOBILE_OPTOUT = !_hasConsentSMS;

		// canSignUp receives the physical-card answer and the card validity; any errors it finds
		// are handed to onValidationErrors, and no request is built in that case.
		if (_customerToCreate.canSignUp(this, getUserHasPhysicalCard(), getCardNumberValid(), new Customer.OnValidationErrorListener() {
			@Override
			public void onValidationError(ArrayList<ValidationError> validationErrorArrayList) {
				onValidationErrors(validationErrorArrayList);
			}
		})) {
			// How the reply is handled: a null reply shows a connection alert. A 200 or 201 reply
			// with a non-empty KEY moves on to card assignment, while one without a KEY only hides
			// progress. A 409 reply opens the account-exists dialog, and any other code shows its
			// DETAIL.
			APIConnectionAsync createCustomerAsync = new APIConnectionAsync("customers", "POST", _customerToCreate, params, new APIConnectionAsync.OnResponseCompletionListener() {
				@Override
				public void onResponseCompletion(BaseResponse response) {
                    try {
                        if (response != null) {
                            showProgress(false);
                            // A reply of another type fails this cast and lands in the catch
                            // below, which hides progress.
                            CustomerResponse createCustomerResponse = (CustomerResponse) response;
                            if (createCustomerResponse.CODE == 200 || createCustomerResponse.CODE == 201) {
                                // created customer
                                if (createCustomerResponse.KEY != null && createCustomerResponse.KEY.length() > 0) {
                                    // KEYS is cleared first so that assignLoyaltyCard, which reads
                                    // KEYS.get(0), uses the key just returned.
                                    _customerToCreate.KEYS.clear();
                                    _customerToCreate.KEYS.add(createCustomerResponse.KEY);
                                    assignLoyaltyCard(_customerToCreate, _employeeReference);
                                }
                            } else if (createCustomerResponse.CODE == 409) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(UserSignUpActivity.this);
                                builder.setTitle("Sorry");
                                builder.setMessage("It looks like this email or phone number already exists, please perform a password reset.");

                                LayoutInflater factory = LayoutInflater.from(UserSignUpActivity.this);
                                final View dialogView = factory.inflate(R.layout.dialog_alert_accountexists, null, false);
                                builder.setView(dialogView);
                                builder.setCancelable(true);

                                showProgress(false);

                                final AlertDialog dialog = builder.create();
                                Button btn_login = (Button) dialogView.findViewById(R.id.btn_login);
                                if (btn_login != null) {
                                    btn_login.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Returns the entered email to the caller with a
                                            // result code telling it to prefill the login form,
                                            // then closes this screen.
                                            dialog.dismiss();
                                            Intent intent = new Intent();
                                            intent.putExtra(UserLoginActivity.UserLoginActivityEmailAddressKey, _customerToCreate.EMAIL);
                                            setResult(UserLoginActivity.UserLoginActivityShouldPopulateEmailAddressResultCode, intent);
                                            finish();
                                        }
                                    });
                                }
                                Button btn_forgotPassword = (Button) dialogView.findViewById(R.id.btn_forgotPassword);
                                if (btn_forgotPassword != null) {
                                    btn_forgotPassword.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Same as login, but the result code asks the caller
                                            // to show the forgotten-password flow.
                                            dialog.dismiss();
                                            Intent intent = new Intent();
                                            intent.putExtra(UserLoginActivity.UserLoginActivityEmailAddressKey, _customerToCreate.EMAIL);
                                            setResult(UserLoginActivity.UserLoginActivityShouldShowForgottenPasswordResultCode, intent);
                                            finish();
                                        }
                                    });
                                }
                                Button btn_Cancel = (Button) dialogView.findViewById(R.id.btn_cancel);
                                if (btn_Cancel != null) {
                                    btn_Cancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                                }
                                dialog.show();
                            } else {
                                // error
                                alert("Sorry", "We've had a problem creating your account. Please try again.\n" + createCustomerResponse.DETAIL);
                            }
                        } else {
                            alert("Unknown Error", "Please check your internet connection.");
                        }
                    } catch(Exception e) {
                        showProgress(false);
                        e.printStackTrace();
                    }
				}
			});

			// Progress is shown after the request starts; each branch of the callback hides it
			// again.
			createCustomerAsync.execute();
			setLoginStatusMessage("Loading...");
			showProgress(true);
		}
	}

	/**
	 * Closes without calling super and plays a slide-to-right exit animation.
	 */
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.stay, R.anim.slide_from_center_to_right);
	}

	/**
	 * Stores the picked date, then compares it with the moment eighteen years before now. A date
	 * later than that moment gets an age error, and the field list is rebuilt so the row shows the
	 * new value or error.
	 */
	public void updateDOB(Calendar calendar) {
		int minimumAge = 18;
		
		Calendar eighteenYearOld = Calendar.getInstance();
		eighteenYearOld.add(Calendar.YEAR, -minimumAge);
		Date eighteenBirthday = eighteenYearOld.getTime();

		// This call clears any old date error before the age check, so an error from a previous
		// pick does not survive a valid new pick.
		updateUserDateOfBirth(calendar);
		// The picked calendar is created in onDateSet slightly before this cutoff, with the
		// current time of day. So someone whose eighteenth birthday is today is not after the
		// cutoff and passes, while a birth date one day later fails.
		if(calendar.getTime().after(eighteenBirthday)) {
            get_userError().put(SignUpField.FIELD_TYPE_DATEOFBIRTH, HTMLHelper.fromHTML("Unfortunately, you must be "+ minimumAge +" years old or older to join Club Bistrot Pierre."));
		}

        getSignUpFieldsAdapter().setSignUpFields(getSignUpFields(getSignUpFieldIds()));
	}

    /**
     * Builds a LoyaltyCard with the physical card number, digitalCard 0 and the employee reference
     * when present. It posts the card only when the customer has a key. On success a dialog that
     * cannot be cancelled asks the user to confirm before the customer is saved and the venue home
     * opens.
     */
    private void assignLoyaltyCard(final Customer customer, String employeeReference) {
        final LoyaltyCard loyaltyCard = new LoyaltyCard();
        if (customer.CARD_NUMBER != null && customer.CARD_NUMBER.length() > 0) {
            loyaltyCard.card = customer.CARD_NUMBER;
            loyaltyCard.digitalCard = 0;
        }

        if (employeeReference != null && employeeReference.length() > 0) {
            loyaltyCard.CustomInput1 = employeeReference;
        }

        String customerKey = null;
        if (customer.KEYS != null && customer.KEYS.size() > 0) {
            customerKey = customer.KEYS.get(0);
        }

        if (customerKey != null) {
            APIConnectionAsync assignLoyaltyCard = new APIConnectionAsync(String.format("customer/%s/loyalty", customerKey), "POST", loyaltyCard, new APIConnectionAsync.OnResponseCompletionListener() {
                @Override
                public void onResponseCompletion(BaseResponse response) {
                    try {
                        if (response != null) {
                            CustomerAssignCardResponse assignLoyaltyCardResponse = (CustomerAssignCardResponse) response;
                            if (assignLoyaltyCardResponse.CODE == 200 || assignLoyaltyCardResponse.CODE == 201) {
                                // 200 OK. The request has succeeded.
                                // Get the card number.
                                String cardNumber = assignLoyaltyCardResponse.CARD;
                                // The physical card number the user entered wins; the number
                                // returned by the server is used only when there is none.
                                final String aCardNumber = customer.CARD_NUMBER != null && customer.CARD_NUMBER.length() > 0
                                        ? customer.CARD_NUMBER : cardNumber;
                                AlertDialog.Builder builder = new AlertDialog.Builder(UserSignUpActivity.this)
                                        .setCancelable(false)
                                        .setTitle("Thank You.")
                                        .setMessage("Your account will be activated within 24 hours.")
                                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The card is added, the user is marked logged in
                                                // and the customer is saved only when OK is tapped,
                                                // not when the reply arrives.
                                                _customerToCreate.CARDS.add(aCardNumber);
                                                preferences.setLoggedIn(true);
                                                preferences.setCustomer(_customerToCreate);
                                                Intent intent = new Intent(UserSignUpActivity.this, VenueHomeActivity.class);
                                                // CLEAR_TOP removes any instance of the venue home
                                                // screen already on the stack above its target, so
                                                // it comes to the front instead of stacking.
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intent);
                                                overridePendingTransition(0, 0);
                                            }
                                        });
                                builder.show();

                            } else {
                                // error
                                if (assignLoyaltyCardResponse.CODE == 400) {
                                    // 400 Bad Request. The request was invalid or cannot be otherwise served.
                                    alert("Sorry", "We've had a problem creating your account.\n" + assignLoyaltyCardResponse.DETAIL + "\nPlease try again.");
                                } else if (assignLoyaltyCardResponse.CODE == 404) {
                                    // 404 Not Found.
                                    alert("Sorry", "We've had a problem creating your account.\n" + assignLoyaltyCardResponse.DETAIL + "\nPlease try again.");
                                } else if (assignLoyaltyCardResponse.CODE == 500) {
                                    // 500 Internal Server Error.
                                    alert("Sorry", "We've had a problem creating your account.\n" + assignLoyaltyCardResponse.DETAIL + "\nPlease try again.");
                                } else {
                                    // Every error code, including those with their own branch
                                    // above, shows the same message with the server DETAIL.
                                    alert("Sorry", "We've had a problem creating your account.\n" + assignLoyaltyCardResponse.DETAIL + "\nPlease try again.");
                                }
                            }
                        }
                        // Progress is hidden after any reply, including a null one, unless an
                        // exception was thrown first.
                        showProgress(false);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            assignLoyaltyCard.execute();

            showProgress(true);
        }
    }

    protected void animateAlertSlideDown() {
        // Despite the method name, the container fades to alpha 0 over the platform short
        // animation time and is set to GONE when the fade ends.
        int mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        if (rl_alertContainer != null) {
            rl_alertContainer.setVisibility(View.VISIBLE);

            rl_alertContainer.animate()
                    .setDuration(mShortAnimationDuration)
                    .alpha(0f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            rl_alertContainer.setVisibility(View.GONE);
                        }
                    });
        }
    }

    protected void updateUserDateOfBirth(Calendar calendar) {
        // The date is kept in two formats: BIRTHDAY_FORMAT for the value sent with the customer,
        // and BIRTHDAY_DISPLAY_FORMAT for display.
        getUserDetailsMap().put(SignUpField.FIELD_TYPE_DATEOFBIRTH, Util.BIRTHDAY_FORMAT.format(calendar.getTime()));
        _userDisplayDateOfBirth = Util.BIRTHDAY_DISPLAY_FORMAT.format(calendar.getTime());
        getUserErrorMap().remove(SignUpField.FIELD_TYPE_DATEOFBIRTH);
    }

    @Override
    public void showAddressAndSignUpButton() {
        super.showAddressAndSignUpButton();
        setSignUpFieldIds(DEFAULT_SIGN_UP_FIELD_IDS_LIST);
        getSignUpFieldsAdapter().setSignUpButtonVisible(true);
        getSignUpFieldsAdapter().setSignUpFields(getSignUpFields(DEFAULT_SIGN_UP_FIELD_IDS_LIST));
    }

    /**
     * A dialog fragment holding a DatePicker with no confirm button. The picked date reaches the
     * activity when the fragment pauses, so the host activity must be a UserSignUpActivity for the
     * cast in onDateSet to work.
     */
    public static class DatePickerDialogTheme extends DialogFragment
	{
		private DatePicker mDatePicker;
		private Calendar mCalendar;

		public DatePickerDialogTheme() {

		}

		/**
		 * Sets the latest selectable date. It must be called before the dialog is created; if it
		 * is not, the current time is used.
		 */
		public void setCalendar(Calendar calendar) {
			mCalendar = calendar;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			if(mCalendar==null) {
				mCalendar = Calendar.getInstance();
			}

			View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_datepicker, null, false);
			mDatePicker = (DatePicker) view.findViewById(R.id.dp);
			// Dates after the calendar's moment cannot be picked, so with the default calendar no
			// future birth date can be chosen.
			mDatePicker.setMaxDate(mCalendar.getTime().getTime());

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
					.setView(view)
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {

						}
					});

			return builder.create();
		}

		public void onPause() {
			super.onPause();
			// This runs on every pause, including when the dialog is dismissed, so the current
			// picker date is always reported.
			onDateSet(mDatePicker, mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
		}

		public void dismiss() {
			super.dismiss();
		}

		/**
		 * monthOfYear is zero-based, as DatePicker gives it. Calendar.set keeps the current time
		 * of day, which the age comparison in updateDOB relies on.
		 */
		public final void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			Calendar calendar = Calendar.getInstance();
			calendar.set(year, monthOfYear, dayOfMonth);
			((UserSignUpActivity)getActivity()).updateDOB(calendar);
		}

	}
}
