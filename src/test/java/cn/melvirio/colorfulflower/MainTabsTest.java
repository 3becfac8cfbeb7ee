/*
 * Covers the main screen: a splash start with a saved login, tab switching, and back twice to
 * leave. It also covers the home banner with its dots, and which home entries appear for a parent
 * and for a guest. openMain logs in through Jobs and builds MainActivity itself, so the saved
 * login is in place first. Tab changes and replies are let through with short idleFor runs on the
 * main looper.
 */
package cn.melvirio.colorfulflower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvirio.colorfulflower.activity.LaActivity;
import cn.melvirio.colorfulflower.weidgt.RollViewPager1_2;

/** The start with a saved login, tabs and back, the home banner and the home entries by role. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

	/** Logs in, then opens the main screen that the login started. */
	static MainActivity openMain(String phone) throws Exception {
		Jobs.login(phone, Jobs.PASSWORD);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The tab page the user sees: the one shown child of ll_container. */
	static View shown(MainActivity main) {
		// Tab pages are children of ll_container, and the shown one is the only visible child.
		// More than one visible child fails the test, and none returns null.
		ViewGroup container = (ViewGroup) main.findViewById(R.id.ll_container);
		View seen = null;
		for (int i = 0; i < container.getChildCount(); i++) {
			if (container.getChildAt(i).getVisibility() == View.VISIBLE) {
				assertEquals("two pages shown", null, seen);
				seen = container.getChildAt(i);
			}
		}
		return seen;
	}

	private static void assertTab(MainActivity main, int iv, int tv, int icon, int color) {
		ImageView image = (ImageView) main.findViewById(iv);
		// A tab is judged by its icon's resource id and its label color, selected or not.
		assertEquals(icon, shadowOf(image.getDrawable()).getCreatedFromResId());
		assertEquals(ContextCompat.getColor(main, color), ((TextView) main.findViewById(tv)).getCurrentTextColor());
	}

	private static boolean pressBack(MainActivity main) {
		// Only a key-down is sent, and the result says whether the screen handled it.
		return main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void savedLoginStartsAtMain() throws Exception {
		// Logging in first leaves a saved login, so the splash goes straight to main and finishes.
		openMain(Jobs.PARENT);
		LaActivity splash = Robolectric.buildActivity(LaActivity.class).setup().get();
		Intent next = Jobs.nextStarted(splash);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void tabsSwitchAndBackTwiceLeaves() throws Exception {
		MainActivity main = openMain(Jobs.PARENT);
		assertEquals("首页", ((TextView) shown(main).findViewById(R.id.tv_title)).getText().toString());
		assertTab(main, R.id.iv_tab1, R.id.tv_tab1, R.drawable.main_s1, R.color.appstyle_textcolor);

		main.findViewById(R.id.ll_tab2).performClick();
		Jobs.idleFor(100);
		assertEquals("全纳资讯", ((TextView) shown(main).findViewById(R.id.tv_title)).getText().toString());
		assertTab(main, R.id.iv_tab1, R.id.tv_tab1, R.drawable.main_c1, R.color.tabunSelect);
		assertTab(main, R.id.iv_tab2, R.id.tv_tab2, R.drawable.main_s2, R.color.appstyle_textcolor);

		main.findViewById(R.id.ll_tab3).performClick();
		Jobs.idleFor(100);
		assertTrue(shown(main).findViewById(R.id.ll_menu5) != null);
		assertTab(main, R.id.iv_tab2, R.id.tv_tab2, R.drawable.main_c2, R.color.tabunSelect);
		assertTab(main, R.id.iv_tab3, R.id.tv_tab3, R.drawable.main_s3, R.color.appstyle_textcolor);

		main.findViewById(R.id.ll_tab1).performClick();
		Jobs.idleFor(100);
		assertEquals("首页", ((TextView) shown(main).findViewById(R.id.tv_title)).getText().toString());

		// The first back only shows a toast, and the second finishes the screen.
		assertTrue(pressBack(main));
		assertEquals("再按一次，退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		assertTrue(pressBack(main));
		assertTrue(main.isFinishing());

		// Once gone, the screen is no longer held by the unread-count receiver.
		ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
		closed.pause().stop().destroy();
		// mReceivers is a private map of LocalBroadcastManager keyed by receiver, read by
		// reflection to see if the destroyed screen's receiver is still registered.
		Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
		receivers.setAccessible(true);
		assertFalse(((Map<?, ?>) receivers.get(LocalBroadcastManager.getInstance(main))).containsKey(closed.get().receiver));
	}

	@Test
	public void bannerShowsServerBannersWithDotsThatFollow() throws Exception {
		final MainActivity main = openMain(Jobs.PARENT);
		// The expected count comes from the service, so the check follows whatever banners it has.
		final int banners = Jobs.post("Index01_GetBanner").getJSONArray("data").size();
		View home = shown(main);
		final RollViewPager1_2 pager = (RollViewPager1_2) home.findViewById(R.id.vp_homepage_top);
		final LinearLayout dots = (LinearLayout) home.findViewById(R.id.ll_points);
		Jobs.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return pager.getAdapter() != null;
			}
		});
		assertTrue(banners > 1);
		assertEquals(banners, pager.getAdapter().getCount());
		assertEquals(banners, dots.getChildCount());
		assertDot(dots, 0);

		// Moving the looper on by one ROLL_DELAY rolls the pager from 0 to 1, and the full dot
		// moves with it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(RollViewPager1_2.ROLL_DELAY));
		assertEquals(1, pager.getCurrentItem());
		assertDot(dots, 1);

		// The parent's entries, once the user's info has come back.
		Jobs.idleFor(300);
		assertEquals(View.VISIBLE, home.findViewById(R.id.ll_menu1).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.ll_menu2).getVisibility());
		home.findViewById(R.id.ll_menu3).performClick();
		assertEquals("研发中", ShadowToast.getTextOfLatestToast());
		// A parent sees neither the guest entry nor the list.
		assertEquals(View.GONE, home.findViewById(R.id.ll_iamparent).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.lv_list).getVisibility());

		// A second visit loads the banner again without doubling the dots.
		main.findViewById(R.id.ll_tab2).performClick();
		Jobs.idleFor(300);
		main.findViewById(R.id.ll_tab1).performClick();
		// Going back to the first tab reloads the banner behind a progress dialog, and the checks
		// wait for it to close.
		Jobs.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		assertEquals(banners, pager.getAdapter().getCount());
		assertEquals(banners, dots.getChildCount());
		assertDot(dots, pager.getCurrentItem());
	}

	/**
	 * Exactly one dot, the current one, is full, and all the others are empty.
	 */
	private static void assertDot(LinearLayout dots, int current) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			ImageView dot = (ImageView) dots.getChildAt(i);
			assertEquals(i == current ? R.drawable.oval_full : R.drawable.oval_empty,
					shadowOf(dot.getDrawable()).getCreatedFromResId());
		}
	}

	/**
	 * A new account is a guest, so only the parent entry shows, with no menu entries and no list.
	 */
	@Test
	public void guestSeesTheParentCertificationEntry() throws Exception {
		MainActivity main = openMain(Jobs.newAccount());
		Jobs.idleFor(300);
		View home = shown(main);
		assertEquals(View.VISIBLE, home.findViewById(R.id.ll_iamparent).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.ll_menu1).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.lv_list).getVisibility());
	}
}
