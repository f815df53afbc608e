package uk.co.selbevel.lebistrotpierre.fragments;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import uk.co.selbevel.lebistrotpierre.FontCacheHelper;
import uk.co.selbevel.lebistrotpierre.R;

/**
 * Full-screen dialog asking the user to review the app. Both buttons only report to the listener,
 * and closing the dialog is left to it. A dialog rebuilt by the system (after a rotation) has no
 * listener, and either button just closes it.
 */
public class ReviewAppDialog extends DialogFragment {

    public interface OnReviewAppDialogListener {
        void onDialogDismiss();
        void onDialogReview();
    }

    public OnReviewAppDialogListener _reviewAppDialogListener;

    public void setOnReviewAppDialogListener(OnReviewAppDialogListener callback) {
        this._reviewAppDialogListener = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        // Inflated with a null parent because the builder hosts the view, so the dialog supplies
        // the layout params.
        View dialogReviewApp = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_review_app, null);

        Typeface TF_MEDIUM = FontCacheHelper.getFont(getActivity().getAssets(), "Folio_Medium.ttf");
        Typeface TF_LIGHT = FontCacheHelper.getFont(getActivity().getAssets(), "Folio_Light.ttf");

        TextView tvTitle = (TextView) dialogReviewApp.findViewById(R.id.tv_title);
        TextView tvSubTitle = (TextView) dialogReviewApp.findViewById(R.id.tv_subtitle);

        tvTitle.setTypeface(TF_MEDIUM);
        tvSubTitle.setTypeface(TF_LIGHT);

        Button btnCancel = (Button) dialogReviewApp.findViewById(R.id.btn_cancel);
        // With a listener set, Cancel calls onDialogDismiss and leaves closing the dialog to it.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_reviewAppDialogListener != null)
                    _reviewAppDialogListener.onDialogDismiss();
                else
                    dismiss();
            }
        });

        Button btnReview = (Button) dialogReviewApp.findViewById(R.id.btn_review);
        btnReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_reviewAppDialogListener != null)
                    _reviewAppDialogListener.onDialogReview();
                else
                    dismiss();
            }
        });

        builder.setView(dialogReviewApp);

        // Create the AlertDialog object and return it
        AlertDialog alertDialog = builder.create();
        // Done after create() so the window exists. MATCH_PARENT in both directions makes the
        // dialog fill the screen.
        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        return alertDialog;
    }
}
