/*
 * Shows one observatory as a list row: its name, its locality with country code, and a badge with
 * its sky-quality reading whose background reflects the darkness class. An overlay icon marks
 * observatories whose condition-notifications flag is 1. The row and two action buttons report the
 * observatory id to the listener, and row taps read it back from the tag set during bind.
 */
package app.ui.list;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telvetec.nightshift.R;

import java.util.Locale;

import app.observatory2.Observatory;
import org.joda.time.DateTime;

public class ObservatoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private Context context;
    public TextView title;
    public TextView subtitle;
    public TextView avatarText;
    public ImageView avatarOverlay;
    public ImageView avatar = null;
    public ImageView action1;
    public ImageView action2;
    private DateTime time;
    private OnItemActionListener listener;

    public ObservatoryViewHolder(Context context, View itemView, DateTime time, OnItemActionListener listener) {
        super(itemView);
        this.context = context;
        this.title = (TextView) itemView.findViewById(R.id.iconlist_item_title);
        this.subtitle = (TextView) itemView.findViewById(R.id.iconlist_item_subtitle);
        this.avatarText = (TextView) itemView.findViewById(R.id.iconlist_item_avatar);
        this.avatarOverlay = (ImageView) itemView.findViewById(R.id.iconlist_item_avatar_overlay);
        this.action1 = (ImageView) itemView.findViewById(R.id.iconlist_item_action_1);
        this.action2 = (ImageView) itemView.findViewById(R.id.iconlist_item_action_2);
        this.time = time;
        this.listener = listener;
    }

    public void bindItem(Observatory observatory) {
        itemView.setClickable(true);
        itemView.setOnClickListener(this);

        title.setText(observatory.getName());
        // A missing reading defaults to 21, which falls in the grey class below.
        double sqm = observatory.getSqmMsas()==null?21d:observatory.getSqmMsas();

        title.setText(observatory.getName());
        subtitle.setText(observatory.getLocality() + " " + observatory.getCountryCode() );
        // Locale.US keeps a dot as the decimal separator, for example 21.0 rather than 21,0.
        avatarText.setText(String.format(Locale.US, "%.1f", sqm));

        // background by sky brightness class
        int res;
        // Thresholds are checked from darkest down, so each branch covers a half-open range. A
        // reading of 21.5 is below 21.75 but at least 21.25, which gives the black background, and
        // anything under 18.25 is white.
        if(sqm >= 21.75) {
            res = R.drawable.sqm_pristine;
        } else if(sqm >= 21.25) {
            res = R.drawable.sqm_black;
        } else if(sqm >= 20.25) {
            res = R.drawable.sqm_grey;
        } else if(sqm >= 18.25) {
            res = R.drawable.sqm_bright;
        } else {
            res = R.drawable.sqm_white;
        }

        avatarText.setBackgroundResource( res );
        // Any value other than 1 hides the overlay.
        if(observatory.getNotificationsConditions() == 1) {
            avatarOverlay.setVisibility(View.VISIBLE);
        } else {
            avatarOverlay.setVisibility(View.GONE);
        }

        action1.setVisibility(View.VISIBLE);
        // The first button requests the timed action, always with time 0.
        action1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onActionWithTime(observatory.getId(), 0);
            }
        });

        action2.setVisibility(View.VISIBLE);
        action2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSecondaryAction(observatory.getId());
            }
        });

        // onClick unboxes this tag as an Integer.
        itemView.setTag(observatory.getId() );
        action1.setTag(observatory.getId() );
        action2.setTag(observatory.getId() );

    }

    /**
     * Used for placeholders; it only schedules a redraw and leaves the earlier text and badge in
     * place.
     */
    public void invalidateViews() {
        title.invalidate();
        subtitle.invalidate();
        avatarText.invalidate();
        avatarOverlay.invalidate();
    }

    @Override
    public void onClick(View v) {
        listener.onItemClick( (int) v.getTag() );
    }
}
