/*
 * Exercises a child's base-info forms under Robolectric in two ways: filling them from
 * AddChildMenuActivity as a new account, and reopening the stored forms of children 1001 and 1002
 * with the justwatch extras. Screens that load or submit show a progress dialog, so loaded() waits
 * for ShadowDialog's latest dialog to close before anything is read. Screens started for a result,
 * the contact form and each step of the special chain, are built from the intent Jobs.nextStarted
 * returns, and their result is handed back with receiveResult, since Robolectric starts no
 * activity by itself. After a submission, rowIsDone resumes the menu and checks that the row
 * refuses a refill.
 */
package cn.melvirio.colorfulflower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvirio.colorfulflower.activity.*;

/** A child's base info, ordinary and special, and both read-only. */
@RunWith(RobolectricTestRunner.class)
public class ChildBaseInfoTest {

	@Test
	public void ordinaryChildBaseInfoWithContactsIsStored() throws Exception {
		// A new account keeps this submission apart from the parent account's stored children, so
		// the form starts empty.
		Jobs.login(Jobs.newAccount(), Jobs.PASSWORD);
		// Type 0 leads to the ordinary form and type 1 to the special chain, as the two tests
		// show.
		ActivityController<AddChildMenuActivity> menu = menu(0);
		click(menu.get(), R.id.ll_menu1);
		ChildBaseInfoCommonActivity form = Jobs.follow(menu.get(), ChildBaseInfoCommonActivity.class);
		loaded();
		// An empty form fails first on the child's name, before date, school or address are
		// checked.
		click(form, R.id.tv_righttext);
		assertToast("请输入儿童姓名");
		type(form, R.id.et_childname, "林小雨");
		click(form, R.id.tv_female);
		pickDateAndSchool(form, 1);
		assertEquals("滨江第一幼儿园", text(form, R.id.tv_kindergarten));
		// The city dialog may open before its data has loaded, leaving the field empty after
		// confirm, so opening and confirming are retried until the field has text.
		Jobs.idleUntil(() -> {
			click(form, R.id.tv_citys);
			dialog().findViewById(R.id.tv_dialog_confirm).performClick();
			return text(form, R.id.tv_citys).length() > 0;
		});
		type(form, R.id.et_adddetail, "东大街1号");
		click(form, R.id.tv_righttext);
		// With the address filled, validation moves on to the contacts and wants at least one.
		assertToast("请至少完善一位家庭成员资料");
		contact(form, 0, "林海", false);
		row(form, 2).findViewById(R.id.ll_2add).performClick();
		// A new contact can be added only once the current one is complete; filling the second row
		// lifts the refusal.
		assertToast("请先完善当前联络人资料再进行添加");
		contact(form, 1, "王芳", false);
		row(form, 2).findViewById(R.id.ll_2add).performClick();
		assertEquals("其他联络人1", ((TextView) row(form, 2).findViewById(R.id.tv_connectiontitle)).getText().toString());
		// The added row is titled as the first other contact, and contact() returns its form,
		// whose title matches.
		assertEquals("其他联络人1", text(contact(form, 2, "林奶奶", false), R.id.tv_title));
		click(form, R.id.tv_righttext);
		// The submission answers asynchronously, so this waits for the success toast before
		// checking that the form closed.
		Jobs.idleUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(form.isFinishing());
		rowIsDone(menu);
	}

	@Test
	public void specialChildBaseInfoWalksItsFourStepsAndIsStored() throws Exception {
		Jobs.login(Jobs.newAccount(), Jobs.PASSWORD);
		ActivityController<AddChildMenuActivity> menu = menu(1);
		click(menu.get(), R.id.ll_menu1);
		ChildBaseInfoActivity1 a1 = Jobs.follow(menu.get(), ChildBaseInfoActivity1.class);
		loaded();
		type(a1, R.id.et_childname, "赵小可");
		click(a1, R.id.ll_selectdate);
		// The date is picked but no kindergarten, so the toast shows that the school is checked
		// next.
		dialog().findViewById(R.id.tv_dialog_confirm).performClick();
		click(a1, R.id.tv_righttext);
		assertToast("请选择幼儿园");
		pickDateAndSchool(a1, 2);
		type(a1, R.id.et_disabletype, "发育迟缓");
		type(a1, R.id.et_disable_cardnumbe, "无");
		click(a1, R.id.tv_righttext);
		Activity page = Jobs.follow(a1, ChildBaseInfoActivity2.class);
		// The special chain's contact form also shows the disability fields, which contact()
		// checks and fills.
		contact(page, 0, "赵刚", true);
		String[] household = { "父亲、母亲", "良好", "无", "浙江省杭州市", "文一路2号" };
		int[] fields = { R.id.et_togetherliver, R.id.et_health, R.id.et_ortherneed, R.id.et_citys, R.id.et_adddetail };
		for (int i = 0; i < fields.length; i++) {
			type(page, fields[i], household[i]);
		}
		click(page, R.id.tv_righttext);
		String[] titles = { "个案特征及早期生活", "日常生活状况", "兴趣物调查", "针对孩子的关心事项", "针对家庭的关心事项", "针对社区的关心事项" };
		for (int i = 0; i < 6; i++) {
			// Each submit starts the next page, and the six question pages are all
			// ChildBaseInfoActivity3, shown in turn.
			page = Jobs.follow(page, ChildBaseInfoActivity3.class);
			ListView lv = (ListView) page.findViewById(R.id.lv_resultlist);
			Jobs.idleUntil(() -> lv.getAdapter() != null);
			// The first three pages carry their title in tv_title and the last three in
			// tv_ti_title.
			assertEquals(titles[i], text(page, i < 3 ? R.id.tv_title : R.id.tv_ti_title));
			if (i == 0) {
				// Submitting the first page unanswered is refused with a toast naming its first
				// unanswered question, and the page stays open.
				click(page, R.id.tv_righttext);
				assertToast("请完善怀孕期间母亲的健康状况问题");
			}
			// Each question is answered by typing into every visible text blank, or else by
			// tapping its first option.
			for (int q = 0; q < lv.getAdapter().getCount(); q++) {
				ListView options = (ListView) lv.getAdapter().getView(q, null, lv).findViewById(R.id.lv_answerlist1);
				View option = null; // each option's view serves the next, as a scrolled list reuses them
				for (int k = 0; k < options.getAdapter().getCount(); k++) {
					// The option view is passed back as convertView, so the check below proves a
					// reused view shows the new option's empty blank rather than the text typed
					// before.
					option = options.getAdapter().getView(k, option, options);
					TextView blank = (TextView) option.findViewById(R.id.et_justedit);
					if (blank.getVisibility() == View.VISIBLE) {
						assertEquals("", blank.getText().toString());
						blank.setText("答" + k);
					} else if (k == 0) {
						option.findViewById(R.id.ll_selection).performClick();
					}
				}
			}
			if (i == 2) { // the first two questions both end in an option with its own text box
				View row = lv.getAdapter().getView(0, null, lv);
				ListView options = (ListView) row.findViewById(R.id.lv_answerlist1);
				// The sixth option of the first question holds a free-text box; text typed there
				// must not show when the same views are rebound to the second question's sixth
				// option.
				View other = options.getAdapter().getView(5, null, options);
				((TextView) other.findViewById(R.id.et_orthercontent)).setText("积木");
				lv.getAdapter().getView(1, row, lv); // the row's view now serves the second question
				assertEquals("", text(options.getAdapter().getView(5, other, options), R.id.et_orthercontent));
			}
			click(page, R.id.tv_righttext);
		}
		// After the sixth question page the chain ends on the fourth step, whose submit stores
		// everything.
		page = Jobs.follow(page, ChildBaseInfoActivity4.class);
		type(page, R.id.et_destenination, "能自己吃饭");
		type(page, R.id.et_ortherneed, "午睡");
		click(page, R.id.tv_righttext);
		Jobs.idleUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(page.isFinishing());
		rowIsDone(menu);
	}

	/** Ordinary child 1002 as the archive opens it. */
	@Test
	public void storedOrdinaryBaseInfoShowsReadOnly() throws Exception {
		Jobs.login(Jobs.PARENT, Jobs.PASSWORD);
		Activity form = Robolectric.buildActivity(ChildBaseInfoCommonActivity.class, watch("1002").putExtra("type", "1")).setup().get();
		loaded();
		assertEquals("陈欣怡", text(form, R.id.et_childname));
		assertFalse(form.findViewById(R.id.et_childname).isEnabled());
		assertEquals(View.GONE, form.findViewById(R.id.tv_male).getVisibility());
		assertEquals(View.GONE, form.findViewById(R.id.tv_righttext).getVisibility());
		assertEquals("2013-9-8 启明融合教育幼儿园 浙江省杭州市拱墅区", text(form, R.id.tv_date) + " "
				+ text(form, R.id.tv_kindergarten) + " " + text(form, R.id.tv_citys));
		assertEquals(2, ((ListView) form.findViewById(R.id.lv_parentsInfo)).getAdapter().getCount());
		assertEquals("王丽", ((TextView) row(form, 1).findViewById(R.id.tv_connectionname)).getText().toString());
		row(form, 1).findViewById(R.id.ll_2fill).performClick();
		Activity mother = Jobs.follow(form, FillParentsInfoActivity.class);
		assertEquals("母亲资料 王丽 13900000001", text(mother, R.id.tv_title) + " " + text(mother, R.id.et_infoname) + " "
				+ text(mother, R.id.et_mobile));
		assertFalse(mother.findViewById(R.id.et_infoname).isEnabled());
	}

	/** Special child 1001: the four steps read-only, and 返回 at the end closes them all. */
	@Test
	public void storedSpecialBaseInfoChainShowsReadOnlyAndReturnClosesIt() throws Exception {
		Jobs.login(Jobs.PARENT, Jobs.PASSWORD);
		List<Activity> chain = new ArrayList<Activity>();
		List<Intent> opened = new ArrayList<Intent>();
		opened.add(watch("1001").putExtra("type", "2"));
		// Nine screens in order: the three question pages in edit form, then three in the show
		// form, between the first two steps and the last.
		Class<?>[] steps = { ChildBaseInfoActivity1.class, ChildBaseInfoActivity2.class, ChildBaseInfoActivity3.class,
				ChildBaseInfoActivity3.class, ChildBaseInfoActivity3.class, ChildBaseInfoShowActivity3.class,
				ChildBaseInfoShowActivity3.class, ChildBaseInfoShowActivity3.class, ChildBaseInfoActivity4.class };
		for (int i = 0; i < steps.length; i++) {
			if (i > 0) {
				// In read-only mode the right-hand button moves to the next step; its intent is
				// checked for the expected class before that screen is built from it.
				click(chain.get(i - 1), R.id.tv_righttext);
				opened.add(Jobs.nextStarted(chain.get(i - 1)));
				assertEquals(steps[i].getName(), opened.get(i).getComponent().getClassName());
			}
			chain.add((Activity) Robolectric.buildActivity(steps[i].asSubclass(Activity.class), opened.get(i)).setup().get());
			loaded();
		}
		assertEquals("陈乐乐 有（精神残疾四级）", text(chain.get(0), R.id.et_childname) + " " + text(chain.get(0), R.id.et_disable_cardnumbe));
		assertFalse(chain.get(0).findViewById(R.id.et_childname).isEnabled());
		assertEquals("父亲、母亲、外婆", text(chain.get(1), R.id.et_togetherliver));
		assertEquals("其他联络人1 刘秀英", text(row(chain.get(1), 2), R.id.tv_connectiontitle) + " "
				+ text(row(chain.get(1), 2), R.id.tv_connectionname));
		ListView lv = (ListView) chain.get(2).findViewById(R.id.lv_resultlist);
		ListView blanks = (ListView) lv.getAdapter().getView(3, null, lv).findViewById(R.id.lv_answerlist1);
		// The fourth question of the first question page shows its stored blank answer.
		assertEquals("7个月", text(blanks.getAdapter().getView(0, null, blanks), R.id.et_justedit));
		lv = (ListView) chain.get(5).findViewById(R.id.lv_resultlist);
		View concerned = lv.getAdapter().getView(0, null, lv);
		Adapter questions = ((ListView) concerned.findViewById(R.id.lv_answerlist1)).getAdapter();
		assertEquals("非常关心 3 孩子的语言与沟通能力", text(concerned, R.id.tv_title) + " " + questions.getCount() + " "
				+ text(questions.getView(0, null, null), R.id.tv_answers));
		Activity last = chain.get(8);
		assertEquals("能用简单句子表达需求，能独立如厕和进餐", text(last, R.id.et_destenination));
		assertEquals("返回", text(last, R.id.tv_righttext));
		// On the last step the button reads as a return, and tapping it finishes that step with
		// result code 61.
		click(last, R.id.tv_righttext);
		for (int i = steps.length - 1; i > 0; i--) {
			assertTrue(chain.get(i).isFinishing());
			assertEquals(61, shadowOf(chain.get(i)).getResultCode());
			// Each step's result is passed by hand to the one before, which then finishes with 61
			// too, so the loop walks the chain back to the first step.
			shadowOf(chain.get(i - 1)).receiveResult(opened.get(i), 61, shadowOf(chain.get(i)).getResultIntent());
		}
		assertTrue(chain.get(0).isFinishing());
	}

	private static Intent watch(String id) {
		// justwatch opens a form read-only, and watchid names the child whose stored data it
		// loads.
		return new Intent().putExtra("justwatch", true).putExtra("watchid", id);
	}

	private static ActivityController<AddChildMenuActivity> menu(int type) throws Exception {
		ActivityController<AddChildMenuActivity> c = Robolectric.buildActivity(AddChildMenuActivity.class,
				new Intent().putExtra("type", type)).setup();
		loaded();
		return c;
	}

	/** Back on the form list, the row reads as done. */
	private static void rowIsDone(ActivityController<AddChildMenuActivity> menu) throws Exception {
		// Pausing and resuming makes the menu load its rows again, so the submitted row now reads
		// as done.
		menu.pause().resume();
		loaded();
		assertEquals("已提交", ((TextView) menu.get().findViewById(R.id.tv_info_1)).getText().toString());
		click(menu.get(), R.id.ll_menu1);
		// A done row no longer opens its form and only toasts.
		assertToast("已完成该信息填写，无需重填");
	}

	private static void pickDateAndSchool(Activity form, int school) {
		click(form, R.id.ll_selectdate);
		dialog().findViewById(R.id.tv_dialog_confirm).performClick();
		// The date has no zero padding, for example 2013-9-8, so months and days take one or two
		// digits.
		assertTrue(text(form, R.id.tv_date).matches("\\d{4}-\\d{1,2}-\\d{1,2}"));
		click(form, R.id.ll_selectkindergarten);
		pickRow(school);
	}

	/** Fills the contact at pos in FillParentsInfoActivity and brings it back; returns that screen. */
	private static Activity contact(Activity form, int pos, String name, boolean special) throws Exception {
		row(form, pos).findViewById(R.id.ll_2fill).performClick();
		Intent open = Jobs.nextStarted(form);
		Activity p = Robolectric.buildActivity(FillParentsInfoActivity.class, open).setup().get();
		loaded();
		assertEquals(special ? View.VISIBLE : View.GONE, p.findViewById(R.id.ll_disable).getVisibility());
		type(p, R.id.et_infoname, name);
		type(p, R.id.et_infoage, "40");
		type(p, R.id.et_mobile, "13711112222");
		type(p, R.id.et_infoem, "home@example.com");
		if (special) {
			click(p, R.id.tv_righttext);
			assertToast("请输入职业");
			type(p, R.id.et_infojob, "教师");
			type(p, R.id.et_infofavorate, "阅读");
			type(p, R.id.et_health, "良好");
			click(p, R.id.ll_grade);
			pickRow(4);
			assertEquals("本科", text(p, R.id.tv_infograde));
		}
		click(p, R.id.tv_righttext);
		assertTrue(p.isFinishing());
		// The contact form's result is passed back by hand, and the named row then shows the
		// entered name.
		shadowOf(form).receiveResult(open, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		assertEquals(name, text(row(form, pos), R.id.tv_connectionname));
		return p;
	}

	/** Taps a row of the kindergarten or grade picker. */
	private static void pickRow(int pos) {
		// The kindergarten and grade pickers share one dialog list; position 4 in the grade picker
		// gives the degree the contact test expects.
		ListView lv = (ListView) dialog().findViewById(R.id.lv_kindergarten);
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
	}

	private static View row(Activity form, int pos) {
		ListView lv = (ListView) form.findViewById(R.id.lv_parentsInfo);
		return lv.getAdapter().getView(pos, null, lv);
	}

	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Waits until the screen's progress dialog has closed, its request answered. */
	private static void loaded() throws Exception {
		// The dialog is taken when loaded() is called, so it must follow right after the step that
		// shows it; with no dialog at all the wait ends at once.
		Dialog d = dialog();
		Jobs.idleUntil(() -> d == null || !d.isShowing());
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void assertToast(String text) {
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}
}
