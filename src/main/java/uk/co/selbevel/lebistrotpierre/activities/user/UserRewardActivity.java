/*
 * Shows a chosen reward as a pop-up card in the loyalty card layout. The reward name goes in the
 * name slot, the description is hidden, and the customer's first card number is spaced out with a
 * 240-pixel QR code of it. The reward arrives as a Parcelable extra under "selectedReward", and
 * without it the activity calls finish. onResume fills the views and scales the card up; a
 * background tap, the close button and back each run the scale-down, whose end finishes with no
 * window transition. Both animation helpers clear any animation on the container before starting
 * their own.
 */
package uk.co.selbevel.lebistrotpierre.activities.user;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.co.selbevel.lebistrotpierre.FontCacheHelper;
import uk.co.selbevel.lebistrotpierre.QRGenerator;
import uk.co.selbevel.lebistrotpierre.R;
import uk.co.selbevel.lebistrotpierre.activities.BaseActivity;
import uk.co.selbevel.lebistrotpierre.model.Reward;

public class UserRewardActivity extends BaseActivity
{
    private Reward _selectedReward;
    private TextView tv_rewardName;
    private TextView tv_rewardDescription;
    private TextView tv_qrCode;
    private ImageView imgLoyaltyQrCode;
    private LinearLayout ll_cardContainer;

    //region Inherited Life Cycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_loyalty_card);

        Bundle extras = getIntent().getExtras();
        // Extras are null when the activity is launched with a bare intent, so both checks guard
        // the read.
        if (extras!= null && extras.containsKey("selectedReward"))
            _selectedReward = (Reward) getIntent().getExtras().getParcelable("selectedReward");


        if(_selectedReward == null){


            // A missing reward closes the screen with no window transition, since there is nothing
            // to show.
            finish();
            overridePendingTransition(0,0);
        }

        RelativeLayout rl_container = (RelativeLayout)findViewById(R.id.rl_container);
        if(rl_container != null){
            rl_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    animateScaleDown();
                }
            });
        }
        ll_cardContainer = (LinearLayout)findViewById(R.id.ll_cardContainer);

        final Typeface voltaireSerif = FontCacheHelper.getFont(getAssets(),"VoltaireSerif-Regular.otf");

        // The layout is shared with the loyalty card, so the reward name goes into the view with
        // the user name id.
        tv_rewardName = (TextView)findViewById(R.id.tv_userName);
        if(tv_rewardName != null)
            tv_rewardName.setTypeface(voltaireSerif);

        tv_rewardDescription = (TextView)findViewById(R.id.tv_userDescription);

        imgLoyaltyQrCode = (ImageView)findViewById(R.id.imgLoyaltyQrCode);
        tv_qrCode = (TextView)findViewById(R.id.tv_qrCode);

        /**
         * Close button configuration
         */
        ImageButton btn_close = (ImageButton)findViewById(R.id.btn_close);
        if(btn_close != null)
            btn_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    animateScaleDown();
                }
            });

    }

    @Override
    protected void onResume() {
        super.onResume();

        if (preferences.isLoggedIn())// user validated already
        {
            _customer = preferences.getCustomer();

            /**
             * Display reward name
             */
            tv_rewardName.setText(_selectedReward.NAME);
            // The reward card has no description text, so its view is removed from layout.
            tv_rewardDescription.setVisibility(View.GONE);

            if (_customer.CARDS.size() > 0) {
                String cardId =_customer.CARDS.get(0);
                // Space out the card number for display
                StringBuilder sb = new StringBuilder(cardId);
                // Inserting at each odd index separates every character by one space, e.g. "9876"
                // becomes "9 8 7 6"; the length is re-read as the string grows.
                for(int i = 1;i<sb.toString().length();i = i + 2){
                    if(sb.toString().charAt(i) != ' ')
                        sb.insert(i," ");
                }
                tv_qrCode.setText(sb.toString());
                QRGenerator qrGenerator = new QRGenerator();
                try
                {
                    int qrSize = 240;
                    // The QR encodes the unspaced card id, so a scan yields the raw number.
                    Bitmap qrBitmap = qrGenerator.generateQRCode(cardId,qrSize,qrSize);
                    if(qrBitmap != null){
                        imgLoyaltyQrCode.setVisibility(View.VISIBLE);
                        imgLoyaltyQrCode.setImageBitmap(qrBitmap);
                    }
                }
                catch (Exception ex){
                    // Any exception from generation hides the image, while a null bitmap leaves
                    // its visibility unchanged.
                    imgLoyaltyQrCode.setVisibility(View.GONE);
                }

            }
        }
        else{
            _customer = null;
        }
        animateScaleUp();
    }

    @Override
    public void onBackPressed() {
        // super is not called; the activity closes only when the scale-down ends.
        animateScaleDown();
    }
    //endregion

    //region Private Methods
    private void animateScaleUp(){
        // Stops any animation still on the container so the scale-up replaces it cleanly.
        ll_cardContainer.clearAnimation();
        Animation scaleUpAnimation = AnimationUtils.loadAnimation(this,R.anim.scale_045_100);
        scaleUpAnimation.setFillEnabled(true);
        // Fill-after holds the full size once the animation ends instead of reverting to the
        // layout size.
        scaleUpAnimation.setFillAfter(true);
        ll_cardContainer.startAnimation(scaleUpAnimation);
    }

    private void animateScaleDown()
    {
        // Stops a scale-up still running, so a quick tap starts the shrink from the current
        // animation state at once.
        ll_cardContainer.clearAnimation();
        Animation scaleDownAnimation = AnimationUtils.loadAnimation(this,R.anim.scale_100_045);
        scaleDownAnimation.setFillEnabled(true);
        scaleDownAnimation.setFillAfter(true);

        scaleDownAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }
            @Override
            public void onAnimationRepeat(Animation animation) { }
            @Override
            public void onAnimationEnd(Animation animation) {
                finish();
                // A zero transition keeps a window animation from playing over the card's shrink.
                overridePendingTransition(0,0);
            }
        });

        ll_cardContainer.startAnimation(scaleDownAnimation);
    }
    //endregion
}
