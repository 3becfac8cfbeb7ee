/*
 * Drives the app's role-dependent screens under Robolectric: each test logs in through Jobs as the
 * parent, teacher or admin account, builds MainActivity and walks from its home tab through list
 * rows into the activities they start. The helpers wait on Jobs.idleUntil until a list or label
 * has been filled by its request, then read rows by inflating adapter views directly. The parent
 * test checks the archive rows of two children and the extras each row hands to its read-only
 * form. The teacher test checks the child search by characters and pinyin and the child menu, and
 * the admin test walks teacher, class and children.
 */
package cn.melvirio.colorfulflower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvirio.colorfulflower.activity.ArchiveInfoActiviyt;
import cn.melvirio.colorfulflower.activity.AssessResultActivity;
import cn.melvirio.colorfulflower.activity.ChildBaseInfoActivity1;
import cn.melvirio.colorfulflower.activity.ChildBaseInfoCommonActivity;
import cn.melvirio.colorfulflower.activity.ChildListActivity;
import cn.melvirio.colorfulflower.activity.ChildMenuActivity;
import cn.melvirio.colorfulflower.activity.FillAskTableActivity1;
import cn.melvirio.colorfulflower.activity.SelectChildActivity;
import cn.melvirio.colorfulflower.activity.TClassListActivity;
import cn.melvirio.colorfulflower.activity.UpLoadChildPictureActivity;

/** A parent's children and their archive, a teacher's classes and children, an admin's teachers. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveAndRolesTest {

	/** The home tab of the user just logged in. */
	private static View home(String phone) throws Exception {
		// The login has to come first, because the home tab's contents differ by user and
		// MainActivity is built only after it; setup() runs the activity far enough that
		// fragmentFirst already has its view.
		Jobs.login(phone, Jobs.PASSWORD);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		return main.fragmentFirst.getView();
	}

	/** The texts of the given view in every row of the list, once the list has rows. */
	private static List<String> rows(final ListView list, int textId) throws Exception {
		// The list is filled only once its request answers, so this waits for a non-empty adapter
		// before reading anything.
		Jobs.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes every row a fresh view, so the texts do not depend on which
			// rows the ListView has laid out or scrolled into sight.
			View row = list.getAdapter().getView(i, null, list);
			texts.add(((TextView) row.findViewById(textId)).getText().toString());
		}
		return texts;
	}

	/** Taps the row showing the given text and returns the activity started from it. */
	private static <T extends Activity> T tapRow(Activity screen, ListView list, int textId, String text, Class<T> next)
			throws Exception {
		// indexOf finds the first row with the text, so with two equal rows the upper one is
		// tapped.
		int position = rows(list, textId).indexOf(text);
		assertTrue(text + " not listed", position >= 0);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return Jobs.follow(screen, next);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps a row of the archive and checks the read-only form it starts. */
	private static void opens(ArchiveInfoActiviyt archive, int row, Class<?> form, String childId, String type) throws Exception {
		archive.findViewById(row).performClick();
		// Only the started intent is read and no form is built, so this checks just the target
		// class and the justwatch, watchid and type extras; type is null for the consultation
		// form, which gets no type at all.
		Intent i = Jobs.nextStarted(archive);
		assertEquals(form.getName(), i.getComponent().getClassName());
		assertTrue(i.getBooleanExtra("justwatch", false));
		assertEquals(childId, i.getStringExtra("watchid"));
		assertEquals(type, i.getStringExtra("type"));
	}

	private static ArchiveInfoActiviyt archiveLoaded(final ArchiveInfoActiviyt archive) throws Exception {
		Jobs.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The third row's title is taken as the sign that the archive's request has
				// answered and its rows are bound.
				return text(archive, R.id.tv_title_2).length() > 0;
			}
		});
		return archive;
	}

	@Test
	public void parentOpensEachChildsArchiveFormsReadOnly() throws Exception {
		View home = home(Jobs.PARENT);
		home.findViewById(R.id.ll_menu1).performClick();
		SelectChildActivity select = Jobs.follow((Activity) home.getContext(), SelectChildActivity.class);
		assertEquals("选择儿童", text(select, R.id.tv_title));
		ListView list = (ListView) select.findViewById(R.id.lv_children);
		// The parent account has exactly two children, child 1001 and child 1002.
		assertEquals(2, rows(list, R.id.tv_childname).size());

		// the special child: three rows, every form in
		ArchiveInfoActiviyt archive = archiveLoaded(tapRow(select, list, R.id.tv_childname, "陈乐乐", ArchiveInfoActiviyt.class));
		assertEquals(View.VISIBLE, archive.findViewById(R.id.ll_menu0).getVisibility());
		assertEquals("入园咨询表", text(archive, R.id.tv_title_0));
		assertEquals("儿童基础信息", text(archive, R.id.tv_title_1));
		assertEquals("证件资料", text(archive, R.id.tv_title_2));
		assertEquals("已提交", text(archive, R.id.tv_info_0));
		assertEquals("已提交", text(archive, R.id.tv_info_2));
		opens(archive, R.id.ll_menu0, FillAskTableActivity1.class, "1001", null);
		opens(archive, R.id.ll_menu1, ChildBaseInfoActivity1.class, "1001", "2");
		opens(archive, R.id.ll_menu2, UpLoadChildPictureActivity.class, "1001", "2");

		// the ordinary child: no consultation row
		archive = archiveLoaded(tapRow(select, list, R.id.tv_childname, "陈欣怡", ArchiveInfoActiviyt.class));
		assertEquals(View.GONE, archive.findViewById(R.id.ll_menu0).getVisibility());
		assertEquals("儿童基本信息", text(archive, R.id.tv_title_1));
		assertEquals("已提交", text(archive, R.id.tv_info_1));
		opens(archive, R.id.ll_menu1, ChildBaseInfoCommonActivity.class, "1002", "1");
		opens(archive, R.id.ll_menu2, UpLoadChildPictureActivity.class, "1002", "1");
	}

	@Test
	public void teacherFindsAChildOfAClassByNameOrPinyin() throws Exception {
		View home = home(Jobs.TEACHER);
		ListView classes = (ListView) home.findViewById(R.id.lv_list);
		assertEquals(View.VISIBLE, classes.getVisibility());
		List<String> names = rows(classes, R.id.tv_textname);
		assertTrue(names.contains("向日葵班") && names.contains("小星星班"));
		ChildListActivity children = tapRow((Activity) home.getContext(), classes, R.id.tv_textname, "向日葵班",
				ChildListActivity.class);
		ListView list = (ListView) children.findViewById(R.id.lv_children);
		int all = rows(list, R.id.tv_childname).size();
		assertTrue(rows(list, R.id.tv_childname).contains("陈乐乐"));
		EditText search = (EditText) children.findViewById(R.id.et_search);
		View clear = children.findViewById(R.id.iv_cleartext);
		assertEquals(View.GONE, clear.getVisibility());

		search.setText("欣");
		// The count check comes first because rows() waits until the list has rows; with an empty
		// filtered list the && stops before rows() is called, and an empty result also passes.
		assertFalse(list.getAdapter().getCount() > 0 && rows(list, R.id.tv_childname).contains("陈乐乐"));
		search.setText("乐乐");
		// Here rows() waits for the filter to refill the list before the name is looked for.
		assertTrue(rows(list, R.id.tv_childname).contains("陈乐乐"));
		search.setText("xin");
		assertFalse(list.getAdapter().getCount() > 0 && rows(list, R.id.tv_childname).contains("陈乐乐"));
		search.setText("lele");
		// A pinyin query keeps only names whose characters match it, so every row left must hold
		// those two characters.
		for (String name : rows(list, R.id.tv_childname)) {
			assertTrue(name, name.contains("乐乐"));
		}
		// The clear icon shows only while the search field has text; tapping it empties the field,
		// hides the icon again and brings back the unfiltered count taken before any search.
		assertEquals(View.VISIBLE, clear.getVisibility());
		clear.performClick();
		assertEquals("", search.getText().toString());
		assertEquals(View.GONE, clear.getVisibility());
		assertEquals(all, rows(list, R.id.tv_childname).size());

		// Filtering by the full pinyin first shows the row can still be found and tapped in a
		// filtered list.
		search.setText("chenlele");
		ChildMenuActivity menu = tapRow(children, list, R.id.tv_childname, "陈乐乐", ChildMenuActivity.class);
		assertEquals("1001", menu.getIntent().getStringExtra("id"));
		menu.findViewById(R.id.ll_menu3).performClick();
		// The fourth menu entry only toasts and starts nothing, so the next checks still see the
		// intents of the other entries.
		assertEquals("研发中", ShadowToast.getTextOfLatestToast());
		menu.findViewById(R.id.ll_menu2).performClick();
		// The assessment screen is not built: the intent alone shows which child id it would load.
		Intent assess = Jobs.nextStarted(menu);
		assertEquals(AssessResultActivity.class.getName(), assess.getComponent().getClassName());
		assertEquals("1001", assess.getStringExtra("id"));
		menu.findViewById(R.id.ll_menu1).performClick();
		ArchiveInfoActiviyt archive = archiveLoaded(Jobs.follow(menu, ArchiveInfoActiviyt.class));
		assertEquals("入园咨询表", text(archive, R.id.tv_title_0));
	}

	@Test
	public void adminOpensATeachersClassAndItsChildren() throws Exception {
		View home = home(Jobs.ADMIN);
		ListView teachers = (ListView) home.findViewById(R.id.lv_list);
		// Each teacher row also shows the kindergarten name, read here from the first row.
		assertEquals("启明融合教育幼儿园", rows(teachers, R.id.tv_kinderparten).get(0));
		TClassListActivity classes = tapRow((Activity) home.getContext(), teachers, R.id.tv_textname, "李老师",
				TClassListActivity.class);
		// The class list gets the tapped teacher's id as the teacherid extra.
		assertEquals("2", classes.getIntent().getStringExtra("teacherid"));
		assertEquals("选择班级", text(classes, R.id.tv_title));
		ListView list = (ListView) classes.findViewById(R.id.lv_children);
		assertEquals(2, rows(list, R.id.tv_textname).size());
		ChildListActivity children = tapRow(classes, list, R.id.tv_textname, "小星星班", ChildListActivity.class);
		List<String> names = rows((ListView) children.findViewById(R.id.lv_children), R.id.tv_childname);
		assertTrue(names.contains("陈欣怡"));
		// The second class holds child 1002 but not child 1001, so the children list is filtered
		// by the tapped class.
		assertFalse(names.contains("陈乐乐"));
	}
}
