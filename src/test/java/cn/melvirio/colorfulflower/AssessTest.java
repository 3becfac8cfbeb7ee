package cn.melvirio.colorfulflower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;

import cn.melvirio.colorfulflower.activity.AssessResultActivity;
import cn.melvirio.colorfulflower.activity.AssessResultParantFeedBack;
import cn.melvirio.colorfulflower.activity.AssessResultTotalReportActivity;
import cn.melvirio.colorfulflower.activity.CountTableActivity;
import cn.melvirio.colorfulflower.activity.LinesActivity;
import cn.melvirio.colorfulflower.weidgt.photo.PhotoView;

/** A child's assessment over seven terms, its score table, curves, feedback and report. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AssessTest {

	/** Tabs and pages follow each other; the score table shows the child's scores. */
	@Test
	public void termTabsFollowThePagesAndTheScoreTableShowsTheScores() throws Exception {
		AssessResultActivity assess = open(Jobs.PARENT, "1001");
		final ViewPager pager = (ViewPager) assess.findViewById(R.id.vp_content);
		LinearLayout tabs = (LinearLayout) assess.findViewById(R.id.ll_categorylist);
		assertEquals(7, tabs.getChildCount());
		assertEquals("第七学期", text(tabs.getChildAt(6), R.id.tv_catename1));
		assertSelected(tabs, 0);
		tabs.getChildAt(3).performClick();
		assertEquals(3, pager.getCurrentItem());
		assertSelected(tabs, 3);
		pager.setCurrentItem(5);
		assertSelected(tabs, 5);

		page(assess, 0).findViewById(R.id.ll_assesscounttable).performClick();
		CountTableActivity table = Jobs.follow(assess, CountTableActivity.class);
		final ListView tables = (ListView) table.findViewById(R.id.lv_resultlist);
		Jobs.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return tables.getChildCount() > 0;
			}
		});
		assertEquals(5, tables.getAdapter().getCount());
		ListView health = (ListView) tables.getChildAt(0).findViewById(R.id.lv_tablelist);
		View head = health.getChildAt(0), field = health.getChildAt(1), h1 = health.getChildAt(2);
		assertEquals("第一学期", text(head, R.id.tv_data1));
		assertEquals("健康", text(field, R.id.tv_proname));
		assertEquals("日常健康行为", text(h1, R.id.tv_proname));
		// H1's first term holds seven 3s and 2s before a 1 and one more 2: eight items count
		assertEquals("8", text(h1, R.id.tv_data1));
		assertEquals("", text(h1, R.id.tv_data2));
		assertEquals(Color.parseColor("#333333"), color(head, R.id.tv_data1));
		assertEquals(Color.parseColor("#f4a141"), color(field, R.id.tv_data1));
		assertEquals(Color.parseColor("#2fc29f"), color(h1, R.id.tv_data1));
	}

	/** Each of the six charts is drawn from the child's scores of that term. */
	@Test
	public void curvesAreDrawnFromTheChildsScores() throws Exception {
		int[] rows = { R.id.ll_lines_all, R.id.ll_lines_health, R.id.ll_lines_language, R.id.ll_lines_society,
				R.id.ll_lines_science, R.id.ll_lines_art };
		String[] titles = { "综合发展曲线", "领域1-健康", "领域2-语言", "领域3-社会", "领域4-科学", "领域5-艺术" };
		AssessResultActivity boy = open(Jobs.PARENT, "1001");
		AssessResultActivity girl = open(Jobs.PARENT, "1002");
		for (int i = 0; i < rows.length; i++) {
			LinesActivity a = chart(boy, rows[i]);
			assertEquals(titles[i], text(a.getWindow().getDecorView(), R.id.tv_title));
			assertFalse(titles[i], bitmap(a).sameAs(bitmap(chart(girl, rows[i]))));
		}
		// the second term has no scores yet
		page(boy, 1).findViewById(R.id.ll_lines_all).performClick();
		Jobs.follow(boy, LinesActivity.class);
		toast("第二学期暂无评量数据");
	}

	/** The seeded feedback opens read-only; a teacher finds none for an empty term. */
	@Test
	public void parentFeedbackIsShownOrMissing() throws Exception {
		AssessResultActivity assess = open(Jobs.PARENT, "1001");
		page(assess, 0).findViewById(R.id.ll_parentfeedback).performClick();
		ListView rows = rows(Jobs.follow(assess, AssessResultParantFeedBack.class), 3);
		assertEquals("健康", text(rows.getChildAt(0), R.id.et_fill_1));
		assertEquals("能在提醒下饭前便后洗手", text(rows.getChildAt(0), R.id.et_fill_3));
		assertFalse(rows.getChildAt(0).findViewById(R.id.et_score).isEnabled());

		AssessResultActivity teacher = open(Jobs.TEACHER, "1002");
		page(teacher, emptyTerm("1002", 0)).findViewById(R.id.ll_parentfeedback).performClick();
		toast("该学期暂无家长反馈");
	}

	/** A parent fills a term's feedback row by row; it is stored and then shown. */
	@Test
	public void parentFillsTheFeedbackAndThenSeesIt() throws Exception {
		fillAndView(Jobs.PARENT, 0, R.id.ll_parentfeedback, AssessResultParantFeedBack.class,
				new int[] { R.id.et_fill_1, R.id.et_fill_2, R.id.et_fill_3, R.id.et_score }, "请先填写领域5名称");
	}

	/** The seeded report opens for the parent; a parent finds none for an empty term. */
	@Test
	public void analysisReportIsShownOrMissing() throws Exception {
		AssessResultActivity assess = open(Jobs.PARENT, "1001");
		page(assess, 0).findViewById(R.id.ll_resultreport).performClick();
		ListView rows = rows(Jobs.follow(assess, AssessResultTotalReportActivity.class), 3);
		assertEquals("领域1", text(rows.getChildAt(0), R.id.tv_position));
		assertEquals("语言", text(rows.getChildAt(0), R.id.et_fill_area));
		assertEquals("表述行为", text(rows.getChildAt(0), R.id.et_fill_detail));
		assertFalse(rows.getChildAt(0).findViewById(R.id.et_suggestion).isEnabled());

		AssessResultActivity other = open(Jobs.PARENT, "1002");
		page(other, emptyTerm("1002", 1)).findViewById(R.id.ll_resultreport).performClick();
		toast("该学期暂无结果分析");
	}

	/** A teacher fills a term's analysis report; it is stored and then shown. */
	@Test
	public void teacherFillsTheReportAndThenSeesIt() throws Exception {
		fillAndView(Jobs.TEACHER, 1, R.id.ll_resultreport, AssessResultTotalReportActivity.class,
				new int[] { R.id.et_fill_area, R.id.et_fill_nowan, R.id.et_fill_detail, R.id.et_suggestion }, "请先填写领域");
	}

	/**
	 * Opens the first term of child 1002 without feedback (flags 0) or report (1) from the third on,
	 * so each run fills a term of its own; fills five rows, each added by the footer once the rows
	 * above are complete, and submits; then opens the term again to read the rows back.
	 */
	private static <T extends Activity> void fillAndView(String user, int flags, int entry, Class<T> screen, int[] fields,
			String missing) throws Exception {
		AssessResultActivity assess = open(user, "1002");
		int term = emptyTerm("1002", flags);
		page(assess, term).findViewById(entry).performClick();
		T fill = Jobs.follow(assess, screen);
		ListView rows = rows(fill, 1);
		View commit = fill.findViewById(R.id.tv_commit);
		assertEquals(View.VISIBLE, commit.getVisibility());
		View footer = ((HeaderViewListAdapter) rows.getAdapter()).getView(1, null, rows);
		footer.performClick();
		assertEquals(missing.replace('5', '1'), ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < 4; i++) {
			type(row(rows, i), fields, "行" + i + "-");
			footer.performClick();
			rows(fill, i + 2);
		}
		commit.performClick();
		assertEquals(missing, ShadowToast.getTextOfLatestToast());
		// the fifth row's view served the second row before: it shows the new row's empty fields
		assertEquals("", text(row(rows, 4), fields[0]));
		type(row(rows, 4), fields, "行4-");
		commit.performClick();
		toast("提交成功");
		assertTrue(fill.isFinishing());

		page(assess, term).findViewById(entry).performClick();
		T view = Jobs.follow(assess, screen);
		rows = rows(view, 5);
		assertEquals(View.GONE, view.findViewById(R.id.tv_commit).getVisibility());
		assertEquals("行4-3", text(row(rows, 4), fields[3]));
		assertEquals("行0-0", text(row(rows, 0), fields[0]));
	}

	private static AssessResultActivity open(String user, String child) throws Exception {
		Jobs.login(user, Jobs.PASSWORD);
		Intent intent = new Intent().putExtra("id", child);
		return Robolectric.buildActivity(AssessResultActivity.class, intent).setup().get();
	}

	/** Taps the term's tab and returns its page once it is there. */
	private static View page(final AssessResultActivity assess, int term) throws Exception {
		((LinearLayout) assess.findViewById(R.id.ll_categorylist)).getChildAt(term).performClick();
		final String tag = "android:switcher:" + R.id.vp_content + ":" + term;
		Jobs.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Fragment f = assess.getSupportFragmentManager().findFragmentByTag(tag);
				return f != null && f.getView() != null;
			}
		});
		return assess.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	/** The 0-based first term from the third on without feedback (flags 0) or report (1). */
	private static int emptyTerm(String child, int flags) throws Exception {
		JSONArray has = Jobs.post("Index16_GetIsFeedbackAndAnalysis", "user_id", "1", "children_id", child, "term", "1")
				.getJSONArray("data").getJSONArray(flags);
		for (int i = 2; i < 7; i++) {
			if ("0".equals(has.getString(i))) {
				return i;
			}
		}
		throw new AssertionError("every term is filled");
	}

	private static LinesActivity chart(AssessResultActivity assess, int row) throws Exception {
		page(assess, 0).findViewById(row).performClick();
		final LinesActivity lines = Jobs.follow(assess, LinesActivity.class);
		Jobs.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((PhotoView) lines.findViewById(R.id.pv_content)).getDrawable() != null;
			}
		});
		return lines;
	}

	private static Bitmap bitmap(LinesActivity lines) {
		return ((BitmapDrawable) ((PhotoView) lines.findViewById(R.id.pv_content)).getDrawable()).getBitmap();
	}

	/** The screen's list once it holds the given number of rows. */
	private static ListView rows(Activity screen, final int count) throws Exception {
		final ListView list = (ListView) screen.findViewById(R.id.lv_resultlist);
		Jobs.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getCount() - list.getFooterViewsCount() == count
						&& list.getChildCount() > 0;
			}
		});
		return list;
	}

	/** Scrolls the row into sight and returns its view. */
	private static View row(ListView list, int position) throws Exception {
		list.setSelection(position);
		Jobs.idleFor(100);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static void type(View row, int[] fields, String prefix) {
		for (int i = 0; i < fields.length; i++) {
			((EditText) row.findViewById(fields[i])).setText(prefix + i);
		}
	}

	private static void toast(final String text) throws Exception {
		Jobs.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static void assertSelected(LinearLayout tabs, int selected) {
		for (int i = 0; i < tabs.getChildCount(); i++) {
			View tab = tabs.getChildAt(i);
			int colour = i == selected ? ContextCompat.getColor(tab.getContext(), R.color.themeColor) : Color.BLACK;
			assertEquals(colour, ((TextView) tab.findViewById(R.id.tv_catename1)).getCurrentTextColor());
			assertEquals(i == selected ? View.VISIBLE : View.INVISIBLE, tab.findViewById(R.id.v_v1).getVisibility());
		}
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static int color(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getCurrentTextColor();
	}
}
