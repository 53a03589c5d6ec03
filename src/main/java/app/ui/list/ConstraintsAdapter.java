/*
 * Feeds a paged list of ObservatoryRecord items into a RecyclerView, one instrument row each, with
 * one context and listener shared by every holder it creates. Loaded items are bound in full,
 * while unloaded placeholders only get their views redrawn.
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

import app.observatory2.ObservatoryRecord;

public class ConstraintsAdapter extends PagedListAdapter {

    private Context context;
    private OnItemActionListener listener;

    /**
     * Item identity compares getId(), while content sameness uses the record's own equals. A
     * record whose id matches but whose equals check fails is rebound in place rather than removed
     * and inserted.
     */
    private static DiffUtil.ItemCallback diffCallback = new DiffUtil.ItemCallback() {
        @Override
        public boolean areContentsTheSame(@NonNull Object oldItem, @NonNull Object newItem) {
            return isSameItem((ObservatoryRecord) oldItem, (ObservatoryRecord) newItem);
        }

        @Override
        public boolean areItemsTheSame(@NonNull Object oldItem, @NonNull Object newItem) {
            return isSameContent((ObservatoryRecord) oldItem, (ObservatoryRecord) newItem);
        }

        public boolean isSameItem(ObservatoryRecord oldItem, ObservatoryRecord newItem) {
            return (oldItem.equals(newItem));
        }
        public boolean isSameContent(ObservatoryRecord oldItem, ObservatoryRecord newItem) {
            return oldItem.getId() == newItem.getId();
        }
    };

    public ConstraintsAdapter(Context context, OnItemActionListener listener) {
        super(diffCallback);
        this.context = context;
        this.listener = listener;
    }

    public void bindItem(ConstraintsViewHolder holder, int position) {
        // Null here means the page holding this position has not loaded.
        ObservatoryRecord item = (ObservatoryRecord) getItem(position);
        if(item!=null) {
            holder.bindItem(item);
        } else {
            holder.invalidateViews();
        }
    }

    @Override
    public ConstraintsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_iconlist_item_constraints, parent, false);
        // The parent's context inflates the view, while the holder keeps the constructor's context
        // for looking up strings.
        return new ConstraintsViewHolder(context, view, listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ConstraintsViewHolder) holder, position);
    }
}
