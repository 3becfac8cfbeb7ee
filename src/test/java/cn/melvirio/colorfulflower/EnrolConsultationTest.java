/*
 * Drives the enrolment flow on screen: a new guest account picks a child type, reaches the form
 * menu, fills and sends a consultation, and a seeded record is reopened read-only. No screen is
 * opened by real navigation. Each step clicks a view, reads the intent that activity started
 * through Jobs.nextStarted or Jobs.follow, and builds the next activity from that intent, so
 * results have to be handed back with receiveResult. Server replies arrive on the main looper, so
 * every wait goes through Jobs.idleUntil. The helpers draw list rows through each page's own
 * adapters rather than scrolling the list.
 */
package cn.melvirio.colorfulflower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.melvirio.colorfulflower.activity.AddChildMenuActivity;
import cn.melvirio.colorfulflower.activity.AskSelectionActivity;
import cn.melvirio.colorfulflower.activity.AskTablelOrtherActivity;
import cn.melvirio.colorfulflower.activity.ChildProtoclActivity;
import cn.melvirio.colorfulflower.activity.FillAskTableActivity1;
import cn.melvirio.colorfulflower.activity.FillGuardianInfoActivity;
import cn.melvirio.colorfulflower.activity.LoginActivity;
import cn.melvirio.colorfulflower.application.MyApplication;
import cn.melvirio.colorfulflower.bean.Question;
import cn.melvirio.colorfulflower.utils.SpUtils;

/** Choosing the child type, the consultation form, and its read-only view. */
@RunWith(RobolectricTestRunner.class)
public class EnrolConsultationTest {

	/**
	 * A fresh account has group_type "0", so the parent entry is visible. Type 2 passes through
	 * the agreement page to a menu that shows the consultation row. Type 1 goes straight to a menu
	 * where that row is gone.
	 */
	@Test
	public void guestPicksTheChildTypeAndSeesItsForms() throws Exception {
		LoginActivity login = Jobs.login(Jobs.newAccount(), Jobs.PASSWORD);
		assertEquals("0", SpUtils.getData(login, "group_type", ""));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View entry = main.findViewById(R.id.ll_iamparent);
		assertEquals(View.VISIBLE, entry.getVisibility());

		// The click sends a request, and the type dialog opens only once its reply is in, so
		// typeDialog waits for it.
		entry.performClick();
		typeDialog().findViewById(R.id.tv_type2).performClick();
		ChildProtoclActivity agreement = Jobs.follow(main, ChildProtoclActivity.class);
		final WebView web = agreement.findViewById(R.id.web_content);
		// The agreement HTML loads asynchronously, so the test waits until the WebView has been
		// given data before reading it.
		Jobs.idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("入园须知"));
		agreement.findViewById(R.id.tv_righttext).performClick();
		AddChildMenuActivity special = Jobs.follow(agreement, AddChildMenuActivity.class);
		assertTrue(agreement.isFinishing());
		// The menu titles come from a request, and settle waits for its progress dialog to close
		// before they are read.
		settle();
		assertEquals("入园咨询表", text(special, R.id.tv_title_0));
		assertEquals("儿童基础信息", text(special, R.id.tv_title_1));
		assertEquals("证件资料", text(special, R.id.tv_title_2));
		special.findViewById(R.id.ll_menu0).performClick();
		// Only the started intent is checked; the form itself is not built here.
		assertEquals(FillAskTableActivity1.class.getName(), Jobs.nextStarted(special).getComponent().getClassName());

		// The same entry on the same main screen is used again for the other type.
		entry.performClick();
		typeDialog().findViewById(R.id.tv_type1).performClick();
		AddChildMenuActivity ordinary = Jobs.follow(main, AddChildMenuActivity.class);
		settle();
		assertEquals(View.GONE, ordinary.findViewById(R.id.ll_menu0).getVisibility());
		assertEquals("儿童基本信息", text(ordinary, R.id.tv_title_1));
		assertEquals("证件资料", text(ordinary, R.id.tv_title_2));
	}

	/**
	 * The menu is built directly with the type extra 1, then its consultation row is clicked. A
	 * full consultation is entered over four pages, checked through the service, then seen as done
	 * in the menu and reopened read-only.
	 */
	@Test
	public void consultationIsFilledPageByPageAndItsRowIsDone() throws Exception {
		Jobs.login(Jobs.newAccount(), Jobs.PASSWORD);
		ActivityController<AddChildMenuActivity> menu = Robolectric.buildActivity(AddChildMenuActivity.class,
				new Intent().putExtra("type", 1)).setup();
		settle();
		menu.get().findViewById(R.id.ll_menu0).performClick();
		FillAskTableActivity1 form = Jobs.follow(menu.get(), FillAskTableActivity1.class);
		// Pausing and stopping the menu lets it be restarted further down, as returning to it
		// would. That restart makes it reload the row status.
		menu.pause().stop();
		fill(form);
		form.findViewById(R.id.tv_righttext).performClick();

		// page always holds the newest page; each loop turn follows the intent started by the one
		// before.
		Activity page = form;
		String[] titles = {"居家生活", "沟通", "遵规安全与情绪行为"};
		// The three question pages must come in this order, one title each.
		for (String title : titles) {
			page = questions(Jobs.follow(page, AskSelectionActivity.class));
			assertEquals(title, text(page, R.id.tv_title));
			ListView list = page.findViewById(R.id.lv_resultlist);
			// Every question on the page gets answered so that the page's own check lets it move
			// on.
			for (int q = 0; q < list.getCount(); q++) {
				Question question = (Question) list.getAdapter().getItem(q);
				AdapterView<?> blanks = answerList(page, q);
				View blank = null; // each blank's view serves the next, as a scrolled list reuses them
				// Type 3 questions are blanks: each must start empty and is filled with "答0", "答1"
				// and so on.
				for (int a = 0; question.type == 3 && a < question.answers.size(); a++) {
					blank = blanks.getAdapter().getView(a, blank, blanks);
					assertEquals("", text(blank, R.id.et_fillanswer));
					((EditText) blank.findViewById(R.id.et_fillanswer)).setText("答" + a);
				}
				// Types 1 and 2 both get answer 1 picked. Type 2 also gets answer 3, so a
				// multiple-choice question is sent with two picks.
				if (question.type == 1 || question.type == 2) {
					answer(page, q, 1).findViewById(R.id.ll_selection).performClick();
				}
				if (question.type == 2) {
					answer(page, q, 3).findViewById(R.id.ll_selection).performClick();
				}
			}
			page.findViewById(R.id.tv_righttext).performClick();
		}
		// The child id is passed in each page's intent, so the last question page's intent carries
		// the id the server gave.
		String childId = page.getIntent().getStringExtra("childid");
		// The multiple-choice question (沟通, first) went with both picks.
		assertEquals("11012,11014", Jobs.post("Index05_GetChildrenInfo2", "info_id", childId, "group", "2")
				.getJSONArray("data").getJSONObject(0).getJSONArray("childList").getJSONObject(0).getString("value"));
		// The closing page has three free-text fields, and sending it finishes the page once the
		// reply is in.
		final AskTablelOrtherActivity other = Jobs.follow(page, AskTablelOrtherActivity.class);
		type(other, R.id.et_teached, "未接受过康复训练");
		type(other, R.id.et_teaching, "每周一次感统训练");
		type(other, R.id.et_hoping, "能与同伴一起游戏");
		other.findViewById(R.id.tv_righttext).performClick();
		Jobs.idleUntil(() -> other.isFinishing());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

		// Restarting the menu makes it fetch the status again, so row 0 now reads as submitted.
		menu.restart().start().resume();
		settle();
		assertEquals("已提交", ((TextView) menu.get().findViewById(R.id.tv_info_0)).getText().toString());
		menu.get().findViewById(R.id.ll_menu0).performClick();
		// A second click on a finished row only shows a toast and starts nothing.
		assertEquals("已完成该信息填写，无需重填", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(menu.get()).getNextStartedActivity());

		// The justwatch and watchid extras open the stored record read-only. Its fields fill from
		// a request, so the test waits on one of them before checking the rest.
		final FillAskTableActivity1 stored = Robolectric.buildActivity(FillAskTableActivity1.class,
				new Intent().putExtra("justwatch", true).putExtra("watchid", childId)).setup().get();
		Jobs.idleUntil(() -> "江苏省苏州市姑苏区".equals(text(stored, R.id.tv_citys)));
		assertEquals("2019-3-7", text(stored, R.id.tv_date));
		assertEquals("林芳", text(stored, R.id.tv_guardianinfo2));
	}

	/**
	 * Each page is sent with nothing filled in. The toast names the first missing field, and the
	 * absence of any dialog shows that no request was made.
	 */
	@Test
	public void eachPageAsksForWhatIsMissingBeforeSending() throws Exception {
		// The service is started but no one logs in; the checks have to fail before any request is
		// sent.
		Jobs.startStandIn();
		Activity form = Robolectric.buildActivity(FillAskTableActivity1.class).setup().get();
		form.findViewById(R.id.tv_righttext).performClick();
		assertEquals("请输入儿童姓名", ShadowToast.getTextOfLatestToast());
		Activity guardian = Robolectric.buildActivity(FillGuardianInfoActivity.class).setup().get();
		guardian.findViewById(R.id.tv_righttext).performClick();
		assertEquals("请输入监护人姓名", ShadowToast.getTextOfLatestToast());
		assertFalse(guardian.isFinishing());
		Activity other = Robolectric.buildActivity(AskTablelOrtherActivity.class).setup().get();
		other.findViewById(R.id.tv_righttext).performClick();
		assertEquals("请输入儿童曾受过何种教育和康复", ShadowToast.getTextOfLatestToast());
		assertNull("a request was started", ShadowDialog.getLatestDialog());

		// A question page with index 1 and child id "1" is sent unanswered. The toast names its
		// first question, and no next page is started.
		Activity page = questions(Robolectric.buildActivity(AskSelectionActivity.class,
				new Intent().putExtra("index", 1).putExtra("childid", "1")).setup().get());
		page.findViewById(R.id.tv_righttext).performClick();
		assertEquals("请完善孩子能否独立进食？问题", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	/**
	 * The test learns the server's refusal text for an unknown user by asking the service
	 * directly. It then checks that the form shows that same text and stays open.
	 */
	@Test
	public void refusedConsultationShowsTheServersMessage() throws Exception {
		Jobs.startStandIn();
		MyApplication.mID = "999999"; // a session whose account the service does not know
		// Posting the same method by hand yields the exact message, so the test does not fix the
		// wording itself.
		final String refusal = Jobs.post("A16_ChildrenConsult1", "user_id", "999999").getString("message");
		FillAskTableActivity1 form = Robolectric.buildActivity(FillAskTableActivity1.class).setup().get();
		fill(form);
		form.findViewById(R.id.tv_righttext).performClick();
		Jobs.idleUntil(() -> refusal.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(form.isFinishing());
	}

	/**
	 * The seeded parent's record "1001" opens read-only. The first page, the guardian page, the
	 * three question pages and the closing page all show stored values with disabled fields. The
	 * return button finishes each page with result 61.
	 */
	@Test
	public void storedConsultationShowsReadOnlyAndReturnClosesTheChain() throws Exception {
		Jobs.login(Jobs.PARENT, Jobs.PASSWORD);
		final FillAskTableActivity1 form = Robolectric.buildActivity(FillAskTableActivity1.class,
				new Intent().putExtra("justwatch", true).putExtra("watchid", "1001")).setup().get();
		Jobs.idleUntil(() -> "陈乐乐".equals(text(form, R.id.et_childname)));
		// In read-only mode inputs are disabled and the female option is hidden.
		assertFalse(form.findViewById(R.id.et_childname).isEnabled());
		assertEquals(View.GONE, form.findViewById(R.id.tv_female).getVisibility());
		assertEquals("2012-6-15", text(form, R.id.tv_date));
		assertEquals("浙江省杭州市拱墅区", text(form, R.id.tv_citys));
		assertEquals("轻度自闭症谱系障碍，伴语言发育迟缓", text(form, R.id.et_checkresult));
		// The guardian page opened from a read-only form is read-only too, with no send button.
		form.findViewById(R.id.ll_guardianinfo2).performClick();
		FillGuardianInfoActivity guardian = Jobs.follow(form, FillGuardianInfoActivity.class);
		assertEquals("陈建国", text(guardian, R.id.et_guardianname));
		assertFalse(guardian.findViewById(R.id.et_telephone).isEnabled());
		assertEquals(View.GONE, guardian.findViewById(R.id.tv_righttext).getVisibility());

		// chain.get(i) is the activity built from asked.get(i - 1), which chain.get(i - 1)
		// started. The results can then be passed back along the same pairs.
		List<Activity> chain = new ArrayList<Activity>();
		List<Intent> asked = new ArrayList<Intent>();
		chain.add(form);
		// In read-only mode the right button just moves on to the next page, for i = 1..3.
		for (int i = 1; i <= 3; i++) {
			chain.get(i - 1).findViewById(R.id.tv_righttext).performClick();
			asked.add(Jobs.nextStarted(chain.get(i - 1)));
			chain.add(questions(Robolectric.buildActivity(AskSelectionActivity.class, asked.get(i - 1)).setup().get()));
		}
		// Question 3 on the first question page is a blank question, and its answer 0 shows the
		// stored text, disabled.
		View blank = answer(chain.get(1), 3, 0);
		assertEquals("起床时间（7:00）", text(blank, R.id.tv_textquestion));
		assertFalse(blank.findViewById(R.id.et_fillanswer).isEnabled());
		// Answer 4 of question 2 on the third page carries a stored free-text "other" answer,
		// shown disabled.
		View other = answer(chain.get(3), 2, 4);
		assertEquals("会捂住耳朵蹲在地上", text(other, R.id.et_orthercontent));
		assertFalse(other.findViewById(R.id.et_orthercontent).isEnabled());
		chain.get(3).findViewById(R.id.tv_righttext).performClick();
		asked.add(Jobs.nextStarted(chain.get(3)));
		final Activity last = Robolectric.buildActivity(AskTablelOrtherActivity.class, asked.get(3)).setup().get();
		chain.add(last);
		Jobs.idleUntil(() -> text(last, R.id.et_teached).startsWith("2015年起"));
		assertFalse(last.findViewById(R.id.et_hoping).isEnabled());
		assertEquals("返回", text(last, R.id.tv_righttext));

		// The return on the last page finishes it with code 61. The loop hands each result to the
		// page before it and expects that page to finish with 61 in turn. With five pages, i runs
		// 4, 3, 2, 1, and the last hand-off reaches the form.
		last.findViewById(R.id.tv_righttext).performClick();
		for (int i = chain.size() - 1; i > 0; i--) {
			assertTrue(chain.get(i).isFinishing());
			assertEquals(61, shadowOf(chain.get(i)).getResultCode());
			shadowOf(chain.get(i - 1)).receiveResult(asked.get(i - 1), 61, shadowOf(chain.get(i)).getResultIntent());
		}
		assertTrue(form.isFinishing());
		assertEquals(61, shadowOf(form).getResultCode());
	}

	/** Fills the first page as the user does: typing, the two pickers and both guardians. */
	private static void fill(FillAskTableActivity1 form) throws Exception {
		// Fields are filled in screen order, and the two pickers go through their own dialogs as a
		// user would.
		type(form, R.id.et_childname, "林小雨");
		form.findViewById(R.id.tv_female).performClick();
		form.findViewById(R.id.ll_selectdate).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		ViewGroup date = picker.findViewById(R.id.mDateWheelView);
		// Children 0, 1 and 2 of the date wheel view are year, month and day, which gives
		// "2019-3-7" after confirming.
		spin(date.getChildAt(0), 2019);
		spin(date.getChildAt(1), 3);
		spin(date.getChildAt(2), 7);
		picker.findViewById(R.id.tv_dialog_confirm).performClick();
		assertEquals("2019-3-7", text(form, R.id.tv_date));
		type(form, R.id.et_livetogether, "父亲、母亲");
		form.findViewById(R.id.tv_citys).performClick();
		final Dialog area = ShadowDialog.getLatestDialog();
		// The area wheels fill from a load, so the test waits until the first wheel has a range
		// before spinning it.
		Jobs.idleUntil(() -> ((NumberPicker) area.findViewById(R.id.mWheelView1)).getMaxValue() > 0);
		// These wheel positions give the text checked after confirming; each spin fires the
		// listener so the next wheel refills.
		spin(area.findViewById(R.id.mWheelView1), 2);
		spin(area.findViewById(R.id.mWheelView2), 1);
		spin(area.findViewById(R.id.mWheelView3), 1);
		area.findViewById(R.id.tv_dialog_confirm).performClick();
		assertEquals("江苏省苏州市姑苏区", text(form, R.id.tv_citys));
		type(form, R.id.et_adddetail, "人民路8号");
		guardian(form, R.id.ll_guardianinfo1, "林强", "父亲", "苏州第一中学", "13700000001");
		guardian(form, R.id.ll_guardianinfo2, "林芳", "母亲", "苏州市立医院", "13700000002");
		assertEquals("林强", text(form, R.id.tv_guardianinfo1));
		type(form, R.id.et_fatheremail, "linqiang@example.com");
		type(form, R.id.et_motheremail, "linfang@example.com");
		type(form, R.id.et_diffculttype, "语言发育迟缓");
		type(form, R.id.et_hasproblemage, "2岁半");
		type(form, R.id.et_hospital, "苏州大学附属儿童医院");
		type(form, R.id.et_checkresult, "语言发育迟缓");
	}

	/**
	 * values must hold name, relation, company and phone in that order, at least four of them. The
	 * guardian page is built from the intent the form started, and its result is handed back to
	 * the form.
	 */
	private static void guardian(Activity form, int row, String... values) throws Exception {
		form.findViewById(row).performClick();
		Intent asked = Jobs.nextStarted(form);
		Activity page = Robolectric.buildActivity(FillGuardianInfoActivity.class, asked).setup().get();
		int[] fields = {R.id.et_guardianname, R.id.et_connectioins, R.id.et_company, R.id.et_telephone};
		for (int i = 0; i < fields.length; i++) {
			type(page, fields[i], values[i]);
		}
		page.findViewById(R.id.tv_righttext).performClick();
		assertTrue(page.isFinishing());
		// The activities are built separately, so the form gets the guardian page's result only
		// through this hand-off.
		shadowOf(form).receiveResult(asked, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
	}

	/** Turns a wheel to the value, telling its listener as a scroll does. */
	private static void spin(View wheel, int value) {
		// NumberPicker.setValue does not call the change listener, so the listener is called here
		// with the old and new value, as a scroll would.
		NumberPicker picker = (NumberPicker) wheel;
		int old = picker.getValue();
		picker.setValue(value);
		NumberPicker.OnValueChangeListener listener = shadowOf(picker).getOnValueChangeListener();
		if (listener != null) {
			listener.onValueChange(picker, old, value);
		}
	}

	/** Waits until a question page has its questions. */
	private static Activity questions(final Activity page) throws Exception {
		// The page's questions come from a request, so the list is ready only once it has an
		// adapter with items.
		final ListView list = page.findViewById(R.id.lv_resultlist);
		Jobs.idleUntil(() -> list.getAdapter() != null && list.getCount() > 0);
		return page;
	}

	/** Answer a of question q, drawn by the page's own adapters as its list shows it. */
	private static View answer(Activity page, int q, int a) {
		// Passing a null convertView makes the adapter build a fresh row on each call, so these
		// views are separate from the ones on screen.
		AdapterView<?> answers = answerList(page, q);
		return answers.getAdapter().getView(a, null, answers);
	}

	/** The list of answers in question q's row. */
	private static AdapterView<?> answerList(Activity page, int q) {
		ListView list = page.findViewById(R.id.lv_resultlist);
		View row = list.getAdapter().getView(q, null, list);
		// Choice rows show lv_answerlist1; when it is hidden, the answers are in the
		// gv_ortherquest grid.
		View choices = row.findViewById(R.id.lv_answerlist1);
		return (AdapterView<?>) (choices.getVisibility() == View.VISIBLE ? choices : row.findViewById(R.id.gv_ortherquest));
	}

	/** The child-type dialog, once the status reply has opened it. */
	private static Dialog typeDialog() throws Exception {
		// The test waits for a showing dialog that holds tv_type1, so a progress dialog shown
		// meanwhile is not taken for the type dialog.
		Jobs.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_type1) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** Waits for the request that the latest progress dialog stands for. */
	private static void settle() throws Exception {
		// This takes the latest dialog at call time, so a request must already have opened its
		// progress dialog; with no dialog, busy is null and the wait throws.
		final Dialog busy = ShadowDialog.getLatestDialog();
		Jobs.idleUntil(() -> !busy.isShowing());
	}

	private static void type(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	private static String text(Activity a, int id) {
		// The search starts from the decor view, so an id is found anywhere in the activity's
		// window.
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
