/*
 * Robolectric tests of SupportActivity against subscriptions seeded through
 * BillingClient.setTestPurchases. open() builds the screen and idles the main looper so the
 * store's answers are applied. rows() then yields the option rows in order. A buy of an unseeded
 * SKU must leave the buy list and an unset supporter flag. A buy whose SKU is seeded must show the
 * thanks view and set the flag. A subscription seeded before opening must turn the list into one
 * manage row. noPurchases clears the seeding after each test.
 */
package com.telvetec.nightshift.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.telvetec.nightshift.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SupportActivityTest {

    /**
     * The order in which the option rows are expected to appear, so SKUS[i] names the i-th row and
     * picks the purchase to seed for it.
     */
    private static final String[] SKUS = {"nightshift.donation.sub.quarter.1", "nightshift.donation.sub.quarter.2",
            "nightshift.donation.sub.quarter.3", "nightshift.donation.sub.quarter.4", "nightshift.donation.sub.quarter.5"};

    @After
    public void noPurchases() {
        // With no SKU names this leaves nothing seeded, so one test's purchase cannot turn the
        // next test's screen into a supporter's view.
        BillingClient.setTestPurchases(BillingClient.SkuType.SUBS);
    }

    private static SupportActivity open() {
        SupportActivity activity = Robolectric.buildActivity(SupportActivity.class).setup().get();
        // The option rows are added from callbacks posted to the main looper; without this idle,
        // rows() would find none.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The rows added below the progress view of the options list. */
    private static List<View> rows(SupportActivity activity) {
        ViewGroup buttons = activity.findViewById(R.id.support_buttons);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (buttons.getChildAt(i).getId() != R.id.support_progress) {
                rows.add(buttons.getChildAt(i));
            }
        }
        return rows;
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.iconlist_item_title)).getText().toString();
    }

    /**
     * Reads the same default preferences key that the planner test checks after the splash screen.
     */
    private static boolean supporterFlag(SupportActivity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        return prefs.getBoolean("preferences_supporter_flag", false);
    }

    @Test
    public void listsTheSubscriptionsAndStaysUnpaidAfterABuy() {
        SupportActivity activity = open();
        List<View> rows = rows(activity);
        assertEquals(5, rows.size());
        for (int i = 0; i < SKUS.length; i++) {
            assertEquals(SKUS[i], title(rows.get(i)));
        }
        assertEquals(View.GONE, activity.findViewById(R.id.support_progress).getVisibility());

        rows.get(0).performClick();
        // The scrim shows as soon as the row is tapped, before the store answers; the idle that
        // follows delivers that answer.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scrim).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();

        // The store's answer is "cancelled": the wait ends, and nothing is granted.
        assertEquals(View.GONE, activity.findViewById(R.id.scrim).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.body_list_progress).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.text_support_thanks_title).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_support_title).getVisibility());
        // The buy ended without a seeded purchase, so the flag stays at its default false.
        assertFalse(supporterFlag(activity));
    }

    @Test
    public void aPurchaseShowsTheThanksView() {
        SupportActivity activity = open();
        // Seeded after opening, so the list still shows the five buy rows, yet the purchase made
        // by tapping row 1 comes back.
        BillingClient.setTestPurchases(BillingClient.SkuType.SUBS, SKUS[1]);

        rows(activity).get(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_support_thanks_title).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.text_support_title).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.support_buttons).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.scrim).getVisibility());
        assertTrue(supporterFlag(activity));

        View close = activity.findViewById(R.id.button_support_thanks_button);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        // The thanks view's button finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSupporterManagesTheSubscription() {
        // Seeded before open(), so the screen finds an existing subscription while loading and
        // lists only the manage row.
        BillingClient.setTestPurchases(BillingClient.SkuType.SUBS, SKUS[2]);
        SupportActivity activity = open();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_support_thanks_title).getVisibility());
        List<View> rows = rows(activity);
        assertEquals(1, rows.size());
        assertEquals(activity.getString(R.string.support_supporter_title), title(rows.get(0)));

        rows.get(0).performClick();
        Intent manage = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, manage.getAction());
        // The store link carries the owned SKU and the app's package as query parameters.
        assertEquals("https://play.google.com/store/account/subscriptions?sku=" + SKUS[2]
                + "&package=com.telvetec.nightshift", manage.getDataString());
        // Starting the store view also finishes the support screen.
        assertTrue(activity.isFinishing());
    }
}
