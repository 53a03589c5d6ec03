/*
 * Supplies the About screen's pager with its pages. getCount and getPageTitle both read the TITLES
 * string-resource array, and getItem builds the fragment for a position, handing it that position
 * and its resolved title. The adapter keeps the context only to resolve those titles, so the pages
 * and the tab labels always come from the same array entry.
 */
package pager;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.telvetec.nightshift.R;

import app.dashboard.AboutMainFragment;
import app.dashboard.EulaFragment;
import app.dashboard.MethodsFragment;
import app.dashboard.PrivacyFragment;
import app.dashboard.SourcesFragment;

/**
 * The five pages of the About screen, in tab order: about, sources, methods, EULA (index 3, the
 * tab that the EULA card opens) and privacy.
 */
public class AboutPagerAdapter extends FragmentPagerAdapter {

    /**
     * The array order fixes the tab positions, and getItem's switch uses the same numbers, so
     * reordering entries means changing the case numbers too.
     */
    private static final int[] TITLES = {R.string.about_tab_about, R.string.about_tab_sources,
            R.string.about_tab_methods, R.string.about_tab_eula, R.string.about_tab_privacy};

    private final Context context;

    public AboutPagerAdapter(FragmentManager fragmentManager, Context context) {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the page on screen is resumed, while its
        // neighbours stay merely started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public Fragment getItem(int position) {
        // getPageTitle runs first, so a position outside 0 to 4 throws an
        // ArrayIndexOutOfBoundsException here before the switch is reached.
        String title = getPageTitle(position).toString();
        switch (position) {
            case 1:
                return SourcesFragment.newInstance(position, title);
            case 2:
                return MethodsFragment.newInstance(position, title);
            case 3:
                return EulaFragment.newInstance(position, title);
            case 4:
                return PrivacyFragment.newInstance(position, title);
            // Only position 0 reaches this branch and gets the main About page.
            default:
                return AboutMainFragment.newInstance(position, title);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Resolved from the context's resources on every call rather than cached.
        return context.getString(TITLES[position]);
    }
}
