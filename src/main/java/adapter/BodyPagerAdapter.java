package adapter;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

/**
 * The adapter of the body details screen's pager (R.id.pager). The screen hands it nothing but
 * itself and never gives it items later: the header image, the altitude chart and the detail
 * cards are views and fragments of their own. So the pager has no pages.
 */
public class BodyPagerAdapter extends PagerAdapter {

    public BodyPagerAdapter(Context context) {
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
