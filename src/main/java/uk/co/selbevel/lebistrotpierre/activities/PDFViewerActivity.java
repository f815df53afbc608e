package uk.co.selbevel.lebistrotpierre.activities;

import android.os.Bundle;

import uk.co.selbevel.lebistrotpierre.model.Menu;

/**
 * PDF VIEWER ACTIVITY
 *
 * Shows the document of the menu passed as "selectedMenu" on the web screen
 */
public class PDFViewerActivity extends WebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Menu selectedMenu = getIntent().getParcelableExtra("selectedMenu");
        if (selectedMenu != null) {
            getIntent().putExtra(WebURLKey, selectedMenu.URL);
        }
        super.onCreate(savedInstanceState);
    }
}
