/*
 * Specialises the shared account-fields adapter for sign-up. It adds a footer with a sign-up
 * button, three toggles for terms, email consent and SMS consent, and linked disclaimer texts,
 * plus a sign-up header. The toggle states live in three adapter fields rather than in the holder,
 * so a footer recreated by onCreateViewHolder redraws any tick already set. Each click flips a
 * field, redraws that button and reports the new value to the account-field listener if one is
 * set. onBindViewHolder adds one step to the superclass binding: showing or hiding the sign-up
 * button.
 */
package uk.co.selbevel.lebistrotpierre.adapters;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import uk.co.selbevel.lebistrotpierre.HTMLHelper;
import uk.co.selbevel.lebistrotpierre.R;

public class UserSignUpFieldsAdapter extends AbstractUserAccountFieldsAdapter {

    /**
     * All three flags start false, matching an unticked footer.
     */
    private boolean _hasAgreedTerms = false;
    private boolean _hasConsentEmail = false;
    private boolean _hasConsentSMS = false;

    public UserSignUpFieldsAdapter(Activity activity) {
        super(activity);
    }

    private static class FooterViewHolder extends RecyclerView.ViewHolder {

        Button btn_signUp;
        ImageButton btn_acceptTerms;
        ImageButton btn_emailConsent;
        ImageButton btn_smsConsent;
        TextView tv_termsDisclaimer;
        TextView tv_privacyDisclaimer;
        TextView tv_consentDisclaimer;
        TextView tv_smsConsentLabel;
        TextView tv_emailConsentLabel;

        private FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == TYPE_FOOTER){
            View v = getLayoutInflater().inflate(R.layout.listview_signup_footer, parent, false);
            final FooterViewHolder vh = new FooterViewHolder(v);
            // A minimum height of 0 lets the footer shrink to its content.
            vh.itemView.setMinimumHeight(0);

            vh.btn_signUp = (Button)v.findViewById(R.id.btn_signUp);
            vh.btn_signUp.setTypeface(tf_voltaireRegular);
            vh.btn_acceptTerms = (ImageButton)v.findViewById(R.id.btn_acceptTerms);

            // Restores the tick if the terms were accepted before this footer was created. The
            // done icon is tinted with the accent colour using SRC_ATOP, which colours only the
            // icon's drawn pixels.
            if(_hasAgreedTerms){
                vh.btn_acceptTerms.setImageResource(R.drawable.ic_done_black_36dp);
                vh.btn_acceptTerms.getDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.leBistrotAccentOrange), PorterDuff.Mode.SRC_ATOP);
            }

            vh.tv_termsDisclaimer = (TextView)v.findViewById(R.id.tv_termsDisclaimer);
            vh.tv_termsDisclaimer.setTypeface(tf_folioLight);
            // The terms URL from resources is put into the disclaimer's format string, and the
            // result is parsed as HTML so the link renders. LinkMovementMethod makes that link
            // respond to taps.
            vh.tv_termsDisclaimer.setText(HTMLHelper.fromHTML(String.format(getContext().getText(R.string.discalimer_terms).toString(), getContext().getString(R.string.url_terms_conditions))));
            vh.tv_termsDisclaimer.setMovementMethod(LinkMovementMethod.getInstance());

            // Each tap flips the flag, then either shows the tinted tick or clears the image
            // entirely, and reports the new state. The flag flips even when no listener is set.
            vh.btn_acceptTerms.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    _hasAgreedTerms = !_hasAgreedTerms;

                    if(_hasAgreedTerms){
                        vh.btn_acceptTerms.setImageResource(R.drawable.ic_done_black_36dp);
                        vh.btn_acceptTerms.getDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.leBistrotAccentOrange), PorterDuff.Mode.SRC_ATOP);
                    }
                    else {
                        vh.btn_acceptTerms.setImageDrawable(null);
                    }

                    if(getAccountFieldListener() != null){
                        getAccountFieldListener().onTermsButtonClick(_hasAgreedTerms);
                    }
                }
            });

            vh.tv_privacyDisclaimer = (TextView)v.findViewById(R.id.tv_privacyDisclaimer);
            vh.tv_privacyDisclaimer.setTypeface(tf_folioLight);
            String text = getContext().getText(R.string.discalimer_privacy_policy).toString();
            // Follows the same pattern as the terms disclaimer, using the privacy-policy URL.
            vh.tv_privacyDisclaimer.setText(HTMLHelper.fromHTML(String.format(text, getContext().getString(R.string.url_privacy_policy))));
            vh.tv_privacyDisclaimer.setMovementMethod(LinkMovementMethod.getInstance());

            vh.btn_emailConsent = (ImageButton)v.findViewById(R.id.btn_consentEmail);
            // The email tick is restored the same way as the terms tick.
            if(_hasConsentEmail){
                vh.btn_emailConsent.setImageResource(R.drawable.ic_done_black_36dp);
                vh.btn_emailConsent.getDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.leBistrotAccentOrange), PorterDuff.Mode.SRC_ATOP);
            }

            vh.tv_consentDisclaimer = (TextView)v.findViewById(R.id.tv_termsConsent);
            vh.tv_consentDisclaimer.setTypeface(tf_folioLight);

            // Formatted with no arguments, so the consent string must hold no specifier that needs
            // one, or String.format throws; an escaped %% becomes a single %.
            String consentText = String.format(getContext().getText(R.string.consents).toString());
            vh.tv_consentDisclaimer.setText(HTMLHelper.fromHTML(consentText));
            vh.tv_consentDisclaimer.setMovementMethod(LinkMovementMethod.getInstance());

            // Works like the terms toggle but drives the email-consent flag and reports through
            // onEmailButtonClick.
            vh.btn_emailConsent.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    _hasConsentEmail = !_hasConsentEmail;

                    if(_hasConsentEmail){
                        vh.btn_emailConsent.setImageResource(R.drawable.ic_done_black_36dp);
                        vh.btn_emailConsent.getDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.leBistrotAccentOrange), PorterDuff.Mode.SRC_ATOP);
                    }
                    else {
                        vh.btn_emailConsent.setImageDrawable(null);
                    }

                    if(getAccountFieldListener() != null){
                        getAccountFieldListener().onEmailButtonClick(_hasConsentEmail);
                    }
                }
            });

            vh.btn_smsConsent = (ImageButton)v.findViewById(R.id.btn_consentSMS);
            if(_hasConsentSMS){
                vh.btn_smsConsent.setImageResource(R.drawable.ic_done_black_36dp);
                vh.btn_smsConsent.getDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.leBistrotAccentOrange), PorterDuff.Mode.SRC_ATOP);
            }

            // The SMS toggle follows the same steps for its own flag.
            vh.btn_smsConsent.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    _hasConsentSMS = !_hasConsentSMS;

                    if(_hasConsentSMS){
                        vh.btn_smsConsent.setImageResource(R.drawable.ic_done_black_36dp);
                        vh.btn_smsConsent.getDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.leBistrotAccentOrange), PorterDuff.Mode.SRC_ATOP);
                    }
                    else {
                        vh.btn_smsConsent.setImageDrawable(null);
                    }

                    if(getAccountFieldListener() != null){
                        getAccountFieldListener().onSMSButtonClick(_hasConsentSMS);
                    }
                }
            });

            // Sign-up reuses the listener's apply callback, the same one the edit footer's apply
            // button calls.
            vh.btn_signUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(getAccountFieldListener() != null){
                        getAccountFieldListener().onApplyButtonClick();
                    }
                }
            });

            return vh;

        } else if(viewType == TYPE_HEADER){

            // Built the same way as the edit adapter's header, but titled with the sign-up button
            // text and the sign-up subtitle.
            LinearLayout header = (LinearLayout) getLayoutInflater().inflate(R.layout.listview_header, parent, false);
            HeaderViewHolder vh = new HeaderViewHolder(header);

            vh.tv_header = (TextView)header.findViewById(R.id.tv_pointsBalance);
            vh.tv_subheader = (TextView)header.findViewById(R.id.tv_subheader);

            if(vh.tv_header != null) {
                vh.tv_header.setTypeface(tf_voltaireRegular);
                vh.tv_header.setText(R.string.button_signup);
            }

            if(vh.tv_subheader != null) {
                vh.tv_subheader.setVisibility(View.VISIBLE);
                vh.tv_subheader.setTypeface(tf_folioLight);
                vh.tv_subheader.setText(R.string.sign_up_subtitle);
            }

            return vh;
        }

        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        super.onBindViewHolder(holder, position);

        // Only the footer gets extra binding. On every bind its sign-up button is shown, or
        // removed from layout, according to getSignUpButtonVisible, so the button matches that
        // value only once the footer is rebound.
        if(holder instanceof FooterViewHolder) {
            FooterViewHolder footer = (FooterViewHolder) holder;
            footer.btn_signUp.setVisibility(getSignUpButtonVisible() ? View.VISIBLE : View.GONE);
        }
    }
}
