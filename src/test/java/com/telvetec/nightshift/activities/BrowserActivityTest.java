/*
 * Starts the in-app browser with a URL and a title and checks that the WebView loaded that URL
 * unchanged, query string included, and that the action bar shows the title.
 */
package com.telvetec.nightshift.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.telvetec.nightshift.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    @Test
    public void loadsTheUrlItIsGivenUnderItsTitle() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)
                .putExtra("com.telvetec.nightshift.url", "https://example.com/promo?utm_content=promo_en")
                .putExtra("com.telvetec.nightshift.title", "Promo");
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        // Runs the work posted to the main looper during setup, so the load has happened before
        // the shadow WebView is read.
        shadowOf(Looper.getMainLooper()).idle();

        WebView webView = activity.findViewById(R.id.browser_webview);
        assertEquals("https://example.com/promo?utm_content=promo_en", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Promo", activity.getSupportActionBar().getTitle().toString());
    }
}
