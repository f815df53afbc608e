/*
 * Specialises the shared account-fields adapter for profile editing by building its own header and
 * footer rows. onCreateViewHolder handles TYPE_FOOTER and TYPE_HEADER and passes every other view
 * type to the superclass. Binding is left entirely to the superclass.
 */
package uk.co.selbevel.lebistrotpierre.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import uk.co.selbevel.lebistrotpierre.R;

public class UserEditFieldsAdapter extends AbstractUserAccountFieldsAdapter {

    public UserEditFieldsAdapter(Activity mContext) {
        super(mContext);
    }

    /**
     * Holds only the apply button, which is wired when the footer is created rather than at bind
     * time.
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder {

        Button btn_apply;

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == TYPE_FOOTER){
            View v = getLayoutInflater().inflate(R.layout.listview_edit_footer, parent, false);
            FooterViewHolder vh = new FooterViewHolder(v);

            vh.btn_apply = (Button)v.findViewById(R.id.btn_apply);
            vh.btn_apply.setTypeface(tf_voltaireRegular);
            vh.btn_apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after the footer was created
                    // still gets the click; with none set, the click does nothing.
                    if(getAccountFieldListener() != null){
                        getAccountFieldListener().onApplyButtonClick();
                    }
                }
            });

            return vh;

        } else if(viewType == TYPE_HEADER){

            LinearLayout header = (LinearLayout) getLayoutInflater().inflate(R.layout.listview_header, parent, false);
            HeaderViewHolder vh = new HeaderViewHolder(header);

            // The header title reuses the view with id tv_pointsBalance from the shared header
            // layout.
            vh.tv_header = (TextView)header.findViewById(R.id.tv_pointsBalance);
            vh.tv_subheader = (TextView)header.findViewById(R.id.tv_subheader);

            // The null checks let the same code run if the header layout lacks either view.
            if(vh.tv_header != null) {
                vh.tv_header.setTypeface(tf_voltaireRegular);
                vh.tv_header.setText(R.string.edit_profile);
            }

            if(vh.tv_subheader != null) {
                vh.tv_subheader.setVisibility(View.VISIBLE);
                vh.tv_subheader.setTypeface(tf_folioLight);
                vh.tv_subheader.setText(R.string.edit_profile_subtitle);
            }

            return vh;
        }

        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
    }

}
