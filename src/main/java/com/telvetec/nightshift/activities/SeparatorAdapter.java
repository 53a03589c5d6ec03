/*
 * Paged RecyclerView adapter that shows SkyEvent items in the separator row layout. The shared
 * DiffUtil callback lets the paging library match items by id and decide by equals whether a
 * matched row needs rebinding. Each bind either fills the view holder from a loaded event or
 * resets it while the item is still a placeholder.
 */
package com.telvetec.nightshift.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.telvetec.nightshift.R;

import app.observatory2.SkyEvent;
import app.zenrevio.ObjectViewHolder;

public class SeparatorAdapter extends PagedListAdapter {

    private Context context;

    /**
     * Static so it can be handed to the super constructor before the instance exists;
     * areItemsTheSame pairs old and new rows, and areContentsTheSame then decides whether a paired
     * row is rebound.
     */
    private static DiffUtil.ItemCallback diffCallback = new DiffUtil.ItemCallback() {
        @Override
        public boolean areContentsTheSame(Object oldItem, Object newItem) {
            return isEqualItem((SkyEvent) oldItem, (SkyEvent) newItem);
        }
        @Override
        public boolean areItemsTheSame(Object oldItem, Object newItem) {
            return hasSameId((SkyEvent) oldItem, (SkyEvent) newItem);
        }
        public boolean isEqualItem(SkyEvent oldItem, SkyEvent newItem) {
            return oldItem.equals(newItem);
        }
        public boolean hasSameId(SkyEvent oldItem, SkyEvent newItem) {
            return oldItem.getId() == newItem.getId();
        }
    };

    /**
     * The stored context goes to every ObjectViewHolder, while inflation uses the parent's
     * context.
     */
    protected SeparatorAdapter(Context fragmentActivity) {
        super(diffCallback);
        this.context = fragmentActivity;
    }

    /**
     * Items come from getItem of the current PagedList, so the position must be within the
     * submitted list.
     */
    public void bindSeparator(ObjectViewHolder holder, int position) {
        SkyEvent event = (SkyEvent) getItem(position);
        if (event != null) {
            holder.bind(event);
        } else {
            // A null item is a placeholder that has not been loaded yet
            holder.refresh();
        }
    }

    @Override
    public ObjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because RecyclerView attaches the row itself; viewType
        // is ignored, so every row uses the same separator layout.
        return new ObjectViewHolder(this.context, LayoutInflater.from(parent.getContext())
                .inflate(R.layout.template_iconlist_item_separator, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindSeparator((ObjectViewHolder) viewHolder, position);
    }
}
