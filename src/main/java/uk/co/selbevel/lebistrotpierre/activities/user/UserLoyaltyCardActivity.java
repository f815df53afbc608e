/*
 * Shows the signed-in customer's loyalty card as a pop-up card with the first name, the first card
 * number spaced out, and a 240-pixel square QR code of that number. onCreate binds the views and
 * the close handlers. onResume fills them from stored preferences and scales the card container
 * up. Every exit route (background tap, close button, back, pause) runs the scale-down animation,
 * and its end finishes the activity with no window transition. Both animation helpers use the card
 * container field, so it must be bound in onCreate before onResume starts an animation.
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

public class UserLoyaltyCardActivity extends BaseActivity {

    private TextView tv_userName;
    private TextView tv_qrCode;
    private ImageView imgLoyaltyQrCode;
    private LinearLayout ll_cardContainer;

    //region Inherited Life Cycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_loyalty_card);
        RelativeLayout rl_container = (RelativeLayout)findViewById(R.id.rl_container);
        // The background container is optional in the layout; a tap outside the card closes it the
        // same way the close button does.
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

        tv_userName = (TextView)findViewById(R.id.tv_userName);
        if(tv_userName != null)
            tv_userName.setTypeface(voltaireSerif);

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

        // Only a logged-in customer gets the name and card filled in; otherwise the stored
        // customer is cleared and the empty card still animates in.
        if (preferences.isLoggedIn())// user validated already
        {
            _customer = preferences.getCustomer();

            /**
             * Display customer name
             */
            tv_userName.setText(_customer.FNAME);

            // Only the customer's first card is shown; with no cards, the number and QR image keep
            // their layout defaults.
            if (_customer.CARDS.size() > 0) {
                String cardId =_customer.CARDS.get(0);
                // Space out the card number for display
                StringBuilder sb = new StringBuilder(cardId);
                // The length is re-read on each pass because inserts grow the string, and stepping
                // by two after an insert puts a space between every character, e.g. "1234" becomes
                // "1 2 3 4"; a space already at the checked position is left alone.
                for(int i = 1;i<sb.toString().length();i = i + 2){
                    if(sb.toString().charAt(i) != ' ')
                        sb.insert(i," ");
                }
                tv_qrCode.setText(sb.toString());
                QRGenerator qrGenerator = new QRGenerator();
                try
                {
                    int qrSize = 240;
                    // The QR encodes the raw card id, not the spaced display text.
                    Bitmap qrBitmap = qrGenerator.generateQRCode(cardId,qrSize,qrSize);
                    if(qrBitmap != null){
                        imgLoyaltyQrCode.setVisibility(View.VISIBLE);
                        imgLoyaltyQrCode.setImageBitmap(qrBitmap);
                    }
                }
                catch (Exception ex){
                    // Any exception from generation hides the image, while a null bitmap leaves
                    // its visibility as it was.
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
    protected void onPause() {
        super.onPause();
        // Leaving the screen plays the scale-down, whose end calls finish, so the card closes
        // whenever the activity is paused.
        animateScaleDown();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so closing happens only when the scale-down ends.
        animateScaleDown();
    }
    //endregion

    //region Private Methods
    private void animateScaleUp(){
        Animation scaleUpAnimation = AnimationUtils.loadAnimation(this,R.anim.scale_045_100);
        scaleUpAnimation.setFillEnabled(true);
        // Fill-after keeps the container at its final scale instead of snapping back to layout
        // size when the animation stops.
        scaleUpAnimation.setFillAfter(true);
        ll_cardContainer.startAnimation(scaleUpAnimation);
    }

    private void animateScaleDown()
    {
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
                // A zero transition keeps a window animation from playing over the card's own
                // shrink.
                overridePendingTransition(0,0);
            }
        });

        ll_cardContainer.startAnimation(scaleDownAnimation);
    }
    //endregion
}
