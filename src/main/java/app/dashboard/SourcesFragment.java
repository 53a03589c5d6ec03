/*
 * Shows the sources page. newInstance and onCreate pass a page number and a title through the
 * argument bundle. onCreateView inflates the layout and makes the deep-sky image credit title and
 * text visible.
 */
package app.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telvetec.nightshift.R;

public class SourcesFragment extends Fragment {
    private String title;
    private int number;

    // Add new instance of this fragment with args
    public static SourcesFragment newInstance(int page, String title) {
        SourcesFragment fragmentFirst = new SourcesFragment();
        Bundle args = new Bundle();
        args.putInt("someInt", page);
        args.putString("someTitle", title);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Like the other about pages, this reads the bundle without a null check, so creation has
        // to go through newInstance.
        number = getArguments().getInt("someInt", 0);
        title = getArguments().getString("someTitle");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_about_sources, container, false);

        TextView titleDeepsky = view.findViewById(R.id.textImagesDeepskyTitle);
        TextView textDeepsky = view.findViewById(R.id.textImagesDeepskyText);
        // Both deep-sky views are forced to VISIBLE here, whatever visibility the layout declares
        // for them.
        titleDeepsky.setVisibility(View.VISIBLE);
        textDeepsky.setVisibility(View.VISIBLE);

        return view;
    }
}
