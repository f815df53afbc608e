/*
 * Shows the details of one venue passed in the launching intent under "selectedVenue", and closes
 * at once if none is given. onCreate binds the venue's fields into the layout, hides the email,
 * address, phone and booking views whose data is empty, and wires each button to an outside
 * action: an email app, the dialer, the in-app web page for booking, or map directions. The venue
 * container scales up on every resume and scales down before the activity finishes. The close
 * button, a background tap and back all trigger the scale-down. Both animations use
 * _ll_venueContainer, which onCreate sets before onResume runs.
 */
package uk.co.selbevel.lebistrotpierre.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.nostra13.universalimageloader.core.ImageLoader;

import uk.co.selbevel.lebistrotpierre.FontCacheHelper;
import uk.co.selbevel.lebistrotpierre.R;
import uk.co.selbevel.lebistrotpierre.model.Venue;

public class VenueActivity extends BaseActivity {
	/**
	 * Stays null unless the intent carries a Venue under "selectedVenue"; every listener below
	 * reads it.
	 */
	private Venue _selectedVenue = null;
	private LinearLayout _ll_venueContainer;
	
	/**
	 * Loaded from assets in onCreate; if loading throws, the error is logged and these stay null
	 * when passed to setTypeface.
	 */
	private Typeface tf_folioLight;
	private Typeface tf_voltaireSerif;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_venue);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("selectedVenue"))
			_selectedVenue = (Venue) getIntent().getExtras().getParcelable("selectedVenue");

		// With no venue there is nothing to show, so the screen finishes with no transition
		// animation and skips all view setup.
		if (_selectedVenue == null) {
			finish();
			overridePendingTransition(0, 0);
			return;
		}
		
		try {
	        tf_folioLight = FontCacheHelper.getFont(getAssets(), "Folio_Light.ttf");
	        tf_voltaireSerif = FontCacheHelper.getFont(getAssets(), "VoltaireSerif-Regular.otf");
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
		
		// A background tap does the same as the close button: it runs the scale-down, which
		// finishes the activity when it ends.
		RelativeLayout rl_container = (RelativeLayout) findViewById(R.id.rl_container);
		if (rl_container != null) {
			rl_container.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					animateScaleDown();
				}
			});
		}
		
		_ll_venueContainer = (LinearLayout) findViewById(R.id.ll_venueContainer);
		
		ImageButton btn_close = (ImageButton) findViewById(R.id.btn_close);
		if (btn_close != null) {
			btn_close.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					animateScaleDown();
				}
			});
		}
		
		Button btn_emailVenue = (Button) findViewById(R.id.btn_emailVenue);
		if (btn_emailVenue != null) {
			btn_emailVenue.setTypeface(tf_voltaireSerif);
			
			// The button is wired only for a non-empty EMAIL; null or "" hides it instead.
			if (_selectedVenue.EMAIL != null && _selectedVenue.EMAIL.length() > 0) {
				btn_emailVenue.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// EXTRA_EMAIL takes an array of recipients, so the single address is
						// wrapped in one.
						String[] emailAddresses = new String[] { _selectedVenue.EMAIL };
						
						Intent emailIntent = new Intent(Intent.ACTION_SEND);
						emailIntent.putExtra(Intent.EXTRA_EMAIL, emailAddresses);
						emailIntent.setType("text/plain");
						
						// Without an app to send it, the tap does nothing, as for directions.
						if (emailIntent.resolveActivity(getPackageManager()) != null) {
							startActivity(emailIntent);
						}
					}
				});
				
			} else {
				btn_emailVenue.setVisibility(View.GONE);
			}
		}
		
		ImageView iv_venueImage = (ImageView) findViewById(R.id.iv_venueImage);
		if (iv_venueImage != null) {
			// displayImage fills the view asynchronously; a thrown exception is logged and the
			// view is left as laid out.
			if (_selectedVenue.IMAGEURL != null) {
				try {
					ImageLoader.getInstance().displayImage(_selectedVenue.IMAGEURL, iv_venueImage);					
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		
		TextView tv_venueName = (TextView) findViewById(R.id.tv_venueName);
		if (tv_venueName != null) {
			tv_venueName.setTypeface(tf_voltaireSerif);			
			tv_venueName.setText(_selectedVenue.NAME);
		}
		
		TextView tv_venueAddress = (TextView) findViewById(R.id.tv_venueAddress);
		if (tv_venueAddress != null) {
			tv_venueAddress.setTypeface(tf_voltaireSerif);

			// Address lines are joined one per line, so ["1 High St", "London"] shows on two
			// lines; an empty list hides the view.
			if (_selectedVenue.getAddressLines().size() > 0) {
				tv_venueAddress.setText(TextUtils.join("\n", _selectedVenue.getAddressLines()));
			} else {
				tv_venueAddress.setVisibility(View.GONE);
			}
		}
		
		Button btn_telephoneNumber = (Button) findViewById(R.id.btn_telephoneNumber);
		if (btn_telephoneNumber != null) {
			btn_telephoneNumber.setTypeface(tf_voltaireSerif);
			
			// Visibility follows whether PHONE is non-empty; the click listener below is attached
			// in both cases.
			if (_selectedVenue.PHONE != null && _selectedVenue.PHONE.length() > 0) {
				btn_telephoneNumber.setVisibility(View.VISIBLE);
				
			} else {
				btn_telephoneNumber.setVisibility(View.GONE);				
			}
			
			btn_telephoneNumber.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// ACTION_DIAL opens the dialer with the number filled in and does not
						// place the call; devices without telephony get a dialog instead, and any
						// exception is logged.
						if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
					        Intent intent = new Intent(Intent.ACTION_DIAL);
					        intent.setData(Uri.parse("tel:" + _selectedVenue.PHONE));
					        startActivity(intent);
				        } else {
				        	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(VenueActivity.this, R.style.AppCompatAlertDialogStyle);
				        	// The empty OK listener leaves the button to simply dismiss the
				        	// dialog.
				        	alertDialogBuilder.setMessage("Sorry, phone calling is not available").setNeutralButton("OK", new DialogInterface.OnClickListener() {
				        		public void onClick(DialogInterface dialog, int which) {
				        		}
				        	});
				        	alertDialogBuilder.show();
				        }

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		
		Button btn_bookTable = (Button) findViewById(R.id.btn_bookTable);
		if (btn_bookTable != null) {
			btn_bookTable.setTypeface(tf_voltaireSerif);
			
			// A non-empty BOOKINGURL opens in WebActivity with a slide-in transition; otherwise
			// the button is hidden.
			if (_selectedVenue.BOOKINGURL != null && _selectedVenue.BOOKINGURL.length() > 0) {
				btn_bookTable.setVisibility(View.VISIBLE);
				
				btn_bookTable.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent bookingIntent = new Intent(VenueActivity.this, WebActivity.class);
			    		bookingIntent.putExtra(WebActivity.WebURLKey, _selectedVenue.BOOKINGURL);
			    		startActivity(bookingIntent);
			    		overridePendingTransition(R.anim.slide_from_right_to_center, R.anim.stay);						
					}
				});
				
			} else {				
				btn_bookTable.setVisibility(View.GONE);
			}
		}
		
		Button btn_directions = (Button) findViewById(R.id.btn_directions);
		if (btn_directions != null) {
			btn_directions.setTypeface(tf_voltaireSerif);
			
			btn_directions.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Latitude and longitude go in through %s, so 51.5 and -0.12 give
					// daddr=51.5,-0.12.
					String directionsUrl = String.format("http://maps.google.com/maps?daddr=%s,%s&mode=driving", _selectedVenue.POSTAL_LAT, _selectedVenue.POSTAL_LON);
					
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(directionsUrl));
					// The intent is limited to the Google Maps package; if that app is missing,
					// resolveActivity returns null and the tap does nothing.
					intent.setPackage("com.google.android.apps.maps");
					if (intent.resolveActivity(getPackageManager()) != null) {
						startActivity(intent);
					}
				}
			});
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The scale-up runs on each resume, including on return from the booking page or the
		// dialer.
		animateScaleUp();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
	/**
	 * The inherited back handling runs first, then the scale-down starts, whose end also calls
	 * finish.
	 */
	@Override
    public void onBackPressed() {		
		super.onBackPressed();
		
		animateScaleDown();
    }
	
	private void animateScaleUp() {
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.scale_045_100);
		// Fill-after keeps the container at the animation's last frame rather than snapping back
		// to its laid-out size.
		anim.setFillEnabled(true);
		anim.setFillAfter(true);
		
		_ll_venueContainer.startAnimation(anim);
	}
	
	private void animateScaleDown() {
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.scale_100_045);
		anim.setFillEnabled(true);
		anim.setFillAfter(true);
		
		// finish waits for the animation to end so the container visibly shrinks first; the zero
		// transition then stops a second, system window animation.
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {						
				finish();
				overridePendingTransition(0, 0);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		
		_ll_venueContainer.startAnimation(anim);
	}

}
