/*
 * Feeds a paged list of Observatory items into a RecyclerView, creating each row holder with the
 * shared context, reference time and listener. Loaded items are bound in full, and placeholders
 * for unloaded pages only have their views redrawn.
 */
package app.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.telvetec.nightshift.R;

import app.observatory2.Observatory;
import org.joda.time.DateTime;

public class ObservatorySeparatorAdapter extends PagedListAdapter {

    private Context context;
    private DateTime time;
    private Double sqm;
    private OnItemActionListener listener;

    /**
     * Rows match by getId(); a matching row is rebound when the two observatories are not equal by
     * equals.
     */
    private static DiffUtil.ItemCallback diffCallback = new DiffUtil.ItemCallback() {
        @Override
        public boolean areContentsTheSame(@NonNull Object oldItem, @NonNull Object newItem) {
            return isSameItem((Observatory) oldItem, (Observatory) newItem);
        }

        @Override
        public boolean areItemsTheSame(@NonNull Object oldItem, @NonNull Object newItem) {
            return isSameContent((Observatory) oldItem, (Observatory) newItem);
        }

        public boolean isSameItem(Observatory oldItem, Observatory newItem) {
            return (oldItem.equals(newItem));
        }
        public boolean isSameContent(Observatory oldItem, Observatory newItem) {
            return oldItem.getId() == newItem.getId();
        }
    };

    public ObservatorySeparatorAdapter(Context context, DateTime time, Double sqm, OnItemActionListener listener) {
        super(diffCallback);
        this.context = context;
        this.time = time;
        this.sqm = sqm;
        this.listener = listener;
    }

    public void bindItem(ObservatoryViewHolder holder, int position) {
        // Null marks a position whose page has not loaded yet.
        Observatory item = (Observatory) getItem(position);
        if(item!=null) {
            holder.bindItem(item);
        } else {
            holder.invalidateViews();
        }
    }

    @Override
    public ObservatoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_observatorylist_item_separator, parent, false);
        return new ObservatoryViewHolder(context, view, time, this.listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ObservatoryViewHolder.
        bindItem((ObservatoryViewHolder) holder, position);
    }

}
