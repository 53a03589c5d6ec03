/*
 * Shows a list of AltitudeSample objects in a RecyclerView, with a text filter that narrows what
 * is shown. The constructor uses the given list as both the full list and the filtered list.
 * filter builds a new filtered list and notifies the view, and getItemCount and bindItem read only
 * that filtered list. onCreateViewHolder inflates a row and wraps it in an ItemHolder. bindItem
 * then fills the icon, title and subtitle according to getType() and tags the row with the
 * object's id.
 */
package app.zenrevio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telvetec.nightshift.NightshiftUtils;
import com.telvetec.nightshift.R;

import java.util.ArrayList;
import java.util.List;

import celestial.AltitudeSample;

/**
 * SkyObjectAdapter: list adapter for a filterable list of sky objects.
 */
public class SkyObjectAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final List<AltitudeSample> objects;
    /**
     * This starts as the same list object as objects and becomes a separate list after the first
     * filter call.
     */
    private List<AltitudeSample> filtered;

    public SkyObjectAdapter(Context context, List<AltitudeSample> entries) {
        objects = entries;
        filtered = objects;
        this.context = context;
    }

    /**
     * position indexes the filtered list, not the full one.
     */
    public void bindItem(ItemHolder holder, int position) {
        final AltitudeSample theObject = filtered.get(position);
        final ImageView image = holder.view.findViewById(R.id.iconlist_item_image);
        // type 2: planet, type 3: star, anything else gets its deep sky icon if there is one
        switch (theObject.getType()) {
            case 2:
                image.setImageResource(R.drawable.ic_body_planet);
                break;
            case 3:
                image.setImageResource(R.drawable.ic_body_star);
                break;
            default:
                // getIdentifier returns 0 when there is no "ic_deepsky_<designation>" drawable,
                // and getDrawable(0) throws. The catch then clears the image.
                try {
                    image.setImageDrawable(context.getResources()
                            .getDrawable(context.getResources()
                                    .getIdentifier("ic_deepsky_" +
                                            theObject.getDesignation().toLowerCase(), "drawable", context.getPackageName())));
                } catch (Exception ex) {
                    // no icon for this object
                    image.setImageDrawable(null);
                }
        }

        final TextView title = holder.view.findViewById(R.id.iconlist_item_title);
        // The title is describeBody's text plus a space; an invisible object gets a second space
        // and the invisible label. Example: a visible object gives "Name ", while an invisible one
        // gives "Name  " followed by the label.
        title.setText(NightshiftUtils.describeBody(context, theObject, NightshiftUtils
                .packIndexPair(theObject.getType(), theObject.getId())) + " " +
                (theObject.isVisible() ? "" : " "+context.getResources().getString(R.string.general_invisible)));
        final TextView subtitle = holder.view.findViewById(R.id.iconlist_item_subtitle);
        // Planets use a fixed label and skip the designation and constellation lookups below.
        if (theObject.getType() == 2) {
            subtitle.setText( (theObject.getMagnitude() != null ?
                    theObject.getMagnitude()+ " · " :"" ) +
                    context.getResources().getString(R.string.catalog_planet_singular));
        } else {
            try {
                // The text is an optional "magnitude · ", then the deepsky_<designation> string, "
                // in ", and the constellation_<code> string. getIdentifier returns 0 when a string
                // is missing, and getString(0) throws, which sends control to the catch.
                subtitle.setText(
                        (theObject.getMagnitude() != null ?
                        theObject.getMagnitude() + " · " :"" ) +
                        context.getResources().getString(
                        context.getResources().getIdentifier("deepsky_"+theObject.getDesignation(),
                                "string", context.getPackageName())) +
                        " in " +
                        context.getResources().getString(
                context.getResources().getIdentifier("constellation_" + theObject.getConstellationCode(), "string", context.getPackageName())));
            } catch (Exception ex) {
                // The fallback keeps only the magnitude, or empty text when it is null, and drops
                // the " · " separator.
                subtitle.setText(
                        (theObject.getMagnitude() != null ?
                                "" + theObject.getMagnitude() : ""));
            }
        }
        // The tag here is the plain id, while ObjectViewHolder tags its rows with a packed type
        // and id pair.
        holder.view.setTag(theObject.getId());
    }

    /**
     * This is a non-static inner class, so each holder keeps a reference to its adapter. It
     * exposes only the row view, and bindItem looks up the child views on every bind.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {

        public final View view;

        public ItemHolder(View view) {
            super(view);
            this.view = view;
        }
    }

    @Override
    public SkyObjectAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot set to false, RecyclerView attaches the row itself, while parent still
        // supplies the layout params.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.template_iconlist_item_separator, parent, false);
        return new ItemHolder(view);
    }

    /**
     * An object is kept when filter is empty or is a substring of its lowercased name,
     * constellation code, common name or designation. Example: filter "and" matches a
     * constellation code "And", because only the object's text is lowercased.
     */
    public void filter(String filter) {
        // A new list is built on each call, so filtering never modifies objects.
        filtered = new ArrayList<>();
        for (AltitudeSample object : objects) {
            // Planets and stars have no name or designation of their own (null).
            if ("".equals(filter) ||
                    (object.getName() != null && object.getName().toLowerCase().contains(filter)) ||
                    (object.getConstellationCode() != null && object.getConstellationCode().toLowerCase().contains(filter)) ||
                    (object.getCommonName() != null && object.getCommonName().toLowerCase().contains(filter)) ||
                    (object.getDesignation() != null && object.getDesignation().toLowerCase().contains(filter)))
                filtered.add(object);
        }
        // The whole backing list was replaced, so the view is told that every item changed.
        notifyDataSetChanged();
    }

    @Override public int getItemCount() {
        return filtered.size();
    }

    /**
     * The cast holds because onCreateViewHolder creates only ItemHolder instances.
     */
    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        bindItem((ItemHolder) holder, pos);
    }
}
