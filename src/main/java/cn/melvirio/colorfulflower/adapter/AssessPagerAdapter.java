/*
 * Pages through seven AssessFragment pages for one child. Each page gets its position as index and
 * the shared childid.
 */
package cn.melvirio.colorfulflower.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.melvirio.colorfulflower.fragment.AssessFragment;

public class AssessPagerAdapter extends FragmentPagerAdapter {

	private String childid;
	
	public AssessPagerAdapter(FragmentManager fm, String childid) {
		super(fm);
		this.childid = childid;
	}

	/**
	 * The fields are set on the new instance before it is returned, so they are in place when the
	 * pager adds the fragment.
	 */
	@Override
	public Fragment getItem(int position) {
		AssessFragment assessFragment = new AssessFragment();
		assessFragment.index = position;
		assessFragment.childid = this.childid;
		return assessFragment;
	}

	@Override
	public int getCount() {
		return 7;
	}

}
