/*
 * Builds the About page. newInstance stores a page number and a title in the argument bundle, and
 * onCreate reads them back. onCreateView inflates the about layout, tints both logos when dark
 * mode is active, and fills in the app's version name and a fixed publisher address.
 */
package app.dashboard;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.telvetec.nightshift.NightshiftUtils;
import com.telvetec.nightshift.R;

public class AboutMainFragment extends Fragment {

    private String title;
    private int number;

    // newInstance constructor for creating fragment with arguments
    public static AboutMainFragment newInstance(int page, String title) {
        // The values go into the argument bundle rather than a constructor, so the framework can
        // recreate the fragment with the same values. onCreate reads them back under the same two
        // keys.
        AboutMainFragment fragmentFirst = new AboutMainFragment();
        Bundle args = new Bundle();
        args.putInt("someInt", page);
        args.putString("someTitle", title);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is dereferenced without a check, so this fragment has to be created
        // through newInstance; without arguments this line throws. A missing int falls back to 0.
        number = getArguments().getInt("someInt", 0);
        title = getArguments().getString("someTitle");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_about_about, container, false);

        // Apply night mode if active & necessary
        if (NightshiftUtils.isDarkMode(getContext())) {
            ImageView imageViewLogo = view.findViewById(R.id.about_logo);
            ImageView imageViewPublisherLogo = view.findViewById(R.id.about_telvetec_logo);

            // Color filter fix image
            imageViewLogo.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary500), PorterDuff.Mode.MULTIPLY);
            imageViewPublisherLogo.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary500), PorterDuff.Mode.MULTIPLY);
        }

        // Grab version number
        String currentVersion = "";
        try {
            // Flags 0 ask only for basic package data, which is enough for versionName. The app's
            // own package name is looked up.
            PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(
                    getContext().getPackageName(), 0);
            currentVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Version stays empty
        }
        // If the lookup threw, currentVersion keeps its initial value when it is set on the view.
        TextView textViewVersion = view.findViewById(R.id.about_version);
        textViewVersion.setText(currentVersion);

        // Set publisher URL
        TextView textViewURL = view.findViewById(R.id.about_publisher_url);
        textViewURL.setText("https://www.publisher.example/");

        return view;
    }
}
