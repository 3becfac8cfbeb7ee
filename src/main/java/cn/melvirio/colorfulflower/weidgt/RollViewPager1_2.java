/*
 * Adds auto-rolling and a row of page dots to ViewPager. setMyAdapter installs the adapter and
 * starts the roll runnable, which every ROLL_DELAY moves to the next page, wraps to the first, and
 * reposts itself. Detaching from the window stops it. Each page selection, whether from rolling or
 * swiping, refreshes the dots that initPointList built.
 */
package cn.melvirio.colorfulflower.weidgt;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.melvirio.colorfulflower.R;
import cn.melvirio.colorfulflower.adapter.AdAdapter;

import an.melvirio.appoaframework.utils.MyUtils;

/**
 * 自动轮播的 ViewPager，下方的圆点跟随当前页
 */
public class RollViewPager1_2 extends ViewPager {
	/** Time a page stays before the next one rolls in. */
	public static final long ROLL_DELAY = 3000;
	private final List<ImageView> points = new ArrayList<ImageView>();

	private final Runnable roll = new Runnable() {
		@Override
		public void run() {
			// With one page or none it only waits; with 3 pages, for example, page 2 rolls to (2 +
			// 1) % 3 = 0.
			if (getAdapter() != null && getAdapter().getCount() > 1) {
				setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount());
			}
			// Reposted even when nothing moved, so rolling resumes once the adapter has more than
			// one page.
			postDelayed(this, ROLL_DELAY);
		}
	};

	public RollViewPager1_2(Context context) {
		this(context, null);
	}

	public RollViewPager1_2(Context context, AttributeSet attrs) {
		super(context, attrs);
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPoint(position);
			}
		});
	}

	/** One dot per page in the given parent; what it held before is removed. */
	public void initPointList(int count, LinearLayout pointParent) {
		pointParent.removeAllViews();
		points.clear();
		// Dots are 8 dp wide with 4 dp on each side, which puts 8 dp between neighbouring dots.
		int size = MyUtils.dip2px(getContext(), 8);
		for (int i = 0; i < count; i++) {
			ImageView point = new ImageView(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.leftMargin = size / 2;
			params.rightMargin = size / 2;
			pointParent.addView(point, params);
			points.add(point);
		}
		showPoint(0);
	}

	public void setMyAdapter(AdAdapter adapter) {
		setAdapter(adapter);
		showPoint(getCurrentItem());
		// Removed first, so calling this twice leaves one roll running rather than two.
		removeCallbacks(roll);
		postDelayed(roll, ROLL_DELAY);
	}

	private void showPoint(int position) {
		for (int i = 0; i < points.size(); i++) {
			points.get(i).setImageResource(i == position ? R.drawable.oval_full : R.drawable.oval_empty);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(roll);
		super.onDetachedFromWindow();
	}
}
