package app.nightshift.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;

import com.telvetec.nightshift.R;

import java.util.List;

import app.route.IntervalResult;

/**
 * The place suggestions of the location search, one row each. A row's tag is the suggestion's
 * location id, which the search geocodes when the row is tapped.
 */
public class SuggestionAdapter extends ArrayAdapter<IntervalResult> {

    public SuggestionAdapter(Context context) {
        super(context, R.layout.template_suggestion_item);
    }

    /**
     * Shows these suggestions in place of the previous ones.
     */
    public void updateSuggestions(List<IntervalResult> suggestions) {
        setNotifyOnChange(false);
        clear();
        addAll(suggestions);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.template_suggestion_item, parent, false);
        IntervalResult suggestion = getItem(position);
        TextView label = row.findViewById(R.id.suggestion_label);
        TextView description = row.findViewById(R.id.suggestion_description);
        // The service marks the matched text with <b><u>, so both texts are read as HTML.
        label.setText(suggestion.getLabel() != null ? HtmlCompat.fromHtml(suggestion.getLabel(), HtmlCompat.FROM_HTML_MODE_LEGACY) : null);
        description.setText(suggestion.getDescription() != null ? HtmlCompat.fromHtml(suggestion.getDescription(), HtmlCompat.FROM_HTML_MODE_LEGACY) : null);
        row.setTag(suggestion.getLocationId());
        return row;
    }
}
