package uk.co.selbevel.lebistrotpierre;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public class HTMLHelper {

    /**
     * Parses HTML into styled text; the flag form exists only from API 24.
     */
    @SuppressWarnings("deprecation")
    public static Spanned fromHTML(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }
}
