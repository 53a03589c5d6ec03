/*
 * Feeds a paged list of CelestialBody items into a RecyclerView, one row per body. Every row
 * holder it creates gets the same context, reference time and listener passed to the constructor,
 * so all rows judge visibility against one shared instant. Binding goes through bindItem, which
 * hands loaded items to the holder and, for positions not yet loaded, only asks the holder's views
 * to redraw.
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

import celestial.CelestialBody;
import org.joda.time.DateTime;

public class AvatarSeparatorAdapter extends PagedListAdapter {

    private Context context;
    private DateTime time;
    private OnItemActionListener listener;

    /**
     * Both checks compare only getIndex(), so two bodies with the same index count as the same
     * unchanged row and are not rebound even when their other fields differ.
     */
    private static DiffUtil.ItemCallback diffCallback = new DiffUtil.ItemCallback() {
        @Override
        public boolean areContentsTheSame(@NonNull Object oldItem, @NonNull Object newItem) {
            return isSameItem((CelestialBody) oldItem, (CelestialBody) newItem);
        }

        @Override
        public boolean areItemsTheSame(@NonNull Object oldItem, @NonNull Object newItem) {
            return isSameContent((CelestialBody) oldItem, (CelestialBody) newItem);
        }

        public boolean isSameItem(CelestialBody oldItem, CelestialBody newItem) {
            return oldItem.getIndex() == newItem.getIndex();
        }
        public boolean isSameContent(CelestialBody oldItem, CelestialBody newItem) {
            return oldItem.getIndex() == newItem.getIndex();
        }
    };

    /**
     * time may be null; the holders then show every best window as upcoming.
     */
    public AvatarSeparatorAdapter(Context context, DateTime time, OnItemActionListener listener) {
        super(diffCallback);
        this.context = context;
        this.time = time;
        this.listener = listener;
    }

    public void bindItem(AvatarSeparatorViewHolder holder, int position) {
        // getItem returns null for a placeholder whose page has not loaded yet.
        CelestialBody item = (CelestialBody) getItem(position);
        if(item!=null) {
            holder.bindItem(item);
        } else {
            holder.invalidateViews();
        }
    }

    @Override
    public AvatarSeparatorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_iconlist_item_avatar_separator, parent, false);
        return new AvatarSeparatorViewHolder(context, view, time, listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((AvatarSeparatorViewHolder) holder, position);
    }
}
