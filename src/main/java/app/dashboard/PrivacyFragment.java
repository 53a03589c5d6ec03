/*
 * Shows the privacy page. newInstance and onCreate pass a page number and a title through the
 * argument bundle, and onCreateView inflates the layout and writes a fixed privacy policy address
 * into its text view.
 */
package app.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telvetec.nightshift.R;

public class PrivacyFragment extends Fragment {
    private String title;
    private int number;

    // newInstance constructor for creating fragment with arguments
    public static PrivacyFragment newInstance(int page, String title) {
        PrivacyFragment fragmentFirst = new PrivacyFragment();
        Bundle args = new Bundle();
        args.putInt("someInt", page);
        args.putString("someTitle", title);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is used without a null check, so the fragment has to come from
        // newInstance.
        number = getArguments().getInt("someInt", 0);
        title = getArguments().getString("someTitle");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_about_privacy, container, false);

        // Insert link
        TextView textViewURL = view.findViewById(R.id.about_privacy_url);
        // The address is set in code, so it appears whatever text the layout defines for this
        // view.
        textViewURL.setText("https://www.publisher.example/en/privacy-policy/");

        return view;
    }
}
