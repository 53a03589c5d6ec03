/*
 * Shows one instrument record as a list row: a title with an optional brand, an icon and label
 * chosen by instrument type, and a subtitle built by formatting optical values into that label.
 * Two action buttons and the row itself report the record's id to the listener. The row's click
 * handler is registered once here and reads the id from the tag that each bind sets.
 */
package app.ui.list;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telvetec.nightshift.R;
import com.telvetec.nightshift.SkyConstants;

import java.util.Locale;

import app.observatory2.ObservatoryRecord;

public class ConstraintsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private Context context;
    public TextView title;
    public TextView subtitle;
    public ImageView image;
    public ImageView avatar = null;
    public ImageView action1;
    public ImageView action2;
    private OnItemActionListener listener;

    public ConstraintsViewHolder(Context context, View itemView, OnItemActionListener listener) {
        super(itemView);
        this.context = context;
        this.title = (TextView) itemView.findViewById(R.id.iconlist_item_title);
        this.subtitle = (TextView) itemView.findViewById(R.id.iconlist_item_subtitle);
        this.image = (ImageView) itemView.findViewById(R.id.iconlist_item_image);
        this.action1 = (ImageView) itemView.findViewById(R.id.iconlist_item_action_1);
        this.action2 = (ImageView) itemView.findViewById(R.id.iconlist_item_action_2);
        this.listener = listener;
        // Registered before any bind; onClick relies on bindItem having stored the id as the row
        // tag.
        itemView.setOnClickListener(this);
    }

    public void bindItem(ObservatoryRecord record) {

        title.setText(record.getName());
        // A brand prefixes the name with one space, so brand "X" and name "200P" become "X 200P".
        if(record.getBrand() == null) {
            title.setText(record.getName());
        } else {
            title.setText(record.getBrand() + " " + record.getName());
        }

        action1.setVisibility(View.VISIBLE);
        // The first button requests the secondary action for this record's id.
        action1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSecondaryAction(record.getId());
            }
        });
        action2.setVisibility(View.VISIBLE);
        action2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No time applies here, so 0 is passed.
                listener.onActionWithTime(record.getId(), 0);
            }
        });

        String subLabel;
        // The stored integer is the enum ordinal. A value outside the enum's range throws before
        // any case runs, and listed constants without a case fall back to the reflector icon and
        // label.
        switch (SkyConstants.InstrumentType.values()[record.getInstrumentType()]) {
            case BINOCULAR:
                image.setImageResource( R.drawable.ic_optics_binoculars );
                subLabel = context.getString(R.string.telescope_tag_binocular);
                break;
            case REFRACTOR:
                image.setImageResource( R.drawable.ic_optics_refractor );
                subLabel = context.getString(R.string.telescope_tag_refractor);
                break;
            case REFLECTOR:
                image.setImageResource( R.drawable.ic_optics_reflector );
                subLabel = context.getString(R.string.telescope_tag_reflector);
                break;
            case CATADIOPTRIC:
                image.setImageResource( R.drawable.ic_optics_catadioptric );
                subLabel = context.getString(R.string.telescope_tag_catadioptric);
                break;
            default:
                image.setImageResource( R.drawable.ic_optics_reflector );
                subLabel = context.getString(R.string.telescope_tag_reflector);
                break;
        }
        if(record.getFocalLength() != null) {
            // The arguments are focal length, aperture and the ratio aperture/focal length,
            // computed from their integer parts; aperture 200 with focal length 1000 gives 0.2.
            this.subtitle.setText( String.format(Locale.US, subLabel, record.getFocalLength(), record.getAperture(),((double)record.getAperture().intValue()/(double)record.getFocalLength().intValue())) );
        } else {
            // Without a focal length (binoculars) the arguments are magnification, 0 when
            // missing, then focal length.
            this.subtitle.setText( String.format(Locale.US, subLabel, record.getMagnification()!=null?record.getMagnification():0, record.getFocalLength()) );
        }

        // The button tags hold the same id as the row tag read by onClick.
        action1.setTag(record.getId());
        action2.setTag(record.getId());
        itemView.setTag(record.getId());
    }

    /**
     * Called for unloaded placeholders; it schedules a redraw without clearing the text or icon.
     */
    public void invalidateViews() {
        title.invalidate();
        subtitle.invalidate();
        image.invalidate();
    }

    @Override
    public void onClick(View v) {
        listener.onItemClick( (int) v.getTag() );
    }
}
