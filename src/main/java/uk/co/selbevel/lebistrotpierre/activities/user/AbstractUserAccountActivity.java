/*
 * Runs a scrolling account form whose rows are SignUpField objects rebuilt from two maps keyed by
 * field type: entered values in _userDetails and error text in _userError. A subclass calls
 * setupUI with the field ids and an adapter. From then on, typing, picker dialogs, postcode
 * lookups, the location task and server replies write into those maps, and getSignUpFields turns
 * the maps into a fresh field list for the adapter. The card number is checked against a server
 * endpoint, and the favourite venue can be chosen by hand or set from the device's location.
 * Subclasses react to buttons by overriding the empty protected hooks and
 * showAddressAndSignUpButton.
 */
package uk.co.selbevel.lebistrotpierre.activities.user;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spanned;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.zxing.integration.android.IntentIntegrator;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import uk.co.selbevel.lebistrotpierre.APIConnectionAsync;
import uk.co.selbevel.lebistrotpierre.Constant;
import uk.co.selbevel.lebistrotpierre.DividerItemDecoration;
import uk.co.selbevel.lebistrotpierre.FontCacheHelper;
import uk.co.selbevel.lebistrotpierre.HTMLHelper;
import uk.co.selbevel.lebistrotpierre.NearbyVenueComparator;
import uk.co.selbevel.lebistrotpierre.PostcodeAPIAsync;
import uk.co.selbevel.lebistrotpierre.PostcodeCacheHelper;
import uk.co.selbevel.lebistrotpierre.R;
import uk.co.selbevel.lebistrotpierre.Util;
import uk.co.selbevel.lebistrotpierre.activities.BaseActivity;
import uk.co.selbevel.lebistrotpierre.adapters.AbstractUserAccountFieldsAdapter;
import uk.co.selbevel.lebistrotpierre.adapters.AbstractUserAccountFieldsAdapter.ItemViewHolder;
import uk.co.selbevel.lebistrotpierre.adapters.UserSignUpLocationsAdapter;
import uk.co.selbevel.lebistrotpierre.adapters.UserSignUpPostcodesAdapter;
import uk.co.selbevel.lebistrotpierre.model.SignUpField;
import uk.co.selbevel.lebistrotpierre.model.ValidationError;
import uk.co.selbevel.lebistrotpierre.model.Venue;
import uk.co.selbevel.lebistrotpierre.model.responses.BaseResponse;
import uk.co.selbevel.lebistrotpierre.model.responses.PostcodeResponse;
import uk.co.selbevel.lebistrotpierre.model.responses.PostcodeResult;

/**
 * T is the adapter type setupUI accepts, so a subclass can pass its own adapter; it is stored and
 * used through the base adapter type.
 */
public abstract class AbstractUserAccountActivity<T extends AbstractUserAccountFieldsAdapter> extends BaseActivity {
	// Sign-up field type ids, in display order
	public static final List<Integer> DEFAULT_SIGN_UP_FIELD_IDS_LIST = Collections.unmodifiableList(Arrays.asList(new Integer[]{
			SignUpField.FIELD_TYPE_FIRSTNAME, SignUpField.FIELD_TYPE_LASTNAME, SignUpField.FIELD_TYPE_MOBILENUMBER,
			SignUpField.FIELD_TYPE_EMAILADDRESS, SignUpField.FIELD_TYPE_GENDER, SignUpField.FIELD_TYPE_DATEOFBIRTH,
			SignUpField.FIELD_TYPE_LOYALTYCARD, SignUpField.FIELD_TYPE_LOCALBISTROT, SignUpField.FIELD_TYPE_POSTCODE,
			SignUpField.FIELD_TYPE_ADDRESS_LINE_1, SignUpField.FIELD_TYPE_ADDRESS_TOWN, SignUpField.FIELD_TYPE_PASSWORD,
			SignUpField.FIELD_TYPE_EMPLOYEEREF}));

	/**
	 * Same order as the default list without the address line 1 and town fields.
	 */
	public static final List<Integer> DEFAULT_SIGN_UP_FIELD_IDS_LIST_ALTERED = Collections.unmodifiableList(Arrays.asList(new Integer[]{
			SignUpField.FIELD_TYPE_FIRSTNAME, SignUpField.FIELD_TYPE_LASTNAME, SignUpField.FIELD_TYPE_MOBILENUMBER,
			SignUpField.FIELD_TYPE_EMAILADDRESS, SignUpField.FIELD_TYPE_GENDER, SignUpField.FIELD_TYPE_DATEOFBIRTH,
			SignUpField.FIELD_TYPE_LOYALTYCARD, SignUpField.FIELD_TYPE_LOCALBISTROT, SignUpField.FIELD_TYPE_POSTCODE,
			SignUpField.FIELD_TYPE_PASSWORD, SignUpField.FIELD_TYPE_EMPLOYEEREF
	}));

    /**
     * Flipped by each press of the venue field's right button; it drives the button's selected
     * state and whether the venue picker sorts by distance.
     */
    private boolean _isLocatingUser = false;
	/**
	 * Tracks which input type the password row has, so each press of its inner button flips
	 * between hidden and visible text.
	 */
	private boolean _isShowingPassword = false;
	/**
	 * Set only by the card availability reply: true for code 200 and false for any other code.
	 */
	private boolean _isCardNumberValid = false;
	/**
	 * Item index of the card field, recorded when a barcode scan starts, so subclasses can read it
	 * back through getCardNumberFieldPosition once the scan result arrives.
	 */
	private int mCardNumberFieldPosition;

	/**
	 * When false, getSignUpFields leaves the card number row out of the list entirely.
	 */
	private boolean _userHasPhysicalCard;

	/**
	 * Set true when the address is typed by hand, the postcode is empty, a lookup fails or "None"
	 * is picked; here only setIsManualEntry changes it.
	 */
	private boolean _manualEntryFlag = false;

	private Map<Integer, String> cachedAddressDetails = new HashMap<Integer, String>();

	/**
	 * Replaces the field list without refreshing the adapter; the new ids take effect at the next
	 * getSignUpFields rebuild.
	 */
	public void setSignUpFieldIds(List<Integer> mSignUpFieldIds) {
		this._signUpFieldIds = mSignUpFieldIds;
	}

	private List<Integer> _signUpFieldIds = new ArrayList<>();
	private RecyclerView rv_signup;
	/**
	 * The only lasting store of field values. The adapter gets new SignUpField objects on every
	 * rebuild, so a value kept only in a row would be lost.
	 */
	private Map<Integer, String> _userDetails = new HashMap<>();
	/**
	 * Error text per field type. A null value is allowed and shows no error, because
	 * getSignUpFields only copies non-null entries.
	 */
	private Map<Integer, Spanned> _userError = new HashMap<>();
	private Venue _selectedVenue;
	private AbstractUserAccountFieldsAdapter _accountFieldsAdapter;

	/**
	 * Non-null while a card availability request is pending; isCardNumberValid drops new checks
	 * until the reply resets it.
	 */
	private APIConnectionAsync availableCardAPI;

    /**
     * Must run before any listener callback, because the callbacks use _accountFieldsAdapter,
     * which is set near the end of this method.
     */
    protected final void setupUI(List<Integer> signUpFieldIds, final T adapter) {

        // The title view is optional in the layout; without it the font step is skipped.
        TextView tv_mainTitle = (TextView) findViewById(R.id.login_status_message);
		if (tv_mainTitle != null)
			tv_mainTitle.setTypeface(FontCacheHelper.getFont(getAssets(),"Folio_Light.ttf"));

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// Shows the up arrow and hides the title; a failure here is only logged, so setup carries
		// on.
		if (toolbar != null && getSupportActionBar() != null) {
			try {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setDisplayShowTitleEnabled(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		_signUpFieldIds = signUpFieldIds;

		rv_signup = (RecyclerView) findViewById(R.id.rv_signup);
		rv_signup.setItemViewCacheSize(0);
		if (rv_signup != null) {
			rv_signup.setLayoutManager(new LinearLayoutManager(AbstractUserAccountActivity.this));
			rv_signup.addItemDecoration(new DividerItemDecoration(AbstractUserAccountActivity.this, 1, 1));
			// Runs on every layout pass, so the bottom padding follows the soft keyboard as it
			// opens and closes.
			rv_signup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					Rect r = new Rect();

					rv_signup.getWindowVisibleDisplayFrame(r);
					int screenHeight = rv_signup.getRootView().getHeight();

					// r.bottom is the position above soft keypad or device button.
					// if keypad is shown, the r.bottom is smaller than that before.
					int keypadHeight = screenHeight - r.bottom;



					// Example: a 2000 px root with r.bottom at 1200 gives keypadHeight 800, which
					// is more than 300 (15%), so the keyboard is taken as shown.
					if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                        float actionBarHeight = getResources().getDimension(R.dimen.abc_action_bar_default_height_material);
						// The padding lets the last rows scroll above the keyboard; the action bar
						// height is subtracted from it.
						rv_signup.setPadding(0, 0, 0, keypadHeight-(int)actionBarHeight);
					}
					else{
						rv_signup.setPadding(0, 0, 0, 0);
					}
				}
			});

			adapter.setOnAccountFieldListener(new AbstractUserAccountFieldsAdapter.OnAccountFieldListener() {

				@Override
				public void onFieldClick(int position, SignUpField signUpField) {
					showDialogForSignUpField(signUpField);
				}

				@Override
				public void onFieldTextChanged(int position, SignUpField signUpField) {
					// Every keystroke is copied into _userDetails, so the value survives the next
					// rebuild of the field list.
					_userDetails.put(signUpField.fieldType, signUpField.fieldValue);

					if (signUpField.fieldType == SignUpField.FIELD_TYPE_LOYALTYCARD && signUpField.fieldValue != null) {
						int len = signUpField.fieldValue.length();
						// The check starts only when the text reaches exactly ten characters;
						// other lengths are checked only when the user leaves the field with Next.
						if (len == 10) {
							// Adapter positions run one ahead of item indices, so position - 1 is
							// the card field's index in the adapter's list.
							isCardNumberValid(signUpField.fieldValue, position - 1);
						}
					}

					// address line 1 or town edited by hand
					if (signUpField.fieldType == SignUpField.FIELD_TYPE_ADDRESS_LINE_1 || signUpField.fieldType == SignUpField.FIELD_TYPE_ADDRESS_TOWN) {
						setIsManualEntry(true);
					}
				}

				@Override
				public void onFieldEditTextFocusChanged(int position, SignUpField signUpField, EditText editText, boolean hasFocus) {
					if (hasFocus) {
						// Storing null hides this field's error at the next rebuild, without
						// removing the key.
						_userError.put(signUpField.fieldType, null);
					}
				}

				@Override
				public void onInnerButtonClick(int position, SignUpField signUpField) {
					// card number: scan the card barcode
					if (signUpField.fieldType == SignUpField.FIELD_TYPE_LOYALTYCARD) {
						// Without camera permission this only asks for it; the scan then starts
						// from onRequestPermissionsResult.
						if (ActivityCompat.checkSelfPermission(AbstractUserAccountActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
							//ask for permission
							ActivityCompat.requestPermissions(AbstractUserAccountActivity.this, new String[]{Manifest.permission.CAMERA}, Constant.PERMISSIONS_REQUEST_CAMERA);
						} else {
							IntentIntegrator scanIntegrator = new IntentIntegrator(AbstractUserAccountActivity.this);
							scanIntegrator.initiateScan();
							mCardNumberFieldPosition = position-1;
						}
					} else if (signUpField.fieldType == SignUpField.FIELD_TYPE_PASSWORD) {
						// password: toggle visibility
						ItemViewHolder holder = (ItemViewHolder) rv_signup.findViewHolderForAdapterPosition(position);
						if (holder != null && holder.et_field != null) {
							EditText et_password = holder.et_field;
							if (!_isShowingPassword) {
								// The cursor position is saved and restored around setInputType,
								// so the cursor stays where it was.
								int pos = et_password.getSelectionEnd();
								et_password.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT);
								et_password.setSelection(pos);
								_isShowingPassword = true;
							} else {
								int pos = et_password.getSelectionEnd();
								et_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
								et_password.setSelection(pos);
								_isShowingPassword = false;
							}
						}
					} else {
						showDialogForSignUpField(signUpField);
					}
				}

				@Override
				public void onRightButtonClick(int position, SignUpField signUpField) {
					// postcode lookup
					if (signUpField.fieldType == SignUpField.FIELD_TYPE_POSTCODE) {
						final String postcode = signUpField.fieldValue.toUpperCase();

						if (postcode == null || postcode.length() <= 0 || !Pattern.compile(getString(R.string.postcodeRegex)).matcher(postcode).matches()) {
							if((postcode != null && postcode.length() > 0)) {
								_userError.put(SignUpField.FIELD_TYPE_POSTCODE, HTMLHelper.fromHTML("Please enter a UK postcode"));
							} else {
								if(!getSignUpFieldIds().contains(SignUpField.FIELD_TYPE_ADDRESS_LINE_1)) {
									_userError.put(SignUpField.FIELD_TYPE_POSTCODE, HTMLHelper.fromHTML(getString(R.string.empty_postcode_and_call_to_action)));
								} else {
									_userError.put(SignUpField.FIELD_TYPE_POSTCODE, HTMLHelper.fromHTML(getString(R.string.string_empty_postcode)));
								}
								showAddressAndSignUpButton();
								setIsManualEntry(true);

							}
							// Rebuilds the rows so the postcode error just stored is shown.
							_accountFieldsAdapter.setSignUpFields(getSignUpFields(_signUpFieldIds));
						} else {
							lookupPostcode(postcode);
						}
					} else if (signUpField.fieldType == SignUpField.FIELD_TYPE_LOCALBISTROT) {
						// favourite venue: toggle locating the nearest venue
						_isLocatingUser = !_isLocatingUser;
						if (_isLocatingUser) {
							// Permission is asked only when neither fine nor coarse location is
							// granted; if it is granted, the location task starts from
							// onRequestPermissionsResult.
							if (ActivityCompat.checkSelfPermission(AbstractUserAccountActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
									&& ActivityCompat.checkSelfPermission(AbstractUserAccountActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
								//ask for permission
								ActivityCompat.requestPermissions(AbstractUserAccountActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, Constant.PERMISSIONS_REQUEST_ACCESS_LOCATION);
							} else {
								new GetCurrentLocationAsync().execute();
							}
						}
					}
				}

				@Override
				public void onKeyboardButtonClick(int position, SignUpField signUpField, int keyboardId) {
					// Only the Next action is handled; Done and other IME actions are ignored
					// here.
					if (keyboardId == EditorInfo.IME_ACTION_NEXT) {
						// From here on, position is the next row's adapter position.
						position = position + 1;
						// Next stops before the last two adapter rows, so it never steps into
						// them.
						if (rv_signup != null && position < _accountFieldsAdapter.getItemCount() - 2 && rv_signup.getAdapter().getItemCount() > position) {
							rv_signup.smoothScrollToPosition(position);
							// The next field is read at position - 1 because item indices sit one
							// behind adapter positions.
							SignUpField nextField = _accountFieldsAdapter.getItem(position-1);

							if(signUpField.fieldType == SignUpField.FIELD_TYPE_LOYALTYCARD){
								// Leaving the card field with Next starts the availability check;
								// position - 2 is the card field's item index.
								isCardNumberValid(signUpField.fieldValue, position-2);
							}

							// A focusable next row takes focus. Any other row has its picker
							// dialog opened, after focus is cleared from the row being left.
							if (nextField.fieldFocusable) {
								ItemViewHolder holder = (ItemViewHolder) rv_signup.findViewHolderForAdapterPosition(position);
								if (holder != null) {
									holder.et_field.requestFocus();
								}
							} else {
								ItemViewHolder holder = (ItemViewHolder) rv_signup.findViewHolderForAdapterPosition(position - 1);
								if (holder != null && signUpField.fieldFocusable) {
									holder.et_field.clearFocus();
								}
								showDialogForSignUpField(nextField);
							}
						}
					}
				}

				@Override
				public void onTermsButtonClick(boolean value) {
					// Checkbox and apply events are passed on unchanged to the protected hooks.
					termsButtonClicked(value);
				}

				@Override
				public void onSMSButtonClick(boolean value) {
                    smsButtonClicked(value);
				}

				@Override
				public void onEmailButtonClick(boolean value) {
                    emailConsentButtonClicked(value);
				}

				@Override
				public void onApplyButtonClick() {
                    applyButtonClicked();
				}
			});
			// The adapter is stored before it is filled, so the rebuild and any later callback use
			// the same instance.
			setAccountFieldsAdapter(adapter);
			getSignUpFieldsAdapter().setSignUpFields(getSignUpFields(signUpFieldIds));
			rv_signup.setAdapter(getSignUpFieldsAdapter());
		}
	}

	/**
	 * No-op hooks; subclasses override the ones their form needs.
	 */
	protected void applyButtonClicked() {
	}

	protected void termsButtonClicked(boolean isChecked) {
	}

	protected void smsButtonClicked(boolean isChecked) {
	}

	protected void emailConsentButtonClicked(boolean isChecked) {
	}

	/**
	 * Only gender, date of birth and local bistrot open a dialog; any other field type is ignored.
	 */
	private void showDialogForSignUpField(final SignUpField signUpField) {
		if (signUpField != null) {
			switch (signUpField.fieldType) {
				case SignUpField.FIELD_TYPE_GENDER:
					showGenderPicker();
					break;
				case SignUpField.FIELD_TYPE_DATEOFBIRTH:
					showDatePicker();
					break;
				case SignUpField.FIELD_TYPE_LOCALBISTROT:
					showVenuePicker();
					break;
			}
		}
	}

	/**
	 * Builds a new SignUpField for each id, in list order, and lays the stored value and error
	 * over each one. Example: ids [FIRSTNAME, LOYALTYCARD] with _userHasPhysicalCard false give a
	 * single field, so the item indices of any later fields move back by one.
	 */
	protected final ArrayList<SignUpField> getSignUpFields(List<Integer> signUpFieldIds) {
		ArrayList<SignUpField> tempSignUpFields = new ArrayList<>();
		for (int signUpFieldIdentification : signUpFieldIds) {
			SignUpField field = new SignUpField(AbstractUserAccountActivity.this, signUpFieldIdentification);
			String fieldValue = _userDetails.get(signUpFieldIdentification);
			Spanned errorText = _userError.get(signUpFieldIdentification);

			boolean isOmitField = false;
			switch (signUpFieldIdentification) {
				case SignUpField.FIELD_TYPE_LOCALBISTROT:
					// The chosen venue's name replaces any typed value for the local bistrot field.
					if (_selectedVenue != null && _selectedVenue.NAME != null) {
						fieldValue = _selectedVenue.NAME;
					}
					// The inner button's selected state is taken from the activity flags on every
					// rebuild, so it survives recycling.
					field.fieldInnerButtonSelected = _isLocatingUser;
					break;
				case SignUpField.FIELD_TYPE_PASSWORD:
					field.fieldInnerButtonSelected = _isShowingPassword;
					break;
				case SignUpField.FIELD_TYPE_LOYALTYCARD:
					// the card number field is only shown to users with a physical card
					if (!_userHasPhysicalCard) {
						isOmitField = true;
					}
					break;
			}

			if (!isOmitField) {
				// Null values and errors leave whatever the SignUpField constructor set.
				if (fieldValue != null) {
					field.fieldValue = fieldValue;
				}

				if (errorText != null) {
					field.fieldError = errorText;
				}

				tempSignUpFields.add(field);
			}
		}
		return tempSignUpFields;
	}

	private void lookupPostcode(final String postcode) {
		// Looks in the cache first, keyed by the postcode string the caller upper-cased, so a
		// repeated lookup needs no network.
		ArrayList<PostcodeResult> cachedResults = PostcodeCacheHelper.getPostcodes(postcode);
		if (cachedResults != null) {
			showPostcodeAlert(cachedResults);
		} else {
			if (isNetworkAvailable()) {
				new PostcodeAPIAsync(postcode, new PostcodeAPIAsync.OnResponseCompletionListener() {
					@Override
					public void onResponseCompletion(PostcodeResponse response) {
						if (response != null) {
							// Only a response code of 2000 with at least one result is cached and
							// shown. Zero results, or any other code, switch the form to manual
							// address entry; a null response does nothing.
							if (response.code == 2000) {
								if (response.result.size() > 0) {
									PostcodeCacheHelper.setPostcodes(postcode, response.result);
									showPostcodeAlert(response.result);
								} else {
									alert("Sorry", "We have been unable to find your address. Please enter a UK postcode or manually enter your address below");
									showAddressAndSignUpButton();
									setIsManualEntry(true);
								}
							} else {
								String postcodeError = response.getErrorMessage();
								postcodeError.replace("$POSTCODE$", postcode);
								alert("Sorry", String.format("We've had a problem looking up ‘%s’. Please enter your address manually.", postcode));
								showAddressAndSignUpButton();
								setIsManualEntry(true);
							}
						}

					}
				}).execute();
			} else {
				showNoInternetAlert();
			}
		}
	}

	/**
	 * Lists a "None" row at index 0 followed by the results, so result i is at dialog row i + 1.
	 */
	private void showPostcodeAlert(ArrayList<PostcodeResult> postcodeResults) {
		if (postcodeResults != null && postcodeResults.size() > 0) {
			if (rv_signup != null) {
				hideSoftKeyboard(AbstractUserAccountActivity.this, rv_signup);
			}
			final UserSignUpPostcodesAdapter locationsAdapter = new UserSignUpPostcodesAdapter(AbstractUserAccountActivity.this);
			locationsAdapter.setPostcodes(postcodeResults);
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(AbstractUserAccountActivity.this);
			alertDialog.setSingleChoiceItems(locationsAdapter, -1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						//None
						// Must set City and Street to editable
						setIsManualEntry(true);
					} else {
						PostcodeResult selectedPostcode = locationsAdapter.getItem(which - 1);// minus 1 since the first index is none.

						if (selectedPostcode != null) {
							cachedAddressDetails.clear();
							cachedAddressDetails.put(SignUpField.FIELD_TYPE_ADDRESS_LINE_1, selectedPostcode.line_1);
							cachedAddressDetails.put(SignUpField.FIELD_TYPE_ADDRESS_TOWN, selectedPostcode.post_town);
							_userDetails.put(SignUpField.FIELD_TYPE_ADDRESS_LINE_1, selectedPostcode.line_1);
							_userError.remove(SignUpField.FIELD_TYPE_ADDRESS_LINE_1);
							_userDetails.put(SignUpField.FIELD_TYPE_ADDRESS_TOWN, selectedPostcode.post_town);
							_userError.remove(SignUpField.FIELD_TYPE_ADDRESS_TOWN);
							_userDetails.put(SignUpField.FIELD_TYPE_POSTCODE, selectedPostcode.postcode);
							_userError.remove(SignUpField.FIELD_TYPE_POSTCODE);

							_accountFieldsAdapter.setSignUpFields(getSignUpFields(_signUpFieldIds));
						}
					}

					// Runs for both "None" and a real result, so the address rows and sign-up
					// button are revealed either way.
					showAddressAndSignUpButton();
					dialog.dismiss();
				}
			});
			alertDialog.create().show();
		}
	}

	/**
	 * Public hook that subclasses override to reveal the address fields and the sign-up button.
	 */
	public void showAddressAndSignUpButton(){
		//do nothing
	}

	private void showVenuePicker() {
		if (rv_signup != null) {
			hideSoftKeyboard(AbstractUserAccountActivity.this, rv_signup);
		}
		final UserSignUpLocationsAdapter locationsAdapter = new UserSignUpLocationsAdapter(AbstractUserAccountActivity.this);
		// The list is copied, so sorting it here does not reorder the list it came from. The Venue
		// objects are shared, so the distances set below stay on them.
		ArrayList<Venue> venues = new ArrayList<Venue>(preferences.getVenues());
		// A point as the decimal separator whatever the device's locale, so that parseDouble
		// reads the text back.
		final DecimalFormat decimalFormat = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.UK));


		// Distances and sorting apply only while locating is on and a location is known; otherwise
		// the venues appear in their stored order.
		if (_isLocatingUser && this.mCurrentLocation != null) {
			for (Venue venue : venues) {
				float[] results = new float[1];
				Location.distanceBetween(this.mCurrentLocation.latitude, this.mCurrentLocation.longitude, venue.getPOSTAL_LAT(), venue.getPOSTAL_LON(), results);
				float distanceInMetres = results[0];
				//convert distance to miles
				double distanceInMiles = distanceInMetres * 0.000621371;
				// Rounded to one decimal for display: 2414 m × 0.000621371 ≈ 1.49999 miles,
				// formatted "1.5". The background task below stores the unrounded value.
				venue.DISTANCE = Double.parseDouble(decimalFormat.format(distanceInMiles));
			}
			Collections.sort(venues, new NearbyVenueComparator());
			locationsAdapter.setLocations(venues, this.mCurrentLocation);
		} else {
			locationsAdapter.setLocations(venues);
		}
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(AbstractUserAccountActivity.this);
		alertDialog.setSingleChoiceItems(locationsAdapter, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// This dialog has no "None" row, so which indexes the adapter directly.
				_selectedVenue = locationsAdapter.getItem(which);
				_userError.remove(SignUpField.FIELD_TYPE_LOCALBISTROT);
				_accountFieldsAdapter.setSignUpFields(getSignUpFields(_signUpFieldIds));
				dialog.dismiss();
			}
		});
		alertDialog.create().show();
	}

	private void showGenderPicker() {
		if (rv_signup != null) {
			hideSoftKeyboard(AbstractUserAccountActivity.this, rv_signup);
		}
		final String[] items = {"Male", "Female", "I'd rather not say"};
		// Preselects the stored gender, ignoring case; -1 leaves no row checked when nothing
		// matches.
		int selectedItem = -1;
		String gender = _userDetails.get(SignUpField.FIELD_TYPE_GENDER);
		if (gender != null && gender.length() > 0) {
			for (int i=0; i < items.length; i++) {
				if (items[i].equalsIgnoreCase(gender)) {
					selectedItem = i;
					break;
				}
			}
		}

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(AbstractUserAccountActivity.this);
		alertDialog.setTitle(HTMLHelper.fromHTML("<b>Select a gender</b>"));
		alertDialog.setSingleChoiceItems(items, selectedItem, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The display text itself is stored as the field value.
				_userDetails.put(SignUpField.FIELD_TYPE_GENDER, items[which]);
				_userError.remove(SignUpField.FIELD_TYPE_GENDER);
				_accountFieldsAdapter.setSignUpFields(getSignUpFields(_signUpFieldIds));
				dialog.dismiss();
			}
		});
		alertDialog.create().show();
	}

	private void showDatePicker() {
		if (rv_signup != null) {
			hideSoftKeyboard(AbstractUserAccountActivity.this, rv_signup);
		}
		//set calender to selected date if already set!
		final Calendar c = Calendar.getInstance();
		// A stored birthday is parsed with Util.BIRTHDAY_FORMAT; if it fails to parse, the
		// calendar keeps today's date.
		if(_userDetails.get(SignUpField.FIELD_TYPE_DATEOFBIRTH) != null){
			//Get the birthday date if stored!
			Date date = null;

			try {
				date = Util.BIRTHDAY_FORMAT.parse(_userDetails.get(SignUpField.FIELD_TYPE_DATEOFBIRTH));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			//set it
			if(date!=null) {
				c.setTime(date);
			}
		}
		// The dialog class comes from UserSignUpActivity; the chosen date is handled in that code,
		// not here.
		UserSignUpActivity.DatePickerDialogTheme mDatePickerDialogTheme = new UserSignUpActivity.DatePickerDialogTheme();
		mDatePickerDialogTheme.setCalendar(c);
		mDatePickerDialogTheme.show(getSupportFragmentManager(), "Theme Simple");
	}

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            // location
            case Constant.PERMISSIONS_REQUEST_ACCESS_LOCATION: {
                // Only the first grant result is read; for the location request that is fine
                // location.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AbstractUserAccountActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new GetCurrentLocationAsync().execute();
                        }
                    });
                } else {
                    // After a denial no location is known, so the venue picker stops sorting even
                    // though _isLocatingUser may still be true.
                    mCurrentLocation = null;
                }
                break;
            }
            // camera
            case Constant.PERMISSIONS_REQUEST_CAMERA:{
                // A granted camera permission starts the scan straight away.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    IntentIntegrator scanIntegrator = new IntentIntegrator(AbstractUserAccountActivity.this);
                    scanIntegrator.initiateScan();
                }
            }
        }


    }

	/**
	 * Finds the venue nearest to the device. It also stores the device position in
	 * mCurrentLocation for the venue picker.
	 */
	private class GetCurrentLocationAsync extends AsyncTask<Void, Void, Venue> {
		private Location location;

		@Override
		protected Venue doInBackground(Void... params) {
			final LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            // Permission is checked again here, since the task can start from either the button or
            // the permission result.
            if (ActivityCompat.checkSelfPermission(AbstractUserAccountActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(AbstractUserAccountActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(AbstractUserAccountActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, Constant.PERMISSIONS_REQUEST_ACCESS_LOCATION);
			} else {
                // The last known network location is tried first.
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            // When there is no last known location but a provider is on, listeners are registered
            // on the UI thread, because requestLocationUpdates needs a thread with a Looper.
            if (location == null && (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))) {
                    // Request location updates if lastKnownLocation is null
                    // Define a listener that responds to location updates
                    final LocationListener locationListener = new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            // Called when a new location is found.
                            if (location != null) {
                                // A fix from the listener goes into the task's own field; the
                                // check below reads that field as it stands when execution reaches
                                // it.
                                GetCurrentLocationAsync.this.location = location;
                            }
                            // The first fix ends the updates.
                            locationManager.removeUpdates(this);
                        }

                        @Override
                        public void onStatusChanged(String s, int i, Bundle bundle) {

                        }

                        @Override
                        public void onProviderEnabled(String s) {
                        }

                        @Override
                        public void onProviderDisabled(String s) {
                        }
                    };
                    AbstractUserAccountActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                locationManager.requestLocationUpdates(
                                        LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
                                locationManager.requestLocationUpdates(
                                        LocationManager.GPS_PROVIDER, 0, 0, locationListener);
                            } catch (SecurityException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }

			if (location != null) {
				// mCurrentLocation is set whenever a location exists, even when there are no
				// venues to compare.
				mCurrentLocation = new LatLng(location.getLatitude(), location.getLongitude());
				ArrayList<Venue> venues = preferences.getVenues();
				if (venues != null && venues.size() > 0) {
					for (Venue venue : venues) {
						float[] results = new float[1];
						Location.distanceBetween(location.getLatitude(), location.getLongitude(), venue.getPOSTAL_LAT(), venue.getPOSTAL_LON(), results);
						// Unrounded miles, unlike the one-decimal values shown in the picker.
						double distanceInMiles = results[0] * 0.000621371;
						venue.DISTANCE = distanceInMiles;
					}

					Collections.sort(venues, new NearbyVenueComparator());
					// The first venue after sorting with NearbyVenueComparator becomes the chosen
					// venue.
					return venues.get(0);
				} else {
					Log.d("TXD/API", "venues are null or empty");
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Venue nearestVenue) {
			super.onPostExecute(nearestVenue);
			if (nearestVenue != null) {
				_selectedVenue = nearestVenue;
				_userError.remove(SignUpField.FIELD_TYPE_LOCALBISTROT);
			}
			_accountFieldsAdapter.setSignUpFields(getSignUpFields(_signUpFieldIds));
		}
	}

	/**
	 * Written by GetCurrentLocationAsync and read by showVenuePicker to sort by distance.
	 */
	private LatLng mCurrentLocation;

	/**
	 * Hides the keyboard, then sends a GET to loyalty/<cardNumber>/available. Only one request
	 * runs at a time: a call made while one is pending is dropped, not queued.
	 */
	protected final void isCardNumberValid(final String cardNumber, final int position) {
		hideSoftKeyboard(AbstractUserAccountActivity.this, _accountFieldsAdapter.getCurrentFocus());
		if (availableCardAPI == null) {
			showProgress(true);
			availableCardAPI = new APIConnectionAsync(String.format("loyalty/%s/available", cardNumber), "GET", new APIConnectionAsync.OnResponseCompletionListener() {
				@Override
				public void onResponseCompletion(BaseResponse baseResponse) {
					if (baseResponse != null) {
						try {
							// 200 marks the card valid. 404 and 409 store their own error text.
							// Any other code marks the card invalid with no message.
							switch (baseResponse.CODE) {
								case 200:
									_isCardNumberValid = true;
									break;
								case 404:
									_userError.put(SignUpField.FIELD_TYPE_LOYALTYCARD, HTMLHelper.fromHTML(String.format("Card number <b>%s</b> is not recognised as a Club Bistrot Pierre Card number.", cardNumber)));
									_isCardNumberValid = false;
									break;
								case 409:
									_isCardNumberValid = false;
									_userError.put(SignUpField.FIELD_TYPE_LOYALTYCARD, HTMLHelper.fromHTML(String.format("Card number <b>%s</b> has already been registered.", cardNumber)));
									break;
								default:
									_isCardNumberValid = false;
									break;
							}

							showProgress(false);
							// The card field's item index, given by whichever path started the
							// check, not the row the user is on now.
							SignUpField signUpCard=_accountFieldsAdapter.getItem(position);
							// The error is written into the adapter's existing field object and
							// the adapter is notified, without rebuilding the list.
							if(signUpCard!=null && !_isCardNumberValid) {
								Log.d("TXD/API", "not null");
								signUpCard.fieldError=_userError.get(SignUpField.FIELD_TYPE_LOYALTYCARD);
								_accountFieldsAdapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Cleared for every reply, including a null one, so the next check can start.
					availableCardAPI = null;
				}
			});
			availableCardAPI.execute();
		}
	}

	/**
	 * Fades the loading overlay in or out. It is made visible first so a fade-out starts from a
	 * visible view, and it becomes GONE when a hide animation ends.
	 */
	protected final void showProgress(final boolean show) {

		int mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

		final RelativeLayout mProgressView = (RelativeLayout) findViewById(R.id.rl_loading);
		if (mProgressView != null) {
			mProgressView.setVisibility(View.VISIBLE);
			mProgressView.animate()
					.setDuration(mShortAnimationDuration)
					.alpha(show ? 1 : 0)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							// The view is looked up again when the animation ends, and a missing
							// view is skipped.
							RelativeLayout progressView = (RelativeLayout) findViewById(R.id.rl_loading);
							if (progressView != null) {
								progressView.setVisibility(show ? View.VISIBLE : View.GONE);
							}
						}
					});
		}
	}

	@Override
	protected final void onResume() {
		super.onResume();
	}

	/**
	 * The keyboard is hidden whenever the activity pauses.
	 */
	@Override
	protected final void onPause() {
		super.onPause();
		if (rv_signup != null) {
			hideSoftKeyboard(AbstractUserAccountActivity.this, rv_signup);
		}
	}

	protected final void setAccountFieldsAdapter(AbstractUserAccountFieldsAdapter accountFieldsAdapter) {
		_accountFieldsAdapter = accountFieldsAdapter;
	}

	protected final AbstractUserAccountFieldsAdapter getSignUpFieldsAdapter() {
		return _accountFieldsAdapter;
	}

	protected final void setUserHasPhysicalCard(boolean userHasPhysicalCard) {
		_userHasPhysicalCard = userHasPhysicalCard;
	}

	protected final int getCardNumberFieldPosition() {
		return mCardNumberFieldPosition;
	}

	protected final void setLoginStatusMessage(String message) {
		TextView statusMessage = (TextView) findViewById(R.id.login_status_message);
		if (statusMessage != null) {
			statusMessage.setText(message);
		}
	}

	/**
	 * Maps the server's field names to field types; an unknown name stores nothing.
	 */
	protected final void setErrorMessageFromValidationError(ValidationError error) {
		Spanned formattedHTMLString = HTMLHelper.fromHTML(error.MESSAGE);

		String field = error.FIELD;
		switch (field)
		{
			case "FNAME":
				_userError.put(SignUpField.FIELD_TYPE_FIRSTNAME, formattedHTMLString);break;
			case "LNAME":
				_userError.put(SignUpField.FIELD_TYPE_LASTNAME, formattedHTMLString);break;
			case "DOB":
				_userError.put(SignUpField.FIELD_TYPE_DATEOFBIRTH, formattedHTMLString);break;
			case "REL":
				_userError.put(SignUpField.FIELD_TYPE_LOCALBISTROT, formattedHTMLString);break;
			case "POSTCODE":
				_userError.put(SignUpField.FIELD_TYPE_POSTCODE, formattedHTMLString);break;
			case "MOBILE":
				_userError.put(SignUpField.FIELD_TYPE_MOBILENUMBER, formattedHTMLString);break;
			case "LINE1":
				_userError.put(SignUpField.FIELD_TYPE_ADDRESS_LINE_1, formattedHTMLString);break;
			case "TOWN":
				_userError.put(SignUpField.FIELD_TYPE_ADDRESS_TOWN, formattedHTMLString);break;
			case "CARD_NUMBER":
				_userError.put(SignUpField.FIELD_TYPE_LOYALTYCARD, formattedHTMLString);break;
			case "PASSWORD":
				_userError.put(SignUpField.FIELD_TYPE_PASSWORD, formattedHTMLString);break;
			case "GENDER":
				_userError.put(SignUpField.FIELD_TYPE_GENDER, formattedHTMLString);break;
			case "EMAIL":
				_userError.put(SignUpField.FIELD_TYPE_EMAILADDRESS, formattedHTMLString);break;
		}
	}

	/**
	 * Drops every stored error; the rows show this only after the next rebuild.
	 */
	protected final void nullifyErrorMessages() {
		_userError.clear();
	}

	/**
	 * Returns the live map, so changes made by callers show up in the next rebuild.
	 */
	public final Map<Integer, String> get_userDetails() {
		return _userDetails;
	}

	public final Map<Integer, Spanned> get_userError() {
		return _userError;
	}

	public final Venue get_selectedVenue() {
		return _selectedVenue;
	}

	protected final boolean getUserHasPhysicalCard() {
		return _userHasPhysicalCard;
	}

	protected final boolean getCardNumberValid() {
		return _isCardNumberValid;
	}

	protected final Map<Integer, String> getUserDetailsMap() {
		return this._userDetails;
	}

	protected final Map<Integer, Spanned> getUserErrorMap() {
		return this._userError;
	}

	protected final List<Integer> getSignUpFieldIds() {
		return this._signUpFieldIds;
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Up closes the screen with a slide-out animation; other items go to the superclass.
			case android.R.id.home:
				finish();
				overridePendingTransition(R.anim.stay, R.anim.slide_from_center_to_right);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Stores every error on its field, alerts with the first message and rebuilds the rows. An
	 * empty list clears all errors instead and does not rebuild.
	 */
	protected final void onValidationErrors(List<ValidationError> errors) {
		if (errors.size() > 0) {
			for (ValidationError error : errors) {
				Log.d("TXD/API","FIELD: "+error.FIELD);
				setErrorMessageFromValidationError(error);
			}
			alert("Sorry", "We've had a problem creating your account. \n"+HTMLHelper.fromHTML(errors.get(0).MESSAGE));
			getSignUpFieldsAdapter().setSignUpFields(getSignUpFields(getSignUpFieldIds()));
		} else {
			nullifyErrorMessages();
		}
	}

	protected final boolean isManualEntry() {
		return _manualEntryFlag;
	}

	/**
	 * Only the callers shown here set it true; nothing here sets it back to false.
	 */
	protected final void setIsManualEntry(boolean manualEntryFlag) {
		this._manualEntryFlag = manualEntryFlag;
	}

	protected Map<Integer, String> getCachedAddressDetails() {
		return this.cachedAddressDetails;
	}
}
