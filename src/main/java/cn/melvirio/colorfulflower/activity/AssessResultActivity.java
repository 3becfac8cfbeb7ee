/*
 * Shows a child's assessment results as seven term tabs above a swipeable pager, and keeps the
 * highlighted tab and the visible page in step. The child id from the launching intent is passed
 * to the pager adapter, so it must be read before the views are built. Tapping a tab and swiping a
 * page both go through select. That method recolours the tabs, scrolls the strip to centre the
 * chosen tab and moves the pager. currentSelect stops the pager's own page-change callback from
 * repeating that work.
 */
package cn.melvirio.colorfulflower.activity;

import an.melvirio.appoaframework.utils.MyUtils;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvirio.colorfulflower.CFBaseActivity;
import cn.melvirio.colorfulflower.R;
import cn.melvirio.colorfulflower.adapter.AssessPagerAdapter;

import java.util.ArrayList;
import java.util.List;

// 评估结果
public class AssessResultActivity extends CFBaseActivity {

	private LinearLayout ll_categorylist;
	private HorizontalScrollView hsv_title;
	private ViewPager vp_content;
	private List<String> cateList = new ArrayList<String>();
	/**
	 * -1 means no tab is chosen yet, so the first select(0) is never skipped by the guard.
	 */
	private int currentSelect = -1;
	private String childid;

	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.activity_assessresult);
		((TextView) findViewById(R.id.tv_title)).setText("评估结果");
		// Read here because initViews hands this id to the pager adapter.
		childid = getIntent().getStringExtra("id");
	}

	@Override
	public void initViews() {
		ll_categorylist = (LinearLayout) findViewById(R.id.ll_categorylist);
		hsv_title = (HorizontalScrollView) findViewById(R.id.hsv_title);
		vp_content = (ViewPager) findViewById(R.id.vp_content);
		vp_content.setAdapter(new AssessPagerAdapter(getSupportFragmentManager(), childid));
		vp_content.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// When select itself moved the pager, currentSelect already equals position, so
				// this call returns at once and does not loop back into setCurrentItem.
				select(position);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}

	@Override
	public void initData() {
		cateList.add("第一学期");
		cateList.add("第二学期");
		cateList.add("第三学期");
		cateList.add("第四学期");
		cateList.add("第五学期");
		cateList.add("第六学期");
		cateList.add("第七学期");
		addViews();
	}

	private void addViews() {
		ll_categorylist.removeAllViews();
		for (int i = 0; i < cateList.size(); i++) {
			View item = getView(cateList.get(i));
			ll_categorylist.addView(item);
			LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) item
					.getLayoutParams();
			// Each tab is one 4.5th of the screen width, so about four and a half tabs are visible
			// at once. On a 1080-pixel screen each tab is 240 pixels.
			layoutParams.width = (int) (((float) MyUtils.getWindowWidth(mActivity)) / 4.5);
			layoutParams.height = LinearLayout.LayoutParams.FILL_PARENT;
			item.setLayoutParams(layoutParams);
			// The tag carries the tab's index into cateList for the click handler, because the
			// loop counter is not effectively final and can't be captured.
			item.setTag(i);

			item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int i = (Integer) v.getTag();
					select(i);
				}
			});
			
		}
		// Highlights the first term and shows its page as soon as the tabs exist.
		select(0);
	}

	private void select(int i) {
		if (currentSelect == i) {
			return;
		} else {
			currentSelect = i;
			for (int j = 0; j < ll_categorylist.getChildCount(); j++) {
				View child = ll_categorylist.getChildAt(j);
				TextView tv_titletext = (TextView) child
						.findViewById(R.id.tv_catename1);
				View v_titleline = child.findViewById(R.id.v_v1);
				if (i == j) {
					v_titleline.setVisibility(View.VISIBLE);

					tv_titletext.setTextColor(ContextCompat.getColor(mActivity, R.color.themeColor));
				} else {

					v_titleline.setVisibility(View.INVISIBLE);
					tv_titletext.setTextColor(Color.BLACK);
				}
			}
			// Before the first layout pass the strip has zero width and a scroll would do nothing.
			// In that case the scroll and page change wait for the next global layout, and the
			// listener removes itself so it runs only once.
			if (ll_categorylist.getWidth() == 0) {
				ViewTreeObserver mViewTreeObserver = ll_categorylist.getViewTreeObserver();
				mViewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						ll_categorylist.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						int leftSX = (int) ((i - 1.75f)
								* MyUtils.getWindowWidth(mActivity) / 4.5);
						hsv_title.smoothScrollTo(leftSX, 0);
						selectCateI(i);
					}
				});
			} else {
				// Puts the chosen tab's centre at the screen centre. The tab's centre is at i +
				// 0.5 tab widths and half the screen is 2.25 tab widths, which gives i - 1.75.
				// With 240-pixel tabs, i = 4 gives 540. For i = 0 or 1 the value is negative, and
				// the strip stays at its start.
				int leftSX = (int) ((i - 1.75f)
						* MyUtils.getWindowWidth(mActivity) / 4.5);
				hsv_title.smoothScrollTo(leftSX, 0);
				selectCateI(i);
			}
		}
	}
	
	private void selectCateI(int i) {
		vp_content.setCurrentItem(i);
	}

	
	// 得到一个属性view
	private View getView(String cateName) {

		// Builds one tab with black text and its underline hidden; select later shows the
		// underline and the theme colour on the chosen tab only.
		View itemV = View.inflate(mActivity, R.layout.cateitem_scroll, null);
		TextView tv_titletext = (TextView) itemV.findViewById(R.id.tv_catename1);
		tv_titletext.setText(cateName);
		tv_titletext.setTextColor(Color.BLACK);
		itemV.findViewById(R.id.v_v1).setVisibility(View.GONE);
		return itemV;
	}
}
