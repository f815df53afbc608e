/*
 * Describes how one sign-up form input looks and behaves: its label, hint, input type, length and
 * character limits, keyboard action, and optional inner and right buttons with normal and selected
 * drawables. The typed constructor fills these in from one of the FIELD_TYPE constants, while the
 * other two constructors leave most of them to the caller. All fields are public and mutable, so
 * fieldValue, fieldError and fieldInnerButtonSelected can be changed after construction.
 */
package uk.co.selbevel.lebistrotpierre.model;

import android.content.Context;
import android.text.InputType;
import android.text.Spanned;
import android.view.inputmethod.EditorInfo;

import uk.co.selbevel.lebistrotpierre.R;

public class SignUpField {

    /**
     * fieldDigitRestriction lists the characters a field accepts and is set only for the mobile
     * number. fieldSupportingText is set only for the team member code.
     */
    public String fieldName, fieldHint, fieldValue, fieldDigitRestriction, fieldSupportingText;
    /**
     * The drawable fields hold R.drawable resource ids. They stay 0, the int default, when a type
     * sets none.
     */
    public int fieldInputType, fieldRightButtonDrawableNormal, fieldInnerButtonDrawableNormal,
                fieldRightButtonDrawableSelected, fieldInnerButtonDrawableSelected, fieldMaxLength,
                fieldType, fieldIMEActionId;
    public boolean fieldShowRightButton, fieldShowInnerButton, fieldFocusable, fieldInnerButtonSelected;
    public String fieldRightButtonTitle;
    /**
     * Error text is held as a Spanned so it can carry styling. No constructor sets it.
     */
    public Spanned fieldError;

    /**
     * Identifiers accepted by the typed constructor: 13 values from 0x00 to 0x0C, each handled by
     * exactly one switch case.
     */
    public static final int
            FIELD_TYPE_LOYALTYCARD  = 0x00,
            FIELD_TYPE_FIRSTNAME    = 0x01,
            FIELD_TYPE_LASTNAME     = 0x02,
            FIELD_TYPE_MOBILENUMBER = 0x03,
            FIELD_TYPE_EMAILADDRESS = 0x04,
            FIELD_TYPE_GENDER       = 0x05,
            FIELD_TYPE_DATEOFBIRTH  = 0x06,
            FIELD_TYPE_ADDRESS_LINE_1 = 0x07,
            FIELD_TYPE_ADDRESS_TOWN = 0x08,
            FIELD_TYPE_POSTCODE     = 0x09,
            FIELD_TYPE_PASSWORD     = 0x0A,
            FIELD_TYPE_LOCALBISTROT = 0x0B,
            FIELD_TYPE_EMPLOYEEREF  = 0x0C
                    ;

    /**
     * Blank field with buttons hidden, focusable, no right-button title, and -1 in both
     * fieldMaxLength and fieldIMEActionId when nothing is chosen. fieldType stays 0, which is the
     * same value as FIELD_TYPE_LOYALTYCARD.
     */
    public SignUpField() {
        super();

        this.fieldShowRightButton = false;
        this.fieldShowInnerButton = false;
        this.fieldFocusable = true;
        this.fieldInnerButtonSelected = false;
        this.fieldRightButtonTitle = null;
        this.fieldMaxLength = -1;
        this.fieldIMEActionId = -1;
    }

    /**
     * Generic field built from a caller-supplied name, hint and input type, with the same defaults
     * as the blank constructor. Here too fieldType stays 0.
     */
    public SignUpField(String fieldName, String fieldHint, int fieldInputType) {
        super();

        this.fieldFocusable = true;
        this.fieldMaxLength = -1;
        this.fieldIMEActionId = -1;

        this.fieldName = fieldName;
        this.fieldHint = fieldHint;
        this.fieldShowRightButton = false;
        this.fieldShowInnerButton = false;
        this.fieldInputType = fieldInputType;
    }

    /**
     * Sets the shared defaults first, then lets the matching case override them, so each case
     * names only what differs. A value outside 0x00..0x0C matches no case and leaves name, hint
     * and input type as null, null and 0.
     */
    public SignUpField(Context context, int fieldType) {
        super();

        this.fieldType = fieldType;

        this.fieldShowRightButton = false;
        this.fieldShowInnerButton = false;
        this.fieldFocusable = true;
        this.fieldInnerButtonSelected = false;
        this.fieldRightButtonTitle = null;
        this.fieldMaxLength = -1;
        this.fieldIMEActionId = -1;

        switch (fieldType) {
            case SignUpField.FIELD_TYPE_FIRSTNAME:
                this.fieldName      = context.getString(R.string.label_firstname);
                this.fieldHint      = "First Name";
                // An input type is a class ORed with flags: here plain text, capitalise each word,
                // and no keyboard suggestions.
                this.fieldInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
                this.fieldIMEActionId = EditorInfo.IME_ACTION_NEXT;

                break;
            case SignUpField.FIELD_TYPE_LASTNAME:
                this.fieldName      = context.getString(R.string.label_lastname);
                this.fieldHint      = "Last Name";
                this.fieldInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
                this.fieldIMEActionId = EditorInfo.IME_ACTION_NEXT;

                break;
            case SignUpField.FIELD_TYPE_LOYALTYCARD:
                this.fieldName      = context.getString(R.string.label_monpierrecard);
                this.fieldHint      = "Club Bistrot Pierre Card Number";
                // Card numbers use the phone keypad class and are capped at 10 characters. The
                // camera drawable is the inner button, and no selected drawable is set.
                this.fieldInputType = InputType.TYPE_CLASS_PHONE;
                this.fieldInnerButtonSelected        = false;
                this.fieldInnerButtonDrawableNormal  = R.drawable.ic_camera_alt_grey600_24dp;
                this.fieldShowInnerButton            = true;
                this.fieldMaxLength = 10;
                this.fieldIMEActionId = EditorInfo.IME_ACTION_NEXT;

                break;
            case SignUpField.FIELD_TYPE_MOBILENUMBER:
                this.fieldName      = context.getString(R.string.label_mobilenumber);
                this.fieldHint      = "Mobile Number";
                this.fieldInputType = InputType.TYPE_CLASS_NUMBER;

                this.fieldIMEActionId = EditorInfo.IME_ACTION_NEXT;

                // Accepted characters are the ten digits plus "." and "+", up to 12 characters in
                // all.
                this.fieldDigitRestriction = "0123456789.+";
                this.fieldMaxLength = 12;

                break;
            case SignUpField.FIELD_TYPE_ADDRESS_LINE_1:
                this.fieldName      = context.getString(R.string.label_addressline1);
                this.fieldHint      = "Address Line 1";
                this.fieldInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS;
                this.fieldShowRightButton = false;

                this.fieldIMEActionId = EditorInfo.IME_ACTION_NEXT;

                break;
            case SignUpField.FIELD_TYPE_ADDRESS_TOWN:
                this.fieldName      = context.getString(R.string.label_town);
                this.fieldHint      = context.getString(R.string.hint_town);
                this.fieldInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS;
                this.fieldShowRightButton = false;

                this.fieldIMEActionId = EditorInfo.IME_ACTION_NEXT;

                break;
            case SignUpField.FIELD_TYPE_POSTCODE:
                this.fieldName      = context.getString(R.string.label_postcode);
                this.fieldHint      = "Postcode";
                this.fieldInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
                // The postcode is the only field with a titled right button, "Look up", and its
                // keyboard action is search rather than next.
                this.fieldRightButtonTitle = "Look up";
                this.fieldShowRightButton = true;

                this.fieldIMEActionId = EditorInfo.IME_ACTION_SEARCH;

                break;
            case SignUpField.FIELD_TYPE_EMAILADDRESS:
                this.fieldName      = context.getString(R.string.label_emailaddress);
                this.fieldHint      = "Email Address";
                this.fieldInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;

                this.fieldIMEActionId = EditorInfo.IME_ACTION_NEXT;

                break;
            case SignUpField.FIELD_TYPE_PASSWORD:
                this.fieldName      = context.getString(R.string.label_password);
                this.fieldHint      = "Password";
                // The password variation masks the text. The inner button has a visibility-off
                // drawable for its normal state and a visibility drawable for its selected state,
                // and selected starts false.
                this.fieldInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
                this.fieldInnerButtonSelected        = false;
                this.fieldInnerButtonDrawableNormal   = R.drawable.ic_visibility_off_grey600_24dp;
                this.fieldInnerButtonDrawableSelected = R.drawable.ic_visibility_grey600_24dp;
                this.fieldShowInnerButton            = true;

                this.fieldIMEActionId = EditorInfo.IME_ACTION_NEXT;

                break;
            case SignUpField.FIELD_TYPE_DATEOFBIRTH:
                this.fieldName      = context.getString(R.string.label_dob);
                this.fieldHint      = "Date of Birth";
                // TYPE_NULL and not focusable, so the date is not typed. No IME action is set, so
                // fieldIMEActionId stays -1. A drop-down arrow is the inner button.
                this.fieldInputType = InputType.TYPE_NULL;
                this.fieldInnerButtonSelected        = false;
                this.fieldInnerButtonDrawableNormal  = R.drawable.ic_arrow_drop_down_grey600_24dp;
                this.fieldShowInnerButton            = true;
                this.fieldFocusable = false;

                break;
            case SignUpField.FIELD_TYPE_GENDER:
                this.fieldName      = context.getString(R.string.label_gender);
                this.fieldHint      = "Gender";
                // Same set-up as date of birth: no typing, not focusable, and a drop-down arrow as
                // the inner button.
                this.fieldInputType = InputType.TYPE_NULL;
                this.fieldInnerButtonSelected        = false;
                this.fieldInnerButtonDrawableNormal  = R.drawable.ic_arrow_drop_down_grey600_24dp;
                this.fieldShowInnerButton            = true;
                this.fieldFocusable = false;

                break;
            case SignUpField.FIELD_TYPE_LOCALBISTROT:
                this.fieldName      = context.getString(R.string.label_localbistrot);
                this.fieldHint      = "Local Bistrot";
                // Like gender and date of birth it is not typed. It also shows a right button
                // whose drawable is a location icon when normal and a navigation icon when
                // selected.
                this.fieldShowInnerButton           = true;
                this.fieldInnerButtonDrawableNormal = R.drawable.ic_arrow_drop_down_grey600_24dp;
                this.fieldRightButtonDrawableNormal   = R.drawable.ic_my_location_white_24dp;
                this.fieldRightButtonDrawableSelected = R.drawable.ic_navigation_white_24dp;
                this.fieldInnerButtonSelected       = false;
                this.fieldShowInnerButton           = true;
                this.fieldShowRightButton           = true;
                this.fieldInputType = InputType.TYPE_NULL;
                this.fieldFocusable = false;

                break;

            case SignUpField.FIELD_TYPE_EMPLOYEEREF:
                // Label and hint are literal text here, not string resources. The code is numeric,
                // at most 8 characters, and the field carries supporting text.
                this.fieldName      = "Team Member Code";
                this.fieldHint      = "Team Member Code";
                this.fieldInputType = InputType.TYPE_CLASS_NUMBER;

                this.fieldIMEActionId = EditorInfo.IME_ACTION_NEXT;
                this.fieldSupportingText = "Please include the code of the team member who spoke to you about Club Bistrot Pierre today.";

                this.fieldMaxLength = 8;
        }
    }
}
