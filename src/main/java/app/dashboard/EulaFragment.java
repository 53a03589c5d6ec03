/*
 * Shows the license agreement in a WebView. newInstance and onCreate pass a page number and a
 * title through the argument bundle. onCreateView loads a bundled HTML asset, uses the night
 * variant when dark mode is active, and hides the progress bar once the page has finished loading.
 */
package app.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.telvetec.nightshift.NightshiftUtils;
import com.telvetec.nightshift.R;

public class EulaFragment extends Fragment {
    private String title;
    private int number;

    // Add a new instance with arguments
    public static EulaFragment newInstance(int page, String title) {
        EulaFragment fragmentFirst = new EulaFragment();
        Bundle args = new Bundle();
        args.putInt("someInt", page);
        args.putString("someTitle", title);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // There is no null check on getArguments(), so the fragment has to be built through
        // newInstance or this line throws.
        number = getArguments().getInt("someInt", 0);
        title = getArguments().getString("someTitle");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_about_eula, container, false);

        // Grab progressbar & webview
        final ProgressBar progressBar = view.findViewById(R.id.about_eula_progress_bar);
        WebView webView = view.findViewById(R.id.about_eula_content);

        // Load the EULA from file (night if needed)
        if(webView != null) {
            // Text is shown at 75 percent of its normal size.
            webView.getSettings().setTextZoom(75);
            // onPageFinished fires once the asset has rendered, and only then is the spinner
            // removed.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    if (progressBar != null)
                        progressBar.setVisibility(View.GONE);
                }
            });
            // The white background is set in both themes. The night asset is responsible for its
            // own page colors.
            webView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));

            // Check if dark mode
            if (NightshiftUtils.isDarkMode(getContext())) {
                webView.loadUrl("file:///android_asset/eula-night.htm");
            } else {
                webView.loadUrl("file:///android_asset/eula.htm");
            }
        }

        return view;
    }
}
