/*
 * Shows one celestial body as a list row: a title, a description, an icon, and a line saying when
 * its best observing window is, colored by the window's first rating. The reference time given at
 * construction decides whether that window is happening now or later. The chosen instant is kept
 * in bestTime and read when the chart button is tapped. Row taps report the body index stored as
 * the row's tag, and button taps report the index plus that instant.
 */
package app.ui.list;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telvetec.nightshift.DetailViews;
import com.telvetec.nightshift.NightshiftUtils;
import com.telvetec.nightshift.R;
import com.telvetec.nightshift.SkyEventUtils;
import com.telvetec.nightshift.SkyLabels;

import java.util.Locale;

import celestial.CelestialBody;
import org.joda.time.DateTime;
import org.joda.time.ReadableInstant;

// Item with separator and avatar etc.

public class AvatarSeparatorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private Context context;
    private TextView title;
    private TextView secondary;
    private TextView subtitle;
    private ImageView image;
    private ImageView actionButton;
    private DateTime time;
    /**
     * Instant the chart button reports; it is null after binding a body that has no observing
     * window.
     */
    private DateTime bestTime = null;
    private OnItemActionListener listener;

    public AvatarSeparatorViewHolder(Context context, View itemView, DateTime time, OnItemActionListener listener) {
        super(itemView);
        this.context = context;
        this.title = (TextView) itemView.findViewById(R.id.iconlist_item_title);
        this.secondary = (TextView) itemView.findViewById(R.id.iconlist_item_secondary);
        this.subtitle = (TextView) itemView.findViewById(R.id.iconlist_item_subtitle);
        this.image = (ImageView) itemView.findViewById(R.id.iconlist_item_image);
        this.actionButton = (ImageView) itemView.findViewById(R.id.iconlist_item_action_1);
        this.time = time;
        this.listener = listener;
    }

    public void bindItem(CelestialBody body) {
        itemView.setClickable(true);
        itemView.setOnClickListener(this);
        // onClick reads this tag back with an int cast, so it must be the index boxed as an
        // Integer.
        itemView.setTag( body.getIndex() );

        title.setText(NightshiftUtils.describeBody(context, body.getPhaseSample(), body.getIndex()));
        // A failure here is swallowed; the subtitle and image are cleared first so nothing from a
        // previous bind remains.
        subtitle.setText("");
        image.setImageDrawable(null);
        try {
            subtitle.setText( SkyEventUtils.getDescription(context, body, true) );

            int ico = SkyLabels.getObjectIconResource(context, body.getSeed(), body.getPhaseSample());
            image.setImageResource(ico);
        } catch (Exception ignore) { }

        if(body.getObservingWindow() != null) {
            actionButton.setImageResource(R.drawable.ic_chart);

            // A window open at either end has no midpoint or end time to show, so it gets the
            // no-opportunity text and the chart button is hidden.
            if ((body.getObservingWindow().getBestRoute() != null) && body.getObservingWindow().getBestRoute().hasLowerBound() && body.getObservingWindow().getBestRoute().hasUpperBound()) {
                ReadableInstant schedule = time;
                // The time must lie strictly between the endpoints; a null time, or one equal to
                // an endpoint, falls to the later branch.
                if (schedule != null && schedule.isAfter( (ReadableInstant) body.getObservingWindow().getBestRoute().lowerEndpoint() )  && time.isBefore((ReadableInstant) body.getObservingWindow().getBestRoute().upperEndpoint())) { // currently visible!
                    // Best now shows when the window closes, and the chart uses the reference time
                    // itself.
                    secondary.setText(String.format(Locale.US, context.getResources().getString(R.string.opportunity_best_now), SkyLabels.formatTime( (DateTime) body.getObservingWindow().getBestRoute().upperEndpoint(), context.getResources().getConfiguration().locale)));
                    bestTime = time;
                } else {
                    secondary.setText(String.format(Locale.US, context.getResources().getString(R.string.opportunity_best_later), SkyLabels.formatTime( (DateTime) body.getObservingWindow().getBestRoute().lowerEndpoint(), context.getResources().getConfiguration().locale)));
                    // Otherwise the chart uses the window's midpoint: for a window from 22:00 to
                    // 02:00 the average of the two millisecond values gives 00:00.
                    bestTime = new DateTime((((DateTime) body.getObservingWindow().getBestRoute().lowerEndpoint()).getMillis() + ((DateTime) body.getObservingWindow().getBestRoute().upperEndpoint()).getMillis()) / 2);
                }
                // Stores the chosen instant on the image as epoch milliseconds.
                image.setTag(bestTime.getMillis());

                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // bestTime is read at click time, not captured here, so it follows the
                        // holder's latest bind.
                        listener.onActionWithTime( body.getIndex(), bestTime != null ? bestTime.getMillis() : 0 );
                    }
                });
                actionButton.setVisibility(View.VISIBLE);

            } else {
                secondary.setText(context.getResources().getString(R.string.opportunity_never));
                // hide chart indicator:
                actionButton.setVisibility(View.GONE);
            }
            // Applied in both window branches, including the one that shows no opportunity.
            secondary.setTextColor( DetailViews.getRatingColor(context, body.getObservingWindow().getFirstRating()) );
        } else {
            secondary.setText("");
            bestTime = null;
            actionButton.setVisibility(View.GONE);
        }
    }

    /**
     * Used for unloaded placeholders; this only schedules a redraw, so the text and image from any
     * earlier bind stay shown.
     */
    public void invalidateViews() {
        title.invalidate();
        image.invalidate();
    }

    @Override
    public void onClick(View v) {
        listener.onItemClick( (int) v.getTag() );
    }
}
