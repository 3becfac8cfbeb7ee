/*
 * Tests the news tab: the category and sub-category tab bars, the paged news list of one
 * sub-category, and the detail screen. openNews must run first. It sets the main, page and news
 * fields that every helper uses, opens tab 2 and waits until the list holds as many rows as the
 * server returns for page 1 of the first sub-category. The expected data comes from direct
 * Jobs.post calls to the same endpoints, and is compared with what the screen shows. pull scrolls
 * to the matching end of the list and then replays a drag of 22 events.
 */
package cn.melvirio.colorfulflower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import cn.melvirio.colorfulflower.activity.NewsDetailsActivity;
import cn.melvirio.colorfulflower.weidgt.WRefreshListView;

/** News categories, the paged list of a sub-category, and a news detail. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	/**
	 * main, page and news stay null until openNews runs, so any test that uses the helpers calls
	 * openNews first.
	 */
	private MainActivity main;
	private View page;
	private WRefreshListView news;

	private void openNews() throws Exception {
		main = MainTabsTest.openMain(Jobs.PARENT);
		main.findViewById(R.id.ll_tab2).performClick();
		Jobs.idleFor(100);
		page = MainTabsTest.shown(main);
		news = (WRefreshListView) page.findViewById(R.id.lv_newslist);
		// The expected row count is the size of page 1 of the first sub-category, because that tab
		// is picked when the news tab opens.
		waitForRows(Jobs.post("News02_GetNewsList", "category_id", firstSub(), "page_index", "1").getJSONArray("data").size());
	}

	private static String firstSub() throws Exception {
		// This takes the id of the first child of the first category.
		return category(0).getJSONArray("children").getJSONObject(0).getString("id");
	}

	private static JSONObject category(int i) throws Exception {
		// Each call posts a new request, and nothing is cached between calls.
		return Jobs.post("News01_GetNewsCategory").getJSONArray("data").getJSONObject(i);
	}

	private int rows() {
		ListView list = news.getRefreshableView();
		// getCount includes header and footer views, so both are subtracted. For example, 20 items
		// with one header and one footer give 22 - 1 - 1 = 20.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private void waitForRows(final int n) throws Exception {
		Jobs.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows() == n;
			}
		});
	}

	/** The row on screen whose title is the given one. */
	private View row(String title) {
		ListView list = news.getRefreshableView();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Only rows laid out on screen are searched, and children without tv_title are
			// skipped. Callers therefore scroll the wanted row into view first.
			TextView tv = (TextView) list.getChildAt(i).findViewById(R.id.tv_title);
			if (tv != null && title.equals(tv.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + title);
	}

	/** Scrolls the list to its last row or to its top. */
	private void scroll(boolean toEnd) throws Exception {
		ListView list = news.getRefreshableView();
		// The target is the last position before the footers. With one header, 20 items and one
		// footer, 22 - 1 - 1 selects position 20, the last item.
		list.setSelection(toEnd ? list.getCount() - 1 - list.getFooterViewsCount() : 0);
		Jobs.idleFor(100);
	}

	/** Drags the list by dy (negative: up, at the end; positive: down, at the top) and lets go. */
	private void pull(int dy) throws Exception {
		// A pull-up is only handled at the end of the list and a pull-down only at its top, so the
		// list is scrolled to the matching end first.
		scroll(dy < 0);
		long t = SystemClock.uptimeMillis();
		float x = news.getWidth() / 2f, y = news.getHeight() / 2f;
		for (int i = 0; i <= 21; i++) {
			// Event 0 is DOWN, event 21 is UP and events 1 to 20 are MOVE. Events are 16 ms apart,
			// and min(i, 20) makes UP repeat the full offset. For dy -600, each move steps -30.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 21 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + i * 16, action, x, y + Math.min(i, 20) * dy / 20f, 0);
			news.dispatchTouchEvent(e);
			// recycle returns the obtained event to the pool once it has been dispatched.
			e.recycle();
		}
	}

	private void assertPicked(LinearLayout bar, int picked) {
		for (int i = 0; i < bar.getChildCount(); i++) {
			View tab = bar.getChildAt(i);
			// A tab counts as picked exactly when its v_v1 bar is visible and its name uses
			// themeColor. Every other tab must show neither.
			assertEquals(i == picked, tab.findViewById(R.id.v_v1).getVisibility() == View.VISIBLE);
			int color = ((TextView) tab.findViewById(R.id.tv_catename1)).getCurrentTextColor();
			assertEquals(i == picked, color == ContextCompat.getColor(main, R.color.themeColor));
		}
	}

	@Test
	public void subCategoryPagesOnPullUpAndReloadsOnPullDown() throws Exception {
		openNews();
		LinearLayout cats = (LinearLayout) page.findViewById(R.id.ll_categorylist);
		LinearLayout subs = (LinearLayout) page.findViewById(R.id.ll_categoryitemlist);
		int count = Jobs.post("News01_GetNewsCategory").getJSONArray("data").size();
		// The category bar has one tab per category the server returns.
		assertEquals(count, cats.getChildCount());
		assertPicked(cats, 0);
		assertPicked(subs, 0);

		// The last category's last sub-category holds more than one page.
		JSONObject cat = category(count - 1);
		JSONArray children = cat.getJSONArray("children");
		JSONObject sub = children.getJSONObject(children.size() - 1);
		cats.getChildAt(count - 1).performClick();
		Jobs.idleFor(300);
		assertPicked(cats, count - 1);
		assertEquals(children.size(), subs.getChildCount());
		assertEquals(sub.getString("name"), ((TextView) subs.getChildAt(children.size() - 1)
				.findViewById(R.id.tv_catename1)).getText().toString());
		subs.getChildAt(children.size() - 1).performClick();
		// page_size 20 is requested explicitly, and the asserts below check that page 1 is full
		// and page 2 exists. Without that, the paging steps would prove nothing.
		JSONArray first = Jobs.post("News02_GetNewsList", "category_id", sub.getString("id"), "page_index", "1",
				"page_size", "20").getJSONArray("data");
		JSONArray second = Jobs.post("News02_GetNewsList", "category_id", sub.getString("id"), "page_index", "2",
				"page_size", "20").getJSONArray("data");
		assertEquals(20, first.size());
		assertTrue(second.size() > 0);
		waitForRows(20);
		assertPicked(subs, children.size() - 1);
		JSONObject top = first.getJSONObject(0);
		View row = row(top.getString("title"));
		assertEquals(top.getString("add_time"), ((TextView) row.findViewById(R.id.tv_date)).getText().toString());
		assertEquals(top.getString("summary"), ((TextView) row.findViewById(R.id.tv_desc)).getText().toString());

		// A pull-up at the end appends page 2, giving 20 + second.size() rows.
		pull(-600);
		waitForRows(20 + second.size());
		scroll(true);
		row(second.getJSONObject(second.size() - 1).getString("title"));

		// A further pull-up finds nothing more. It shows a toast and leaves the row count
		// unchanged.
		pull(-600);
		Jobs.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "已加载全部".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(20 + second.size(), rows());

		// A pull-down at the top reloads only page 1, so the list drops back to 20 rows with the
		// top row shown again.
		pull(600);
		waitForRows(20);
		row(top.getString("title"));
	}

	@Test
	public void rowOpensTheNewsContents() throws Exception {
		openNews();
		JSONArray items = Jobs.post("News02_GetNewsList", "category_id", firstSub(), "page_index", "1").getJSONArray("data");
		JSONObject last = items.getJSONObject(items.size() - 1);
		// The last item has an empty cover, so its row must hide iv_imgs, while the first item's
		// row shows it.
		assertEquals("", last.getString("cover"));
		scroll(true);
		assertEquals(View.GONE, row(last.getString("title")).findViewById(R.id.iv_imgs).getVisibility());
		scroll(false);
		JSONObject item = items.getJSONObject(0);
		View row = row(item.getString("title"));
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_imgs).getVisibility());
		row.performClick();
		NewsDetailsActivity detail = Jobs.follow(main, NewsDetailsActivity.class);
		assertEquals("资讯详情", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
		final WebView web = (WebView) detail.findViewById(R.id.web_content);
		Jobs.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(web).getLastLoadDataWithBaseURL() != null;
			}
		});
		// The HTML is checked against a direct News03 request for the same id.
		JSONObject info = Jobs.post("News03_GetNewsInfo", "id", item.getString("id")).getJSONArray("data").getJSONObject(0);
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains(info.getString("title")));
		assertTrue(html, html.contains(info.getString("add_time")));
		assertTrue(html, html.contains(info.getString("contents")));
	}
}
