package com.lorretra.xysdk.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lorretra.xysdk.dialog.BaseFragment;

import java.util.LinkedList;
import java.util.List;

/**
 * Holds private copies of the titles and pages; later changes to the lists passed in are not seen.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {


	private final List<String> titles = new LinkedList<>();
	private final List<BaseFragment> pages = new LinkedList<>();

	public TabPagerAdapter(final FragmentManager fm, final List<String> titles, final List<BaseFragment> pages) {
		super(fm);
		if (titles != null) {
			this.titles.clear();
			this.titles.addAll(titles);
		}
		if (pages != null) {
			this.pages.clear();
			this.pages.addAll(pages);
		}
		notifyDataSetChanged();
	}

	/**
	 * Return the number of views available.
	 */
	@Override
	public int getCount() {
		// Unequal list lengths are truncated to the shorter, so an extra title or page is never
		// shown.
		return Math.min(titles.size(), pages.size());
	}

	@Override
	public BaseFragment getItem(int position) {
		return pages.get(position);
	}

	/**
	 * Called by the ViewPager to obtain a title string to describe the specified page.
	 *
	 * @param position The position of the title requested
	 * @return A title for the requested page
	 */
	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}

}
