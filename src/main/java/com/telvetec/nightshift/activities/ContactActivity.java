/*
 * Builds the contact and support screen from five icon rows, a forum paragraph with links and a
 * signature block. Each row is an included layout that setupItem fills with an icon, title,
 * subtitle and click listener. Every listener calls a private opener, which passes a URL and two
 * labels to NightshiftUtils.openUrlWithAnalytics.
 */
package com.telvetec.nightshift.activities;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.telvetec.nightshift.NightshiftUtils;
import com.telvetec.nightshift.R;

// Page to help contact and support.
public class ContactActivity extends AppCompatActivity {

    /**
     * Each opener ignores the tapped view. The URL is a fixed string or a string resource, and the
     * two trailing strings are passed along with it as labels.
     */
    private void openFaq(@NonNull final View view) {
        NightshiftUtils.openUrlWithAnalytics(this, "https://www.starfieldapps.example/en/nightshift-for-android/faq/", "faq", "Starfield Apps");
    }

    private void openFeedback(@NonNull final View view) {
        NightshiftUtils.openUrlWithAnalytics(this, "https://www.starfieldapps.example/en/nightshift-for-android/feedback/", "feedback", "Starfield Apps");
    }

    /**
     * The social profile URLs come from string resources, unlike the fixed FAQ, feedback and
     * community links.
     */
    private void openInstagram(@NonNull final View view) {
        NightshiftUtils.openUrlWithAnalytics(this, getString(R.string.contact_instagram_url), "social_profile", "Instagram");
    }

    private void openTwitter(@NonNull final View view) {
        NightshiftUtils.openUrlWithAnalytics(this, getString(R.string.contact_twitter_url), "social_profile", "Twitter");
    }

    private void openReddit(@NonNull final View view) {
        NightshiftUtils.openUrlWithAnalytics(this, "https://www.reddit.com/r/NightshiftApp/", "community", "Reddit");
    }


    /**
     * resourceId names an included row layout that must contain the three iconlist_item child
     * views. The children are looked up inside that row, so the same child ids can repeat across
     * rows.
     */
    private void setupItem(int resourceId, int drawableId, @NonNull final String title, @NonNull final String subTitle, @NonNull final View.OnClickListener clickListener) {
        final ConstraintLayout layout = findViewById(resourceId);
        final ImageView imageView = layout.findViewById(R.id.iconlist_item_image);
        final TextView titleView = layout.findViewById(R.id.iconlist_item_title);
        final TextView subtitleView = layout.findViewById(R.id.iconlist_item_subtitle);

        imageView.setImageResource(drawableId);
        titleView.setText(title);
        subtitleView.setText(subTitle);
        layout.setOnClickListener(clickListener);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact);

        // Set up app bar.
        final MaterialToolbar myToolbar = findViewById(R.id.chart_toolbar);
        setSupportActionBar(myToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // Held in a local so each lambda below can call the private openers on this activity.
        final ContactActivity activity = this;

        // Setup buttons with icons.
        setupItem(R.id.contact_faq, R.drawable.ic_faq,
                getString(R.string.contact_faq_title), getString(R.string.contact_faq_subtitle),
                view -> activity.openFaq(view));

        setupItem(R.id.contact_feedback, R.drawable.ic_feedback,
                getString(R.string.contact_feedback_title), getString(R.string.contact_feedback_subtitle),
                view -> activity.openFeedback(view));

        setupItem(R.id.contact_instagram, R.drawable.ic_social_instagram,
                getString(R.string.contact_instagram_title), getString(R.string.contact_instagram_handle),
                view -> activity.openInstagram(view));

        setupItem(R.id.contact_twitter, R.drawable.ic_social_twitter,
                getString(R.string.contact_twitter_title), getString(R.string.contact_twitter_handle),
                view -> activity.openTwitter(view));

        setupItem(R.id.contact_reddit, R.drawable.ic_social_reddit,
                getString(R.string.contact_reddit_title), getString(R.string.contact_reddit_handle),
                view -> activity.openReddit(view));

        // Setup forums section with HTML linkify.
        TextView forums = findViewById(R.id.contact_forums);
        // Html.fromHtml turns the anchors into link spans. Those links respond to taps only once
        // LinkMovementMethod is set below.
        forums.setText(Html.fromHtml("I'm on <a href=\"https://www.cloudynights.com/user/100000-starfieldapps/\">Cloudy Nights</a>" +
                " and <a href=\"https://stargazerslounge.com/profile/100000-starfieldapps/\">Stargazers Lounge</a> too!"));
        forums.setMovementMethod(LinkMovementMethod.getInstance());

        // Setup signature text block.
        TextView signature = findViewById(R.id.contact_regards);
        // The signature is fixed text with embedded newlines rather than a string resource, so it
        // is not translated.
        signature.setText("Best regards and clear skies,\nAlex\nStarfield Apps\nThe Netherlands");
    }
}
