/*
 * Shows a web page inside the app together with a native ad. The URL and an optional toolbar title
 * come from intent extras, and without a URL the web view loads nothing. The AdBanner created in
 * onCreate is refreshed on every resume and destroyed together with the activity.
 */
package com.telvetec.nightshift.activities;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.appbar.MaterialToolbar;
import com.telvetec.nightshift.R;

import calculation.AdBanner;

// An activity to facilitate browsing external websites.
public class BrowserActivity extends AppCompatActivity {

    private AdBanner adHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_browser);
        final Bundle extras = getIntent().getExtras();

        String url = null;
        String title = null;

        // extras is read only after hasExtra confirms the key, so it is non-null wherever it is
        // used here.
        if (getIntent().hasExtra("com.telvetec.nightshift.url")) {
            url = extras.getString("com.telvetec.nightshift.url");
        }

        if (getIntent().hasExtra("com.telvetec.nightshift.title")) {
            title = extras.getString("com.telvetec.nightshift.title");
        }

        // Set up app bar.
        MaterialToolbar myToolbar = findViewById(R.id.browser_toolbar);
        setSupportActionBar(myToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            // Without a title extra, the toolbar keeps the title it got from the layout or the
            // activity.
            if (title != null) {
                getSupportActionBar().setTitle(title);
            }
        }

        // Set up ad.
        NativeAdView adView = findViewById(R.id.browser_ad);
        adHelper = new AdBanner(this, adView, getString(R.string.ad_browser_base), false);

        // Load the web page.
        if (url != null) {
            WebView webView = findViewById(R.id.browser_webview);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // each URL to another app.
            webView.setWebViewClient(new WebViewClient());

            webView.loadUrl(url);
        }
    }

    @Override
    public void onDestroy() {
        // The null check covers a destroy or resume that happens before adHelper was assigned in
        // onCreate.
        if (adHelper != null) {
            adHelper.destroy();
        }

        super.onDestroy();
    }

    /** Called when the activity resumes. */
    @Override
    public void onResume() {
        super.onResume();

        if (adHelper != null) {
            adHelper.refresh(false, null);
        }
    }
}
