/*
 * Pairs an EditText with a TextView so that one form field's input and its label or message are
 * kept together.
 */
package uk.co.selbevel.lebistrotpierre.model;

import android.widget.EditText;
import android.widget.TextView;

public class SignUpFieldContainer {

    public EditText editText;
    public TextView textView;

    public SignUpFieldContainer(EditText e, TextView t) {

        this.editText = e;
        this.textView = t;

    }
}
