/*
 * Shows one URL from the launching intent in a WebView with JavaScript, DOM storage and zoom
 * turned on, and a loading overlay faded in and out around each load. Any link the page tries to
 * follow opens in a new instance of this activity instead of the current WebView, so the back
 * stack acts as the browsing history. After each page finishes, a script calls back into
 * onJavascriptCallback through the "Android" interface, which closes the screen if the rendered
 * content has no height.
 */
package uk.co.selbevel.lebistrotpierre.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import uk.co.selbevel.lebistrotpierre.R;

/**
 * WEB ACTIVITY
 *
 * Displays a WebView that can show HTML content, including external web pages
 */

public class WebActivity extends BaseActivity {
    public static String WebURLKey = "WebURL";
    /**
     * Static, so the value outlives this instance; an intent without the extra reuses whatever URL
     * an earlier instance stored here.
     */
    public static String webURL;

    private RelativeLayout rl_loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // webURL is replaced only when the extra is present.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(WebURLKey)) webURL = getIntent().getExtras().getString(WebURLKey);
        if (webURL == null) {
            // Closes without a transition animation when no URL is known.
            finish();
            overridePendingTransition(0, 0);
        }

        setContentView(R.layout.activity_web);

        //Prepare toolbar
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (toolbar != null) {
            if (getSupportActionBar() != null) {
                try {
                    //Show the Back Button instead of the Drawer Toggle icon
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setDisplayShowTitleEnabled(false);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        rl_loading = (RelativeLayout)findViewById(R.id.rl_loading);
        final WebView wv_webView = (WebView)findViewById(R.id.wv_webView);
        if (wv_webView != null) {
            //Render the WebView with a hardware layer
            wv_webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            //Enable storage for use by website JavaScript
            wv_webView.getSettings().setDomStorageEnabled(true);

            //Use a default WebChromeClient
            wv_webView.setWebChromeClient(new WebChromeClient());

            //Prepare the WebViewClient
            wv_webView.setWebViewClient(new MyWebViewClient());

            //Enable JavaScript
            //Caution: Possible security risks, depending on what JS is used
            wv_webView.getSettings().setJavaScriptEnabled(true);
            // Registers this activity under the name "Android", which the script run in
            // onPageFinished calls as Android.onJavascriptCallback; only methods marked
            // @JavascriptInterface can be called from the page.
            wv_webView.addJavascriptInterface(this, "Android");

            wv_webView.getSettings().setDomStorageEnabled(true);

            //Allow Pinch to Zoom
            wv_webView.getSettings().setSupportZoom(true);
            wv_webView.getSettings().setBuiltInZoomControls(true);

            //Load the specified URL (can be a webpage or local file)
            wv_webView.loadUrl(webURL);
            // Shows the overlay for the first load; onPageStarted shows it again for later loads,
            // and onPageFinished or an error hides it.
            showProgress(true);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.stay, R.anim.slide_from_center_to_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.stay, R.anim.slide_from_center_to_right);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //Launch the specified URL in another WebActivity (mimicking the navigation stack)
            Intent newWebIntent = new Intent(WebActivity.this, WebActivity.class);
            newWebIntent.putExtra(WebActivity.WebURLKey, url);
            startActivity(newWebIntent);
            overridePendingTransition(R.anim.slide_from_right_to_center, R.anim.stay);

            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showProgress(true);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // This overload and the one below cover the older and newer error callbacks, and both
            // only hide the overlay.
            super.onReceivedError(view, errorCode, description, failingUrl);
            showProgress(false);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            showProgress(false);
        }

        @Override
        public void onPageFinished(final WebView view, String url) {
            super.onPageFinished(view, url);
            showProgress(false);

            //Trigger the JavaScript below once the HTML has been rendered
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.loadUrl("javascript:Android.onJavascriptCallback();");
                }
            });
        }
    }

    @JavascriptInterface
    public final void onJavascriptCallback() {
        runOnUiThread(new Runnable() { @Override
            public void run() {
                WebView wv_webView = (WebView)findViewById(R.id.wv_webView);
                if (wv_webView.getContentHeight() <= 0) {
                    //If the document fails to load, close this screen as no useful content was obtained
                    finish();
                }
            }}
        );
    }

    /**
     * Fades the loading overlay to full opacity or to transparent over the platform's short
     * animation time. It is set VISIBLE first so a fade-in can be seen, and when hiding, the end
     * listener sets it GONE so the transparent overlay no longer takes part in layout.
     */
    private void showProgress(final boolean showProgress) {
        int progressAnimDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        if (rl_loading != null) {
            rl_loading.setVisibility(View.VISIBLE);
            rl_loading.animate().setDuration(progressAnimDuration).alpha(showProgress ? 1.0f : 0.0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    rl_loading.setVisibility(showProgress ? View.VISIBLE : View.GONE);
                }
            });
        }
    }
}
