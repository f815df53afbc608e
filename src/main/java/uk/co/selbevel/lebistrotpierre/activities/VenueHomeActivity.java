/*
 * Drives the venue home screen: a time-of-day greeting, the customer's first name, an animated
 * points balance, a rewards badge, and navigation from a slide-down menu list and three buttons.
 * onCreate binds views and click handlers once. Each onResume reloads the saved customer from
 * preferences, registers the push token, shows cached points, then starts three independent async
 * GET requests (customer, loyalty card, rewards) whose callbacks write results back to preferences
 * and the views. The toolbar toggle slides the menu container open or shut, and closing it
 * refreshes the card when the last update is over a minute old.
 */
package uk.co.selbevel.lebistrotpierre.activities;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsicBlur;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import uk.co.selbevel.lebistrotpierre.APIConnectionAsync;
import uk.co.selbevel.lebistrotpierre.FontCacheHelper;
import uk.co.selbevel.lebistrotpierre.MyFirebaseMessagingService;
import uk.co.selbevel.lebistrotpierre.R;
import uk.co.selbevel.lebistrotpierre.activities.user.UserLoginActivity;
import uk.co.selbevel.lebistrotpierre.activities.user.UserLoyaltyCardActivity;
import uk.co.selbevel.lebistrotpierre.activities.user.UserPointsBalanceActivity;
import uk.co.selbevel.lebistrotpierre.activities.user.UserRewardsActivity;
import uk.co.selbevel.lebistrotpierre.adapters.MenuOptionsAdapter;
import uk.co.selbevel.lebistrotpierre.fragments.ReviewAppDialog;
import uk.co.selbevel.lebistrotpierre.model.Customer;
import uk.co.selbevel.lebistrotpierre.model.responses.BaseResponse;
import uk.co.selbevel.lebistrotpierre.model.responses.CustomerCardResponse;
import uk.co.selbevel.lebistrotpierre.model.responses.CustomerResponse;
import uk.co.selbevel.lebistrotpierre.model.responses.CustomerRewardsResponse;

public class VenueHomeActivity extends BaseActivity {
	private TextView _tv_userGreetingLabel;
	private TextView _tv_userName;
	private TextView _tv_pointsUpdated;
	private TextView _tv_pointsBalance;
	private TextView _tv_userOffersBadge;
	/**
	 * Renders the hour and minute, the literal word "on" followed by a line break, then weekday,
	 * day number, full month name and year, using UK English names.
	 */
	private final SimpleDateFormat lastUpdatedDisplayFormat = new SimpleDateFormat("HH:mm 'on\n' EEEE d MMMM yyyy", Locale.UK);

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_venue_home);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// The title is hidden only when a toolbar was found and installed as the action bar; any
		// exception is printed and ignored so the screen still opens.
		if (toolbar != null && getSupportActionBar() != null) {
			try {
				getSupportActionBar().setDisplayShowTitleEnabled(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		ll_menuContainer = (LinearLayout) findViewById(R.id.ll_menuContainer);

		ListView lv_menuOptions = (ListView) findViewById(R.id.lv_menuOptions);
		MenuOptionsAdapter menuAdapter = new MenuOptionsAdapter(this);
		lv_menuOptions.setAdapter(menuAdapter);
		lv_menuOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each position is a fixed index into the adapter's rows, so reordering the
				// adapter requires changing these cases; a position outside 0 to 7 does nothing.
				switch (position) {
				case 0:
					Intent pointsBalanceIntent = new Intent(VenueHomeActivity.this, UserPointsBalanceActivity.class);
					startActivity(pointsBalanceIntent);
					overridePendingTransition(R.anim.slide_from_right_to_center, R.anim.stay);
					break;
				case 1:
					Intent rewardsIntent = new Intent(VenueHomeActivity.this, UserRewardsActivity.class);
					startActivity(rewardsIntent);
					overridePendingTransition(R.anim.slide_from_right_to_center, R.anim.stay);
					break;
				case 2:
					Intent menuIntent = new Intent(VenueHomeActivity.this, VenueMenuActivity.class);
					startActivity(menuIntent);
					overridePendingTransition(R.anim.slide_from_right_to_center, R.anim.stay);
					break;
				case 3:
					Intent locationsIntent = new Intent(VenueHomeActivity.this, LocationsActivity.class);
					startActivity(locationsIntent);
					overridePendingTransition(R.anim.slide_from_right_to_center, R.anim.stay);
					break;
				case 4:
					Intent bookingsIntent = new Intent(VenueHomeActivity.this, BookingsActivity.class);
					startActivity(bookingsIntent);
					overridePendingTransition(R.anim.slide_from_right_to_center, R.anim.stay);
					break;
				case 5:
					Intent settingsIntent = new Intent(VenueHomeActivity.this, SettingsActivity.class);
					startActivity(settingsIntent);
					overridePendingTransition(R.anim.slide_from_right_to_center, R.anim.stay);
					break;
				case 6:
					Intent feedbackIntent = new Intent(VenueHomeActivity.this, WebActivity.class);
					// The feedback page is opened in WebActivity, with the URL taken from a string
					// resource and passed under WebURLKey.
					feedbackIntent.putExtra(WebActivity.WebURLKey, getString(R.string.feedback_url));
					startActivity(feedbackIntent);
					overridePendingTransition(R.anim.slide_from_right_to_center, R.anim.stay);
					break;
				case 7:
					// Unlike the loyalty card button below, this entry opens the card screen
					// without checking login state or attached cards, and it turns off the
					// transition animation in both directions.
					Intent intent = new Intent(VenueHomeActivity.this, UserLoyaltyCardActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);
					overridePendingTransition(0, 0);
					break;
				}
			}
		});

		Typeface tfVoltaire = FontCacheHelper.getFont(getAssets(), "VoltaireSerif-Regular.otf");

		_tv_userGreetingLabel = (TextView) findViewById(R.id.tv_userGreetingLabel);
		_tv_userGreetingLabel.setTypeface(tfVoltaire);
		_tv_userGreetingLabel.setText(getUserGreeting());
		_tv_userName = (TextView) findViewById(R.id.tv_userName);
		_tv_pointsUpdated = (TextView) findViewById(R.id.tv_pointsUpdated);
		_tv_pointsBalance = (TextView) findViewById(R.id.tv_pointsBalance);
		TextView tv_pointsBalanceLabel = (TextView) findViewById(R.id.tv_pointsBalanceLabel);
		_tv_userOffersBadge = (TextView) findViewById(R.id.tv_myOffersBadge);

		Button btn_viewLoyaltyCard = (Button) findViewById(R.id.btn_viewLoyaltyCard);
		if (btn_viewLoyaltyCard != null) {
			btn_viewLoyaltyCard.setTypeface(tfVoltaire);
			btn_viewLoyaltyCard.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A guest is sent to the login screen. A logged-in user sees the card only if
					// the customer cached in onResume has at least one card; otherwise the tap
					// only writes a debug log.
					if (preferences.isLoggedIn()) {
						if (_customer != null && _customer.CARDS.size() > 0) {
							Intent intent = new Intent(VenueHomeActivity.this, UserLoyaltyCardActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							startActivity(intent);
							overridePendingTransition(0, 0);
						} else {
							Log.d("TXD/API", "No attached cards found");
						}
					} else {
						Intent intent = new Intent(VenueHomeActivity.this, UserLoginActivity.class);
						startActivity(intent);
						overridePendingTransition(0, 0);
					}
				}
			});
		}

		Button btn_viewOffers = (Button) findViewById(R.id.btn_viewOffers);
		if (btn_viewOffers != null) {
			btn_viewOffers.setTypeface(tfVoltaire);
			btn_viewOffers.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent rewardsIntent = new Intent(VenueHomeActivity.this, UserRewardsActivity.class);
					startActivity(rewardsIntent);
					overridePendingTransition(R.anim.slide_from_right_to_center, R.anim.stay);
				}
			});
		}

		Button btn_viewRewards = (Button) findViewById(R.id.btn_viewRewards);
		if (btn_viewRewards != null) {
			btn_viewRewards.setTypeface(tfVoltaire);
			btn_viewRewards.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(VenueHomeActivity.this, UserPointsBalanceActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_from_right_to_center, R.anim.stay);
				}
			});
		}

		// These three views are used without null checks, unlike the buttons and the balance
		// label, so the layout must contain them.
		_tv_userName.setTypeface(tfVoltaire);
		_tv_pointsBalance.setTypeface(tfVoltaire);
		_tv_userOffersBadge.setTypeface(tfVoltaire);

		if (tv_pointsBalanceLabel != null) {
			tv_pointsBalanceLabel.setTypeface(tfVoltaire);
		}
	}

	/**
	 * Holds the value last shown in the balance label so each animation starts where the previous
	 * one ended. Starting at 0, a cached balance of 120 counts up from 0 to 120, and a later
	 * server value of 135 counts from 120 to 135.
	 */
	private int _currentPointsBalance = 0;
	@Override
	protected void onResume() {
		super.onResume();

		// The Play Store link is built from this app's package name, and setPackage limits the
		// intent to the Play Store app. Both the review and dismiss callbacks close the dialog.
		if (preferences.shouldShowAppReviewDialog()) {
			final ReviewAppDialog reviewAppDialog = new ReviewAppDialog();
			reviewAppDialog.setOnReviewAppDialogListener(new ReviewAppDialog.OnReviewAppDialogListener() {
				@Override
				public void onDialogReview() {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
					intent.setPackage("com.android.vending");
					startActivity(intent);
					reviewAppDialog.dismiss();
				}

				@Override
				public void onDialogDismiss() {
					reviewAppDialog.dismiss();
				}
			});
			reviewAppDialog.show(getSupportFragmentManager(), "ReviewApp");
			// The shown time and count are recorded as soon as the dialog is displayed, not when
			// the user responds, so every display counts.
			preferences.setAppReviewLastShown(new Date());
			preferences.setTimesAppReviewDialogShown(preferences.getTimesAppReviewDialogShown() + 1);
		}

		// Recomputed on every resume because the hour may have passed 18:00 while the screen was
		// in the background.
		_tv_userGreetingLabel.setText(getUserGreeting());

		if (preferences.isLoggedIn()) {
			_customer = preferences.getCustomer();

			if (_customer != null) {
				if (_customer.KEYS != null && _customer.KEYS.size() > 0) {
					// The token arrives asynchronously; a failed task is dropped without retry,
					// and on success it is sent with only the first customer key.
					FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
						@Override
						public void onComplete(Task<String> task) {
							if (!task.isSuccessful()) {
								return;
							}
							try {
								String token = task.getResult();
								MyFirebaseMessagingService messagingService = new MyFirebaseMessagingService();
								messagingService.sendRegistrationToServer(token, _customer.KEYS.get(0));
							} catch (Exception exception) {
								exception.printStackTrace();
							}
						}
					});
				}

				updateNameLabel(_customer);

				// initial setup
				if (preferences.getCustomerCardInfo() != null) {
					// Shows the cached card balance at once so the label has a value before the
					// network refresh below completes.
					animatePoints(_currentPointsBalance, preferences.getCustomerCardInfo().POINTS);
					_currentPointsBalance = preferences.getCustomerCardInfo().POINTS;
				}

				// These three requests run independently and may complete in any order; each
				// callback updates only its own preferences and views.
				loadCustomer(_customer);
				loadLoyaltyCard(_customer);
				loadRewards(_customer);

				// A stored Date(0), the epoch, marks a balance that has never been fetched, so a
				// placeholder shows until the loyalty card callback stores the current time.
				if (preferences.getPointsBalanceLastUpdated().compareTo(new Date(0)) == 0) {
					_tv_pointsUpdated.setText("updating your points balance...");
				} else {
					_tv_pointsUpdated.setText(String.format("Your points balance as of %s",
							lastUpdatedDisplayFormat.format(preferences.getPointsBalanceLastUpdated())));
				}
			}
		} else {
			// Clearing the customer makes the card button and the menu-close refresh skip their
			// logged-in paths.
			_customer = null;
		}
	}

	/**
	 * Shows only the first name; it is called with the cached customer on resume and again with
	 * fresh data when loadCustomer succeeds.
	 */
	private void updateNameLabel(Customer customer) {
		_tv_userName.setText(customer.FNAME);
	}

	/**
	 * The menu list's container, shown and hidden by the toolbar toggle in onOptionsItemSelected.
	 */
	private LinearLayout ll_menuContainer;

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_home, menu);

		MenuItem menuItem = menu.findItem(R.id.action_menuToggle);
		// SRC_ATOP keeps the icon's shape but paints it orange. The same tint is applied again
		// after setIcon below, because setting the icon loads a new drawable without the filter.
		menuItem.getIcon().setColorFilter(ContextCompat.getColor(this, R.color.leBistrotAccentOrange), PorterDuff.Mode.SRC_ATOP);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		if (menuItem.getItemId() == R.id.action_menuToggle) {
			// Taps are ignored while a slide animation runs, so the open flag cannot fall out of
			// step with the container's position.
			if (!_isMenuAnimating) {
				_menuOpen = !_menuOpen;

				menuItem.setIcon(_menuOpen ? R.drawable.ic_close_white_24dp : R.drawable.ic_menu_white_24dp);
				menuItem.getIcon().setColorFilter(ContextCompat.getColor(this, R.color.leBistrotAccentOrange), PorterDuff.Mode.SRC_ATOP);

				// The action bar turns gray while the menu is open and back to blue when it
				// closes.
				getSupportActionBar().setBackgroundDrawable(_menuOpen ? new ColorDrawable(getResources().getColor(R.color.leBistrotStormyGray)) : new ColorDrawable(getResources().getColor(R.color.leBistrotBaseBlue)));

				ll_menuContainer.setVisibility(_menuOpen ? View.VISIBLE : View.GONE);

				int animationResource = _menuOpen ? R.anim.slide_from_top_to_bottom : R.anim.slide_from_bottom_to_top;

				ll_menuContainer.clearAnimation();
				Animation animation = AnimationUtils.loadAnimation(VenueHomeActivity.this, animationResource);
				// Fill-after holds the final slide position until onAnimationEnd clears the
				// animation.
				animation.setFillEnabled(true);
				animation.setFillAfter(true);

				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						_isMenuAnimating = true;
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						ll_menuContainer.clearAnimation();
						_isMenuAnimating = false;
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});

				ll_menuContainer.startAnimation(animation);

				// Only closing the menu can trigger a refresh. For example, a last update 90
				// seconds ago gives 90000 ms, which is 90 s and more than 60, so the card reloads;
				// 45 s does not. The epoch value for a balance never fetched gives a very large
				// difference and always reloads.
				if (!_menuOpen) {
					// only refresh our API data if we haven't refreshed recently,
					// basically 1 min
					Date dateNow = new Date();
					Date dateLastRefreshed = preferences.getPointsBalanceLastUpdated();

					long diff = dateNow.getTime() - dateLastRefreshed.getTime();
					long diffInSec = TimeUnit.MILLISECONDS.toSeconds(diff);

					Log.d("TXD/API", "diffInSec: " + diffInSec);

					if (diffInSec > 60 && _customer != null) {
						loadLoyaltyCard(_customer);
					}
				}
			}
		}

		return super.onOptionsItemSelected(menuItem);
	}

	/**
	 * Blurs the bitmap in place, overwriting the source pixels, and wraps the result in a
	 * drawable. The radius of 25 is the largest ScriptIntrinsicBlur accepts, and the U8_4 element
	 * expects four 8-bit channels per pixel.
	 */
	private BitmapDrawable generateBlurredBackground(Bitmap source) {
		RenderScript renderScript = RenderScript.create(VenueHomeActivity.this);
		final Allocation input = Allocation.createFromBitmap(renderScript, source);
		final Allocation output = Allocation.createTyped(renderScript, input.getType());
		final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
		script.setRadius(25f);
		script.setInput(input);
		script.forEach(output);
		output.copyTo(source);
		return new BitmapDrawable(getResources(), source);
	}

	private void loadCustomer(Customer customer) {
		// Requests customer/ followed by the first customer key. With no key it does nothing; when
		// offline it shows the no-internet alert instead.
		if (customer.KEYS.size() > 0) {
			if (isNetworkAvailable()) {
				APIConnectionAsync conn = new APIConnectionAsync(String.format("customer/%s", customer.KEYS.get(0)), "GET", new APIConnectionAsync.OnResponseCompletionListener() {
					@Override
					public void onResponseCompletion(BaseResponse result) {
						try {
							// Only a 200 CustomerResponse with non-null INFO replaces the stored
							// customer and refreshes the name; every other result is ignored.
							if (result != null) {
								if (result.CODE == 200) {
									if (result instanceof CustomerResponse) {
										CustomerResponse customerResponse = (CustomerResponse) result;
										if (customerResponse.INFO != null) {
											preferences.setCustomer(customerResponse.INFO);
											updateNameLabel(customerResponse.INFO);
										}
									}
								}
							}
						} catch (Exception exception) {
							exception.printStackTrace();
						}
					}
				});
				conn.execute();
			} else {
				showNoInternetAlert();
			}
		}
	}

	private void loadLoyaltyCard(Customer customer) {
		// Requests loyalty/ followed by the first card key. With no card it does nothing; when
		// offline it shows the no-internet alert.
		if (customer.CARDS.size() > 0) {
			if (isNetworkAvailable()) {
				APIConnectionAsync conn = new APIConnectionAsync(String.format("loyalty/%s", customer.CARDS.get(0)), "GET", new APIConnectionAsync.OnResponseCompletionListener() {
					@Override
					public void onResponseCompletion(BaseResponse result) {
						try {
							if (result != null) {
								if (result.CODE == 200) {
									if (result instanceof CustomerCardResponse) {
										CustomerCardResponse cardResponse = (CustomerCardResponse) result;

										// The card is saved only when it has a non-empty key, but
										// the balance is animated and the timestamp updated
										// whenever a 200 CardResponse arrives.
										if (!TextUtils.isEmpty(cardResponse.INFO.KEY)) {
											preferences.setCardResult(cardResponse.INFO);
										}

										animatePoints(_currentPointsBalance, cardResponse.INFO.POINTS);
										_currentPointsBalance = cardResponse.INFO.POINTS;

										try {
											// Stores the current time as the last update, which
											// the label below and the menu-close refresh check
											// both read.
											preferences.setPointsBalanceLastUpdated(new Date());
											_tv_pointsUpdated.setText(String.format("Your points balance as of %s",
													lastUpdatedDisplayFormat.format(preferences.getPointsBalanceLastUpdated())));
										} catch (Exception ex) {
											ex.printStackTrace();
										}
									}
								}
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
				conn.execute();
			} else {
				showNoInternetAlert();
			}
		}
	}

	private void loadRewards(Customer customer) {
		// Reads _customer rather than its parameter. It needs both a first customer key and a
		// first card key, and unlike the other two loaders it shows no alert when offline.
		if (preferences.isLoggedIn() && _customer != null) {

			String customerKey = null;
			String cardKey = null;
			if (_customer.KEYS != null && _customer.KEYS.size() > 0) {
				customerKey = _customer.KEYS.get(0);
			}
			if (_customer.CARDS != null && _customer.CARDS.size() > 0) {
				cardKey = _customer.CARDS.get(0);
			}

			if (customerKey != null && cardKey != null && isNetworkAvailable()) {
				APIConnectionAsync conn = new APIConnectionAsync(String.format("customer/%s/loyalty/%s/rewards", customerKey, cardKey), "GET", new APIConnectionAsync.OnResponseCompletionListener() {
					@Override
					public void onResponseCompletion(BaseResponse result) {
						if (result != null) {
							try {
								if (result.CODE == 200) {
									if (result instanceof CustomerRewardsResponse) {
										CustomerRewardsResponse response = (CustomerRewardsResponse) result;

										// The badge shows the reward count, so three rewards
										// display "3". An empty list, a 404 or any other code
										// hides it; INVISIBLE keeps its layout space. A null
										// result leaves the badge unchanged.
										if (response.REWARDS != null && response.REWARDS.size() > 0) {
											_tv_userOffersBadge.setText(String.format("%d", response.REWARDS.size()));
											_tv_userOffersBadge.setVisibility(View.VISIBLE);
										} else {
											_tv_userOffersBadge.setVisibility(View.INVISIBLE);
										}
									}
								} else if (result.CODE == 404) {
									_tv_userOffersBadge.setVisibility(View.INVISIBLE);
								} else {
									_tv_userOffersBadge.setVisibility(View.INVISIBLE);
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}
				});
				conn.execute();
			}
		}
	}

	/**
	 * Uses the device's local hour: 18:00 through 23:59 gives Bonsoir and 00:00 through 17:59
	 * gives Bonjour, so at 17:59 the hour is 17 and the result is Bonjour.
	 */
	private String getUserGreeting() {
		Calendar now = Calendar.getInstance();
		int hours = now.get(Calendar.HOUR_OF_DAY);

		if (hours >= 18) {
			return "Bonsoir";
		} else {
			return "Bonjour";
		}
	}

	/**
	 * Tracks whether the menu container is open; toggled only in onOptionsItemSelected.
	 */
	private boolean _menuOpen = false;
	/**
	 * Set when a menu slide starts and cleared when it ends, blocking the toggle in between.
	 */
	private boolean _isMenuAnimating = false;
	/**
	 * Counts the balance label from oldValue to newValue over one second, creating a new animator
	 * on each call.
	 */
	private void animatePoints(int oldValue, int newValue) {
		ValueAnimator pointsAnimator = new ValueAnimator();
		// Boxed Integers as object values need the custom evaluator set below, which supplies the
		// in-between values.
		pointsAnimator.setObjectValues(oldValue, newValue);
		pointsAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				_tv_pointsBalance.setText(String.valueOf(animation.getAnimatedValue()));
			}
		});
		pointsAnimator.setEvaluator(new TypeEvaluator<Integer>() {
			@Override
			public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
				// Interpolates linearly and rounds to a whole number of points; from 100 to 150 at
				// fraction 0.5 it gives 100 + 50 × 0.5 = 125.
				return Math.round(startValue + (endValue - startValue) * fraction);
			}
		});
		pointsAnimator.setDuration(1000);
		pointsAnimator.start();
	}
}
