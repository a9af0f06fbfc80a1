/*
 * Feeds a ViewPager the fragments of a list given at construction, looked up by position. The list
 * is stored by reference, so changing it from outside changes what the adapter reports.
 */
package hik.ebg.livepreview.videopreview.video.adpater;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter over a fixed list of fragments.
 */
public class BaseFragmentAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragmentList;

    public BaseFragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        return fragmentList == null ? 0 : fragmentList.size();
    }
}
