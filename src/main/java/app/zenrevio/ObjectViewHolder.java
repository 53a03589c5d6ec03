/*
 * Holds the title, subtitle and icon views of one list row and fills them from a SkyEvent in bind.
 * bind tags the row and sets the title from the name. It then formats a subtitle from localized
 * names found through SkyLabels for the notes and subtitle. The icon drawable is named after the
 * lowercased notes. refresh only invalidates the title and image so they redraw.
 */
package app.zenrevio;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.observatory2.SkyEvent;
import com.telvetec.nightshift.NightshiftUtils;
import com.telvetec.nightshift.R;
import com.telvetec.nightshift.SkyLabels;

import java.util.Locale;

/**
 * ObjectViewHolder: row of a recycler view showing a deep sky object.
 */

public class ObjectViewHolder extends RecyclerView.ViewHolder {
    private Context context;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView imageView;

    // Pretty straightforward: read UI elements
    public ObjectViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        // These are the same row ids SkyObjectAdapter reads; findViewById returns null if itemView
        // lacks one.
        titleView = itemView.findViewById(R.id.iconlist_item_title);
        subtitleView = itemView.findViewById(R.id.iconlist_item_subtitle);
        imageView = itemView.findViewById(R.id.iconlist_item_image);
    }

    // Config based on DeepSky object configuration
    public void bind(SkyEvent object) {
        itemView.setClickable(true);
        // The tag is the value NightshiftUtils.packIndexPair gives for type 4 and this object's
        // id. It is reset on every bind because rows are reused.
        itemView.setTag(NightshiftUtils.packIndexPair(4,
                        object.getId()));
        titleView.setText(object.getName());
        try {
            // Locale.US keeps the formatting independent of the device locale; the resource format
            // string receives two string arguments.
            subtitleView.setText(String.format(Locale.US,
                    context.getResources().getString(R.string.deepskytype_constellation),
                    SkyLabels.getDeepSkyName(context,
                            object.getNotes()),
                    SkyLabels.getConstellationName(context,
                            object.getSubtitle())));
            imageView.setImageDrawable(context.getResources()
                    .getDrawable(context.getResources()
                            .getIdentifier("ic_deepsky_" +
                                    object.getNotes().toLowerCase(),
                                    "drawable", context.getPackageName())));
        } catch (Exception e) {
            // Any exception in the block above lands here, including one from the icon lookup, so
            // the subtitle is replaced with the empty text even when the subtitle was already set.
            subtitleView.setText(context.getResources().getText(R.string.general_empty));
        }
        // The icon is set again in its own try, so a failing subtitle lookup does not also leave
        // the icon unset. If this lookup fails, the image is cleared.
        try {
            imageView.setImageDrawable(context.getResources()
                    .getDrawable(context.getResources()
                            .getIdentifier("ic_deepsky_" +
                                    object.getNotes().toLowerCase(),
                                    "drawable", context.getPackageName())));
        } catch (Exception e) {
            imageView.setImageDrawable(null);
        }
    }

    /**
     * Forces a redraw of the title and image without reading the bound object again.
     */
    public void refresh() {
        titleView.invalidate();
        imageView.invalidate();
    }
}
