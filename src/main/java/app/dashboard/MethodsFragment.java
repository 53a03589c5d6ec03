/*
 * Shows the static methods page. newInstance stores a page number and a title in the argument
 * bundle, onCreate reads them back, and onCreateView only inflates the layout.
 */
package app.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.telvetec.nightshift.R;

public class MethodsFragment extends Fragment {

    private String title;
    private int number;

    // newInstance constructor for creating fragment with arguments
    public static MethodsFragment newInstance(int page, String title) {
        MethodsFragment fragmentFirst = new MethodsFragment();
        Bundle args = new Bundle();
        args.putInt("someInt", page);
        args.putString("someTitle", title);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is not null-checked, so creating the fragment without newInstance makes
        // this throw.
        number = getArguments().getInt("someInt", 0);
        title = getArguments().getString("someTitle");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_about_methods, container, false);
    }
}
