/*
 * Serves prebuilt guide views to a ViewPager. Each view itself is returned as the page key, which
 * is why isViewFromObject compares identity.
 */
package jeez.pms.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/** Pages of the first-run guide, one view per page. */
public class GuidViewPagerAdapter extends PagerAdapter {

	private List<View> views;
	private Activity activity;

	public GuidViewPagerAdapter(List<View> views, Activity activity) {
		this.views = views;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return views == null ? 0 : views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		// A view that already has a parent is not added again, since adding a child that already
		// has a parent throws.
		if (view.getParent() == null) {
			container.addView(view);
		}
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
