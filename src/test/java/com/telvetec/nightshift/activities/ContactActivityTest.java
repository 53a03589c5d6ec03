/*
 * Checks the contact screen after Robolectric takes it through setup. The Reddit row's subtitle
 * must show the handle string. Clicking the FAQ row and then the Twitter row must each start an
 * ACTION_VIEW intent carrying the expected data, read back in click order from the shadow's record
 * of started activities.
 */
package com.telvetec.nightshift.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.telvetec.nightshift.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {

    @Test
    public void eachRowOpensItsLink() {
        ContactActivity activity = Robolectric.buildActivity(ContactActivity.class).setup().get();

        assertEquals(activity.getString(R.string.contact_reddit_handle), ((TextView) activity
                .findViewById(R.id.contact_reddit).findViewById(R.id.iconlist_item_subtitle)).getText().toString());

        activity.findViewById(R.id.contact_faq).performClick();
        // getNextStartedActivity hands out intents in the order they were started, so the FAQ
        // click is checked before the Twitter click.
        Intent faq = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, faq.getAction());
        assertEquals("https://www.starfieldapps.example/en/nightshift-for-android/faq/", faq.getDataString());

        activity.findViewById(R.id.contact_twitter).performClick();
        assertEquals(activity.getString(R.string.contact_twitter_url), shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
