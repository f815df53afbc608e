/*
 * Renders a list of SignUpField records as editable rows in a RecyclerView, between a header at
 * position 0 and a footer at the last position, so adapter position p shows field p-1.
 * onBindViewHolder fills each item row and installs focus, click, text, editor-action and button
 * listeners. These listeners write edits back into the SignUpField objects and forward events to
 * an optional OnAccountFieldListener. They share _focusedPosition: while it holds a position, only
 * that row stays focusable and only that row's typing is copied into its field, and -1 means no
 * row is being edited. setSignUpFields replaces the list, clears the focus state and turns null
 * values into empty strings.
 */
package uk.co.selbevel.lebistrotpierre.adapters;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import uk.co.selbevel.lebistrotpierre.FontCacheHelper;
import uk.co.selbevel.lebistrotpierre.R;
import uk.co.selbevel.lebistrotpierre.model.SignUpField;

public abstract class AbstractUserAccountFieldsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types returned by getItemViewType: header at position 0, footer at the last position,
     * items in between.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_FOOTER = 2;

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView tv_header;
        TextView tv_subheader;

        public HeaderViewHolder(View view) {
            super(view);
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rl_Container;
        TextView tv_fieldName;
        public EditText et_field;
        ImageButton btn_fieldButton;
        Button btn_rightButton;
        TextView tv_error;
        TextView tv_supportingText;

        /**
         * Kept so that the watcher from an earlier binding can be removed when the holder is
         * rebound.
         */
        TextWatcher txtWatcher;

        ItemViewHolder(View view) {
            super(view);
        }
    }

    private Activity _context = null;
    private LayoutInflater _layoutInflater = null;
    private ArrayList<SignUpField> _fields = new ArrayList<SignUpField>();
    /**
     * getFieldsVisible returns this map itself, so callers change the adapter's own map.
     */
    private Map<Integer, Boolean> mFieldsVisible = new HashMap<Integer, Boolean>();
    /**
     * Adapter position (not field index) of the row being edited, or -1 when no row holds focus.
     */
    private int _focusedPosition = -1;
    private boolean signUpButtonVisible = true;

    protected Typeface tf_folioMedium = null;
    protected Typeface tf_folioLight = null;
    protected Typeface tf_voltaireRegular = null;

    protected Activity getContext() {
        return _context;
    }

    protected LayoutInflater getLayoutInflater() {
        return _layoutInflater;
    }

    public final Map<Integer, Boolean> getFieldsVisible()
    {
        return mFieldsVisible;
    }

    public boolean getSignUpButtonVisible() {
        return signUpButtonVisible;
    }

    public void setSignUpButtonVisible(boolean visible) {
        signUpButtonVisible = visible;
    }

    private OnAccountFieldListener _onAccountFieldListener = null;

    public AbstractUserAccountFieldsAdapter(Activity context)
    {
        _context = context;
        _layoutInflater = LayoutInflater.from(_context);

        // If loading fails, the remaining typefaces stay null.
        try {
            tf_folioMedium = FontCacheHelper.getFont(_context.getAssets(), "Folio_Medium.ttf");
            tf_folioLight = FontCacheHelper.getFont(_context.getAssets(), "Folio_Light.ttf");
            tf_voltaireRegular = FontCacheHelper.getFont(_context.getAssets(), "VoltaireSerif-Regular.otf");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public View getCurrentFocus() {
        return _context.getCurrentFocus();
    }

    public interface OnAccountFieldListener
    {
        void onFieldClick(int position, SignUpField field);
        void onFieldTextChanged(int position, SignUpField field);
        void onFieldEditTextFocusChanged(int position, SignUpField field, EditText et_field, boolean hasFocus);
        void onKeyboardButtonClick(int position, SignUpField field, int actionId);
        void onInnerButtonClick(int position, SignUpField field);
        void onRightButtonClick(int position, SignUpField field);
        void onApplyButtonClick();
        void onTermsButtonClick(boolean on);
        void onEmailButtonClick(boolean on);
        void onSMSButtonClick(boolean on);
    }

    public void setOnAccountFieldListener(OnAccountFieldListener listener)
    {
        _onAccountFieldListener = listener;
    }

    public OnAccountFieldListener getAccountFieldListener()
    {
        return _onAccountFieldListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The same row layout is inflated for every viewType, so each holder created here is an
        // ItemViewHolder.
        final View viewItem = getLayoutInflater().inflate(R.layout.listitem_signupfield, parent, false);

        ItemViewHolder holder = new ItemViewHolder(viewItem);
        holder.rl_Container = (RelativeLayout)viewItem.findViewById(R.id.rl_Container);
        holder.tv_fieldName = (TextView)viewItem.findViewById(R.id.tv_fieldName);
        holder.tv_fieldName.setTypeface(tf_folioMedium);
        holder.et_field = (EditText)viewItem.findViewById(R.id.et_field);
        holder.et_field.setTypeface(tf_folioLight);
        holder.btn_fieldButton = (ImageButton)viewItem.findViewById(R.id.btn_fieldButton);
        holder.btn_rightButton = (Button)viewItem.findViewById(R.id.btn_rightButton);
        holder.btn_rightButton.setTypeface(tf_voltaireRegular);
        holder.tv_error = (TextView)viewItem.findViewById(R.id.tv_error);
        holder.tv_error.setTypeface(tf_folioLight);
        holder.tv_supportingText = (TextView)viewItem.findViewById(R.id.tv_supportingText);
        holder.tv_supportingText.setTypeface(tf_folioLight);

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder vh, int position) {

        if (vh instanceof ItemViewHolder) {
            final ItemViewHolder holder = (ItemViewHolder)vh;
            // Position 0 is the header row, so list items are offset by one
            SignUpField field = _fields.get(vh.getAdapterPosition() - 1);

            // Without this removal, each rebind of a recycled row would stack another watcher on
            // the same EditText, and every one of them would copy text and notify the listener
            // again.
            if (holder.txtWatcher != null)
                holder.et_field.removeTextChangedListener(holder.txtWatcher);

            holder.tv_fieldName.setText(field.fieldName);
            holder.et_field.setHint(field.fieldHint);
            holder.et_field.setInputType(field.fieldInputType);
            holder.et_field.setTypeface(tf_folioLight);
            holder.et_field.setFocusable(field.fieldFocusable);
            holder.et_field.setFocusableInTouchMode(field.fieldFocusable);
            // A fieldMaxLength of -1 means no limit; the empty filter array clears a length filter
            // left over from a previous binding of the recycled view.
            if (field.fieldMaxLength != -1) {
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(field.fieldMaxLength);
                holder.et_field.setFilters(FilterArray);
            }
            else
            {
                InputFilter[] FilterArray = new InputFilter[0];
                holder.et_field.setFilters(FilterArray);
            }

            // The stored value is set while no watcher is attached, so filling the row does not
            // count as a text change or call onFieldTextChanged.
            holder.et_field.setText(field.fieldValue);
            // An action id of -1 means none, and 0 resets IME options left from an earlier
            // binding.
            if (field.fieldIMEActionId != -1)
                holder.et_field.setImeOptions(field.fieldIMEActionId);
            else
                holder.et_field.setImeOptions(0);

            // While one row is being edited, other focusable rows are bound as non-focusable so
            // focus cannot jump to them; for example, with _focusedPosition 3 only the row at
            // adapter position 3 stays focusable, and with -1 all of them are.
            if (field.fieldFocusable) {
                holder.et_field.setFocusable(_focusedPosition == vh.getAdapterPosition() || _focusedPosition == -1);
                holder.et_field.setFocusableInTouchMode(_focusedPosition == vh.getAdapterPosition() || _focusedPosition == -1);
            }


            holder.et_field.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    Log.d("TXD/API", "getAdapterPosition:" + holder.getAdapterPosition());

                    // getAdapterPosition is -1 when the holder is not bound to a position, and
                    // then the event is ignored.
                    if (holder.getAdapterPosition() >= 0) {
                        SignUpField changedField = getItem(holder.getAdapterPosition() - 1);

                        Log.d("TXD/API", "onFocusChange: " + changedField.fieldName + " - " + hasFocus);

                        if (hasFocus) {
                            // Places the cursor after any existing text when the row gains focus.
                            if(holder.et_field.getText().length() > 0){
                                holder.et_field.setSelection(holder.et_field.getText().length());
                            }

                            //reset error
                            changedField.fieldError = null;
                            holder.rl_Container.setBackgroundResource(R.drawable.selector_textfield);
                            holder.tv_error.setVisibility(View.GONE);

                            // vh and holder are the same object, so this stores this row's adapter
                            // position for the focusable check and the text watcher.
                            _focusedPosition = vh.getAdapterPosition();

                            holder.et_field.requestFocus();
                            showSoftKeyboard(_context, holder.et_field);
                        } else {
                            _focusedPosition = -1;
                            hideSoftKeyboard(_context, holder.et_field);
                        }

                        if (_onAccountFieldListener != null)
                            _onAccountFieldListener.onFieldEditTextFocusChanged(holder.getAdapterPosition(), changedField, holder.et_field, hasFocus);
                    }
                }
            });

            // Every click clears _focusedPosition, so on the next bind all focusable rows can take
            // focus again; for a focusable field, focus is restored here in case binding had
            // turned it off.
            holder.et_field.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SignUpField changedField = getItem(vh.getAdapterPosition() - 1);

                    Log.d("TXD/API", changedField.fieldName + " | " + changedField.fieldFocusable);

                    Log.d("TXD/API", changedField.fieldName + " | " + changedField.fieldFocusable);

                    if (changedField.fieldFocusable) {
                        _focusedPosition = -1;

                        holder.et_field.setFocusable(true);
                        holder.et_field.setFocusableInTouchMode(true);
                        holder.et_field.requestFocus();
                        showSoftKeyboard(_context, holder.et_field);
                    }
                    else
                        _focusedPosition = -1;

                    if (_onAccountFieldListener != null)
                        _onAccountFieldListener.onFieldClick(vh.getAdapterPosition(), changedField);
                }
           });

            holder.txtWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Text is copied into the field only for the row being edited, so programmatic
                    // text changes on other rows are not stored or reported.
                    if (_focusedPosition != -1 && vh.getAdapterPosition() == _focusedPosition){

                        SignUpField changedField = getItem(vh.getAdapterPosition() - 1);
                        Log.d("TXD/API", "changedField Name: " + changedField.fieldName);
                        changedField.fieldValue = charSequence.toString();

                        if (_onAccountFieldListener != null)
                            _onAccountFieldListener.onFieldTextChanged(vh.getAdapterPosition(), changedField);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            };

            holder.et_field.addTextChangedListener(holder.txtWatcher);

            // Returning true marks the action as handled, so the keyboard's default action for
            // that button does not run; the listener decides what happens next.
            holder.et_field.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    SignUpField changedField = getItem(vh.getAdapterPosition() - 1);

                    _focusedPosition = -1;

                    if (_onAccountFieldListener != null)
                        _onAccountFieldListener.onKeyboardButtonClick(vh.getAdapterPosition(), changedField, actionId);
                    return true;
                }
            });

            // The inner button takes its visibility, image and selected state from the field; a
            // selected button uses the selected drawable when one is given and is tinted orange,
            // otherwise the normal drawable is shown without a tint.
            holder.btn_fieldButton.setVisibility(field.fieldShowInnerButton ? View.VISIBLE : View.GONE);
            holder.btn_fieldButton.setImageResource(field.fieldInnerButtonDrawableNormal);
            holder.btn_fieldButton.setSelected(field.fieldInnerButtonSelected);

            if (holder.btn_fieldButton.isSelected())
            {
                if (field.fieldInnerButtonDrawableSelected != 0)
                    holder.btn_fieldButton.setImageResource(field.fieldInnerButtonDrawableSelected);

                holder.btn_fieldButton.getDrawable().setColorFilter(ContextCompat.getColor(_context, R.color.leBistrotAccentOrange), PorterDuff.Mode.SRC_ATOP);
            }
            else
            {
                if (field.fieldInnerButtonDrawableNormal != 0) {
                    holder.btn_fieldButton.setImageResource(field.fieldInnerButtonDrawableNormal);

                    holder.btn_fieldButton.getDrawable().setColorFilter(null);
                }
            }

            // Each tap toggles the selected state and swaps the drawable and tint to match, the
            // same way binding does.
            holder.btn_fieldButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.btn_fieldButton.setSelected(!holder.btn_fieldButton.isSelected());

                    SignUpField changedField = getItem(vh.getAdapterPosition() - 1);

                    if (holder.btn_fieldButton.isSelected())
                    {
                        if (changedField.fieldInnerButtonDrawableSelected != 0)
                            holder.btn_fieldButton.setImageResource(changedField.fieldInnerButtonDrawableSelected);

                        holder.btn_fieldButton.getDrawable().setColorFilter(ContextCompat.getColor(_context, R.color.leBistrotAccentOrange), PorterDuff.Mode.SRC_ATOP);
                    }
                    else
                    {
                        holder.btn_fieldButton.setImageResource(changedField.fieldInnerButtonDrawableNormal);

                        holder.btn_fieldButton.getDrawable().setColorFilter(null);
                    }

                    // The current text is copied into fieldValue before the listener is called, so
                    // the listener sees what is on screen even when the watcher did not store it.
                    changedField.fieldValue = holder.et_field.getText().toString();

                    if (_onAccountFieldListener != null)
                        _onAccountFieldListener.onInnerButtonClick(vh.getAdapterPosition(), changedField);
                }
            });

            holder.btn_rightButton.setVisibility(field.fieldShowRightButton ? View.VISIBLE : View.GONE);
            holder.btn_rightButton.setText(field.fieldRightButtonTitle);

            // A positive drawable id replaces the button title with a single-space string whose
            // only character is the drawable tinted blue.
            if (field.fieldRightButtonDrawableNormal > 0)
            {
                Spannable spannableString = new SpannableString(" ");

                ImageSpan span = new ImageSpan(_context, field.fieldRightButtonDrawableNormal, ImageSpan.ALIGN_BOTTOM);
                span.getDrawable().setColorFilter(ContextCompat.getColor(_context, R.color.leBistrotBaseBlue), PorterDuff.Mode.SRC_ATOP);

                spannableString.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.btn_rightButton.setText(spannableString);
            }

            holder.btn_rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // onRightButtonClick receives the field index (adapter position minus 1),
                    // while the other callbacks receive the adapter position.
                    SignUpField changedField = getItem(vh.getAdapterPosition() -1);

                    changedField.fieldValue = holder.et_field.getText().toString();

                    if (_onAccountFieldListener != null)
                        _onAccountFieldListener.onRightButtonClick(vh.getAdapterPosition() - 1, changedField);
                }
            });

            // Error text is shown with the error background, and the normal background otherwise;
            // gaining focus clears fieldError again.
            if (field.fieldError != null)
            {
                holder.rl_Container.setBackgroundResource(R.drawable.selector_inputfield_error);
                holder.tv_error.setVisibility(View.VISIBLE);
                holder.tv_error.setText(field.fieldError);
            }
            else {
                holder.rl_Container.setBackgroundResource(R.drawable.selector_textfield);
                holder.tv_error.setVisibility(View.GONE);
            }

            if (field.fieldSupportingText != null)
            {
                holder.tv_supportingText.setVisibility(View.VISIBLE);
                holder.tv_supportingText.setText(field.fieldSupportingText);
            }
            else
            {
                holder.tv_supportingText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The adapter keeps the caller's list itself, so later edits to fieldValue change those same
     * SignUpField objects.
     */
    public void setSignUpFields(ArrayList<SignUpField> fields)
    {
        _fields = fields;
        _focusedPosition = -1;
        for (int i = 0; i < _fields.size(); i++) {
            SignUpField changedField = fields.get(i);

            // Null values become "" so that binding and the button handlers always work with a
            // non-null string.
            if (changedField.fieldValue == null)
                changedField.fieldValue = "";

        }

        notifyDataSetChanged();
    }

    /**
     * SHOW_FORCED asks for the keyboard even when the system would not show it on its own.
     */
    private static void showSoftKeyboard(Activity context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    private static void hideSoftKeyboard(Activity context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
    }

    /**
     * Takes a field index, not an adapter position; callers subtract 1 to skip the header.
     */
    public SignUpField getItem(int position)
    {
        return _fields.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Header and footer rows report -1; item rows report a fieldType.
        if (getItemViewType(position) == TYPE_ITEM)
            return getItem(position).fieldType;
        else
            return -1;
    }

    @Override
    public int getItemCount() {
        // Two extra rows for the header and footer; for example, 5 fields give 7 rows: header at
        // 0, fields at 1 to 5, footer at 6.
        return _fields.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // With an empty field list the count is 2, so position 0 is the header and position 1 the
        // footer.
        if (position == 0) {
            return TYPE_HEADER;
        }
        if (position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }
}
