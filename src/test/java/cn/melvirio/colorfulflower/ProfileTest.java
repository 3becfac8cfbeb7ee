/*
 * Tests the my page and logout, profile editing with an avatar from the camera or gallery through
 * a crop, a phone change and a password change. It also provides static helpers that the other
 * test classes use: text, waitText, grantAll and myPage. Pictures are faked by writing
 * solid-colour PNGs at the paths the app puts in its camera and crop intents, then delivering
 * results through the activity shadow. isCropColour then checks that the crop's colour, not the
 * camera's, reached an ImageView. Tests that change a password or phone use a fresh account from
 * Jobs.newAccount.
 */
package cn.melvirio.colorfulflower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.colorfulflower.activity.ChangeMobileActivity;
import cn.melvirio.colorfulflower.activity.ChangePwdActivity;
import cn.melvirio.colorfulflower.activity.LoginActivity;
import cn.melvirio.colorfulflower.activity.UsrInfoActivity;
import cn.melvirio.colorfulflower.application.MyApplication;

/** My page and logout; edit profile; change the phone; change the password. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

	static String text(View root, int id) {
		// The id must name a TextView in root. A missing view fails with a NullPointerException.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static void waitText(final View root, final int id, final String text) throws Exception {
		Jobs.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Whole strings are compared, so partial text does not end the wait.
				return text.equals(text(root, id));
			}
		});
	}

	/** The permissions the screens ask for, granted, so no request dialog gets in the way. */
	static void grantAll() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, "android.permission.MOUNT_UNMOUNT_FILESYSTEMS");
	}

	/** The app's main screen on its 我的 tab. */
	static ActivityController<MainActivity> myPage() throws Exception {
		grantAll();
		// setup takes the activity through create, start and resume, so the tab views exist before
		// the click.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.ll_tab3).performClick();
		// The idle lets the fragment switch finish, so fragmentThird has a view when callers read
		// it.
		Jobs.idleFor(100);
		return main;
	}

	/** A picture as the camera, gallery or crop app leaves it. */
	static void writePicture(String path, int size, int color) throws Exception {
		// This is a size × size square of one colour.
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(path);
		// PNG is lossless and ignores the quality argument, so the exact colour is written.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** Whether the view shows the cropped picture (its colour survives JPEG within a few steps). */
	static boolean isCropColour(ImageView view) {
		// A view not yet laid out has width or height 0, which createBitmap rejects. Both sizes
		// are therefore raised to at least 1.
		Bitmap b = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(b));
		int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		// The crop colour 0xFF3366CC splits into red 0x33, green 0x66 and blue 0xCC, and each
		// channel may be off by less than 12. The camera colour 0xFFCC3333 fails on red, since
		// 0xCC - 0x33 = 153.
		return Math.abs(Color.red(c) - 0x33) < 12 && Math.abs(Color.green(c) - 0x66) < 12 && Math.abs(Color.blue(c) - 0xCC) < 12;
	}

	@Test
	public void myPageShowsTheProfileAndLogsOut() throws Exception {
		Jobs.login(Jobs.PARENT, Jobs.PASSWORD);
		// Left before the profile's reply: the reply loads no picture for the closed screen.
		ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
		left.get().findViewById(R.id.ll_tab3).performClick();
		left.get().getSupportFragmentManager().executePendingTransactions(); // the page asks at once
		// The first main is destroyed before the profile reply arrives. The idle that follows lets
		// that reply land on the closed screen.
		left.pause().stop().destroy();
		Jobs.idleFor(300);
		MainActivity main = myPage().get();
		View page = main.fragmentThird.getView();
		waitText(page, R.id.tv_nickname, "王丽");
		assertEquals("家长", text(page, R.id.tv_idtype));
		// ll_menu5 starts logout, which asks for confirmation in a dialog.
		page.findViewById(R.id.ll_menu5).performClick();
		Dialog hint = ShadowDialog.getLatestDialog();
		assertEquals("您正在退出登录，是否确认退出？", text(hint.getWindow().getDecorView(), R.id.tv_hint_message));
		hint.findViewById(R.id.tv_hint_confirm).performClick();
		assertEquals(LoginActivity.class.getName(), Jobs.nextStarted(main).getComponent().getClassName());
		assertTrue(main.isFinishing());
		// After logout the user id is "0".
		assertEquals("0", MyApplication.mID);
		page = myPage().get().fragmentThird.getView();
		assertEquals("请登录", text(page, R.id.tv_nickname));
		// With nobody logged in, ll_menu1 leads to the login screen, while the password test shows
		// it opening ChangePwdActivity after a login.
		page.findViewById(R.id.ll_menu1).performClick();
		assertEquals(LoginActivity.class.getName(), Jobs.nextStarted(main).getComponent().getClassName());
	}

	@Test
	public void profileSavesAvatarNicknameAndGender() throws Exception {
		Jobs.login(Jobs.newAccount(), Jobs.PASSWORD);
		ActivityController<MainActivity> main = myPage();
		View page = main.get().fragmentThird.getView();
		// A new account has no nickname yet, so the page shows the set-a-nickname prompt.
		waitText(page, R.id.tv_nickname, "请设置昵称");
		page.findViewById(R.id.ll_personinfo).performClick();
		UsrInfoActivity info = Jobs.follow(main.get(), UsrInfoActivity.class);
		info.findViewById(R.id.iv_user_info_avatar).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_selectphotocamera).performClick();
		Intent camera = Jobs.nextStarted(info);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera result carries no data, so the picture is written where EXTRA_OUTPUT points.
		writePicture(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), 600, 0xFFCC3333);
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = Jobs.nextStarted(info);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop gets a different colour so isCropColour can tell its output from the camera
		// picture.
		writePicture(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), 300, 0xFF3366CC);
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent());
		assertTrue(isCropColour((ImageView) info.findViewById(R.id.iv_user_info_avatar)));
		((EditText) info.findViewById(R.id.et_name)).setText("小花妈妈");
		info.findViewById(R.id.ll_sex).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_selectfemale).performClick();
		assertEquals("女", text(info.getWindow().getDecorView(), R.id.tv_sex));
		info.findViewById(R.id.tv_righttext).performClick();
		Jobs.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "保存成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertTrue(info.isFinishing());
		// Pausing and resuming makes the my page load the saved profile again.
		main.pause().resume();
		waitText(page, R.id.tv_nickname, "小花妈妈");
		final ImageView avatar = (ImageView) page.findViewById(R.id.iv_avater);
		Jobs.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return isCropColour(avatar);
			}
		});
		// A fresh UsrInfoActivity shows the saved gender and nickname, so they were stored and not
		// only kept on the closed screen.
		UsrInfoActivity again = Robolectric.buildActivity(UsrInfoActivity.class).setup().get();
		assertEquals("女", text(again.getWindow().getDecorView(), R.id.tv_sex));
		assertEquals("小花妈妈", text(again.getWindow().getDecorView(), R.id.et_name));
	}

	@Test
	public void galleryPictureGoesThroughTheCrop() throws Exception {
		grantAll();
		UsrInfoActivity info = Robolectric.buildActivity(UsrInfoActivity.class).setup().get();
		info.findViewById(R.id.iv_user_info_avatar).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_selectphotonative).performClick();
		Intent gallery = Jobs.nextStarted(info);
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		File picked = new File(info.getCacheDir(), "picked.png");
		writePicture(picked.getPath(), 400, 0xFFCC3333);
		// The gallery result's data is the picked file's URI, and the crop is asked to read
		// exactly that URI.
		shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = Jobs.nextStarted(info);
		assertEquals(Uri.fromFile(picked), crop.getData());
		writePicture(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), 300, 0xFF3366CC);
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent());
		assertTrue(isCropColour((ImageView) info.findViewById(R.id.iv_user_info_avatar)));
	}

	static String masked(String phone) {
		// The first 3 characters and everything from index 7 are kept, with the middle four
		// masked. For example, "12345678901" becomes "123****8901". Input shorter than 7
		// characters throws.
		return phone.substring(0, 3) + "****" + phone.substring(7);
	}

	@Test
	public void phoneChangesAfterThePasswordAndAnSmsCode() throws Exception {
		String phone = Jobs.newAccount();
		Jobs.login(phone, Jobs.PASSWORD);
		grantAll();
		ActivityController<UsrInfoActivity> info = Robolectric.buildActivity(UsrInfoActivity.class).setup();
		View shown = info.get().getWindow().getDecorView();
		assertEquals(masked(phone), text(shown, R.id.tv_contact));
		info.get().findViewById(R.id.ll_contact).performClick();
		Dialog pwd = ShadowDialog.getLatestDialog();
		((EditText) pwd.findViewById(R.id.et_pwd)).setText("wrong9");
		pwd.findViewById(R.id.tv_next).performClick();
		AccountTest.toast("密码错误");
		// After a wrong password, no screen is started.
		assertNull(shadowOf(info.get()).getNextStartedActivity());
		info.get().findViewById(R.id.ll_contact).performClick();
		pwd = ShadowDialog.getLatestDialog();
		((EditText) pwd.findViewById(R.id.et_pwd)).setText(Jobs.PASSWORD);
		pwd.findViewById(R.id.tv_next).performClick();
		ChangeMobileActivity change = Jobs.follow(info.get(), ChangeMobileActivity.class);
		String newPhone = AccountTest.freePhone();
		AccountTest.type(change, R.id.et_code, AccountTest.requestCode(change, newPhone));
		change.findViewById(R.id.tv_reset).performClick();
		AccountTest.toast("手机号更换成功");
		assertTrue(change.isFinishing());
		// Resuming makes the info screen read the contact number again.
		info.pause().resume();
		assertEquals(masked(newPhone), text(shown, R.id.tv_contact));
		// Logging in with the new phone shows the account itself moved to it.
		Jobs.login(newPhone, Jobs.PASSWORD);
	}

	@Test
	public void passwordChangesOnlyWithTheRightOldOne() throws Exception {
		String phone = Jobs.newAccount();
		Jobs.login(phone, Jobs.PASSWORD);
		ActivityController<MainActivity> main = myPage();
		main.get().fragmentThird.getView().findViewById(R.id.ll_menu1).performClick();
		ChangePwdActivity change = Jobs.follow(main.get(), ChangePwdActivity.class);
		AccountTest.type(change, R.id.et_oldpwd, "wrong9");
		AccountTest.type(change, R.id.et_newpwd, "new777");
		AccountTest.type(change, R.id.et_confirmpwd, "new776");
		change.findViewById(R.id.tv_change).performClick();
		// The mismatch is caught on the screen, so the toast is already there without waiting.
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
		AccountTest.type(change, R.id.et_confirmpwd, "new777");
		change.findViewById(R.id.tv_change).performClick();
		// The wrong old password is rejected by the server, and the screen stays open.
		AccountTest.toast("原密码错误");
		assertFalse(change.isFinishing());
		AccountTest.type(change, R.id.et_oldpwd, Jobs.PASSWORD);
		change.findViewById(R.id.tv_change).performClick();
		AccountTest.toast("密码修改成功");
		assertTrue(change.isFinishing());
		// The login endpoint now rejects the old password.
		assertEquals("密码错误", Jobs.post("A04_UserLogin", "phone", phone, "pwd", Jobs.PASSWORD).getString("message"));
		Jobs.login(phone, "new777");
	}
}
