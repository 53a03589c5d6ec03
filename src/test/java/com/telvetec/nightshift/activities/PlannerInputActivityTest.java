/*
 * Robolectric tests of the planner screen's unlock rules. open() starts the planner with a UTC
 * night and waits until its lists are wired. Each test then taps a list button and checks either
 * the GenericBodyListActivity intent it starts, via assertOpensList, or the locked dialog it shows
 * instead. setUp and tearDown pin the Joda default zone to UTC and restore it. tearDown also
 * clears the seeded subscriptions, so the supporter test's purchase stays within that test.
 */
package com.telvetec.nightshift.activities;

import static com.telvetec.nightshift.activities.ListScreens.night;
import static com.telvetec.nightshift.activities.ScreenDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.telvetec.nightshift.ActivitySplash;
import com.telvetec.nightshift.R;
import com.telvetec.nightshift.SkyConstants;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The planner: list 1 is free; lists 2 to 5 stay locked for an unpaid user (the billing stand-in
 * finds no purchase) and open for a supporter.
 */
@RunWith(RobolectricTestRunner.class)
public class PlannerInputActivityTest {

    /**
     * Holds the machine's default Joda zone for the length of one test, so tearDown can put it
     * back and UTC does not leak into later tests in the same JVM.
     */
    private DateTimeZone savedZone;

    @Before
    public void setUp() {
        savedZone = DateTimeZone.getDefault();
        // Makes the app's zone-dependent date handling agree with the UTC instant that open()
        // passes, whatever zone the machine runs in.
        DateTimeZone.setDefault(DateTimeZone.UTC);
    }

    @After
    public void tearDown() {
        // Calling with the type and no SKU names seeds no subscriptions, which undoes the seeding
        // in listTwoOpensForASupporter.
        BillingClient.setTestPurchases(BillingClient.SkuType.SUBS);
        DateTimeZone.setDefault(savedZone);
    }

    /**
     * Builds the planner from an intent whose global extra is the night that ListScreens.night
     * returns for a fixed UTC noon and the values 52.0 and 5.0.
     */
    private static PlannerInputActivity open() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlannerInputActivity.class);
        intent.putExtra("com.telvetec.nightshift.global", night(new DateTime(2024, 11, 1, 12, 0, DateTimeZone.UTC), 52.0, 5.0));
        PlannerInputActivity planner = Robolectric.buildActivity(PlannerInputActivity.class, intent).setup().get();
        // Both conditions are needed: without the click listener a click does nothing, and while
        // the progress view shows, the lists are still loading on a worker.
        waitFor("the planner's lists", () -> planner.findViewById(R.id.planner_bestoftonight).hasOnClickListeners()
                && planner.findViewById(R.id.body_list_progress).getVisibility() == View.GONE);
        return planner;
    }

    /**
     * Each call takes one intent off the shadow's queue of started activities, so calls must
     * follow their clicks one for one. The -1 defaults make a missing extra fail the equality
     * checks.
     */
    private static void assertOpensList(PlannerInputActivity planner, int list) {
        Intent intent = shadowOf(planner).getNextStartedActivity();
        assertNotNull("list " + list + " opens", intent);
        assertEquals(GenericBodyListActivity.class.getName(), intent.getComponent().getClassName());
        // The list mode travels as its enum ordinal, so the ordinal is compared.
        assertEquals(SkyConstants.ListMode.PLANNER.ordinal(), intent.getIntExtra("com.telvetec.nightshift.bodylist.type", -1));
        assertEquals(list, intent.getIntExtra("com.telvetec.nightshift.bodylist.extra", -1));
        assertNotNull(intent.getParcelableExtra("com.telvetec.nightshift.global"));
    }

    @Test
    public void listOneIsFree() throws Exception {
        // No purchase is seeded here, so this also shows that list 1 needs none.
        PlannerInputActivity planner = open();
        planner.findViewById(R.id.planner_bestoftonight).performClick();
        assertOpensList(planner, 1);
    }

    @Test
    public void listTwoStaysLockedForAnUnpaidUserAndThePlannerSaysWhy() throws Exception {
        PlannerInputActivity planner = open();
        // The lock badge already shows before any tap.
        assertEquals(View.VISIBLE, planner.findViewById(R.id.planner_lightpollutiongems_locked).getVisibility());

        planner.findViewById(R.id.planner_lightpollutiongems).performClick();
        // A null next intent proves that the tap started no list screen.
        assertNull(shadowOf(planner).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String title = planner.getString(R.string.planner_type_lightpollutiongems);
        // Both dialog lines are format strings filled with the locked list's title, so the test
        // builds the expected text the same way.
        assertEquals(String.format(planner.getString(R.string.planner_reward_supporter), title),
                ((TextView) dialog.findViewById(R.id.dialog_message_1)).getText().toString());
        assertEquals(String.format(planner.getString(R.string.planner_reward_ad), title),
                ((TextView) dialog.findViewById(R.id.dialog_message_2)).getText().toString());

        // Becoming a supporter is offered on the support screen.
        dialog.findViewById(R.id.button_supporter).performClick();
        // The supporter button's tap is the only start after the null check above, so it is the
        // next intent in the queue.
        Intent support = shadowOf(planner).getNextStartedActivity();
        assertEquals(SupportActivity.class.getName(), support.getComponent().getClassName());
    }

    @Test
    public void listTwoOpensForASupporter() throws Exception {
        // The user has a subscription; the app learns it at its start.
        BillingClient.setTestPurchases(BillingClient.SkuType.SUBS, "nightshift.donation.sub.quarter.1");
        // Runs the splash screen so the app checks purchases at start with this subscription
        // seeded.
        Robolectric.buildActivity(ActivitySplash.class).setup();
        // Runs the work posted to the main looper. Without it the flag could still be false when
        // the next assertion runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("preferences_supporter_flag", false));

        PlannerInputActivity planner = open();
        // The planner, opened after the flag is set, shows no lock badge on list 2 or list 5.
        assertEquals(View.GONE, planner.findViewById(R.id.planner_lightpollutiongems_locked).getVisibility());
        assertEquals(View.GONE, planner.findViewById(R.id.planner_southernsecrets_locked).getVisibility());

        planner.findViewById(R.id.planner_lightpollutiongems).performClick();
        assertOpensList(planner, 2);
        planner.findViewById(R.id.planner_southernsecrets).performClick();
        // The southern-secrets button opens list 5; lists 3 and 4 are not tapped here.
        assertOpensList(planner, 5);
    }
}
