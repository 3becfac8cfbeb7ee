/*
 * Robolectric tests that drive three entries of the my page: the message list, the feedback form
 * and the about-us screen. Each test logs in through Jobs first. open then builds a MainActivity
 * on its my tab, clicks a view in fragmentThird and follows the screen that the click starts.
 * Message rows are read back through rows. waitRows and loads idle the looper until a row count or
 * a count of log entries is reached. pull sends a synthetic finger drag so the list refreshes on a
 * downward drag or loads more on an upward one.
 */
package cn.melvirio.colorfulflower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import cn.melvirio.colorfulflower.activity.AboutUSActivity;
import cn.melvirio.colorfulflower.activity.FeedbackActivity;
import cn.melvirio.colorfulflower.activity.MsgContentActivity;
import cn.melvirio.colorfulflower.activity.MsgListActivity;
import cn.melvirio.colorfulflower.activity.MyProtocolActivity;
import cn.melvirio.colorfulflower.weidgt.WRefreshListView;

/** From the my page: messages, feedback, about us. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyMenuTest {

	/** Opens a screen from the my page's row or icon. */
	static <T extends android.app.Activity> T open(int id, Class<T> screen) throws Exception {
		// myPage has already switched to the my tab and idled, so fragmentThird's view exists when
		// the id is looked up.
		ActivityController<MainActivity> main = ProfileTest.myPage();
		main.get().fragmentThird.getView().findViewById(id).performClick();
		return Jobs.follow(main.get(), screen);
	}

	/** The message rows on screen, as [title, contents, time] each. */
	static List<List<String>> rows(ListView list) {
		List<List<String>> rows = new ArrayList<List<String>>();
		// Only children currently attached to the ListView are read, so rows scrolled out of view
		// are not counted.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Children without a tv_content view, such as any header or footer of the refresh
			// list, are skipped so that only message rows count.
			if (row.findViewById(R.id.tv_content) != null) {
				rows.add(Arrays.asList(ProfileTest.text(row, R.id.tv_title), ProfileTest.text(row, R.id.tv_content),
						ProfileTest.text(row, R.id.tv_time)));
			}
		}
		return rows;
	}

	static ListView waitRows(MsgListActivity screen, final int count) throws Exception {
		// rlv_content is the WRefreshListView wrapper, and the rows live in the inner ListView
		// that getRefreshableView returns.
		final ListView list = ((WRefreshListView) screen.findViewById(R.id.rlv_content)).getRefreshableView();
		Jobs.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The condition is exact equality, so the wait keeps polling if there are more
				// rows than count as well as fewer.
				return rows(list).size() == count;
			}
		});
		return list;
	}

	/** A finger drags the list by dy pixels and lets go. */
	static void pull(View view, int dy) throws Exception {
		long t = SystemClock.uptimeMillis();
		int x = view.getWidth() / 2, y = view.getHeight() / 2;
		// All events share the down time t. The ten moves are 20 ms apart and each adds a tenth of
		// dy, so dy 300 gives offsets 30, 60 … 300. UP comes at t + 220 at the full offset.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/** Waits until the list has loaded the given number of pages in all. */
	static void loads(final int count) throws Exception {
		Jobs.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// ShadowLog keeps every entry for the tag since the test began, so count is
				// cumulative. The first load is 1, and each later pull adds one.
				return ShadowLog.getLogsForTag("消息列表").size() == count;
			}
		});
		// The extra idle after the log entry appears lets the list settle before rows are read.
		Jobs.idleFor(500);
	}

	@Test
	public void messagesListedNewestFirstAndOneOpens() throws Exception {
		Jobs.login(Jobs.PARENT, Jobs.PASSWORD);
		MsgListActivity screen = open(R.id.iv_rightimg, MsgListActivity.class);
		ListView list = waitRows(screen, 4);
		assertEquals(Arrays.asList("家长会通知", "本周五下午3点在多功能厅召开家长会，请准时参加。", "2017-02-20 08:30:00"), rows(list).get(0));
		assertEquals("欢迎注册", rows(list).get(3).get(0));
		WRefreshListView refresh = (WRefreshListView) screen.findViewById(R.id.rlv_content);
		pull(refresh, 300); // down: page 1 again, in place of the rows shown
		loads(2);
		// A pull-down reloads page 1 in place of the shown rows, so there are still 4 rows and not
		// 8.
		assertEquals(4, rows(list).size());
		pull(refresh, -300); // up: page 2, which is empty
		loads(3);
		assertEquals(4, rows(list).size());
		// The first child that has tv_content is clicked, so any header view is passed over.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i).findViewById(R.id.tv_content) != null) {
				list.getChildAt(i).performClick();
				break;
			}
		}
		MsgContentActivity content = Jobs.follow(screen, MsgContentActivity.class);
		final WebView web = (WebView) content.findViewById(R.id.web_content);
		// The detail screen hands its HTML to the WebView later, so the test waits until the
		// shadow records a loadDataWithBaseURL call.
		Jobs.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(web).getLastLoadDataWithBaseURL() != null;
			}
		});
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h4>家长会通知</h4>"));
	}

	@Test
	public void feedbackIsCountedSentAndAnswered() throws Exception {
		Jobs.login(Jobs.newAccount(), Jobs.PASSWORD);
		FeedbackActivity feedback = open(R.id.ll_menu2, FeedbackActivity.class);
		// An empty comment is refused with a toast before anything is sent.
		feedback.findViewById(R.id.tv_commit).performClick();
		assertEquals("请输入您的意见", ShadowToast.getTextOfLatestToast());
		String text = "希望增加家长会的提醒功能";
		AccountTest.type(feedback, R.id.et_Content, text);
		// The counter shows the typed length out of 500. The 12-character text gives "12/500".
		assertEquals("12/500", AccountTest.text(feedback, R.id.tv_feedbacktextnum));
		char[] tooLong = new char[501];
		Arrays.fill(tooLong, '好');
		// A 501-character input is refused as a whole, so the field keeps the previous
		// 12-character text.
		AccountTest.type(feedback, R.id.et_Content, new String(tooLong));
		assertEquals(text, AccountTest.text(feedback, R.id.et_Content));
		feedback.findViewById(R.id.tv_commit).performClick();
		AccountTest.toast("提交成功，感谢您的反馈");
		assertTrue(feedback.isFinishing());
		// The new account should then hold two messages, with the acknowledgement of this feedback
		// on top.
		ListView list = waitRows(open(R.id.iv_rightimg, MsgListActivity.class), 2);
		assertEquals("意见反馈已收到", rows(list).get(0).get(0));
		assertTrue(rows(list).get(0).get(1).contains(text));
	}

	@Test
	public void aboutUsShowsContactsAndOpensTheAgreement() throws Exception {
		Jobs.login(Jobs.PARENT, Jobs.PASSWORD);
		AboutUSActivity about = open(R.id.ll_menu3, AboutUSActivity.class);
		// tv1 is filled from a server reply, so it is waited for. tv2 to tv4 are read right after
		// because the same reply fills them.
		ProfileTest.waitText(about.getWindow().getDecorView(), R.id.tv1, "youer_tongban");
		assertEquals("http://www.example.com", AccountTest.text(about, R.id.tv2));
		assertEquals("service@example.com", AccountTest.text(about, R.id.tv3));
		assertEquals("0571-88886666", AccountTest.text(about, R.id.tv4));
		about.findViewById(R.id.ll_protocol).performClick();
		Jobs.follow(about, MyProtocolActivity.class);
	}
}
