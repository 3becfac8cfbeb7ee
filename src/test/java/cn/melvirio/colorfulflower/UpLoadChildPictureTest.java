/*
 * Tests the child certificate photo screen in three ways. One test enrols an ordinary child
 * through a direct A30 request, opens the upload screen from the add-child menu, confirms the
 * secrecy agreement, and fills four slots from the camera and the gallery in turn. It then uploads
 * and checks that home shows the parent's menu. A second test checks the missing-photo toast and
 * leaving through the agreement's back button. The third opens child 1001's stored photos in watch
 * mode and checks that each slot loads through Glide and takes no clicks. notice waits for and
 * checks the agreement dialog, and image writes a 64 × 48 JPEG.
 */
package cn.melvirio.colorfulflower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import cn.melvirio.colorfulflower.activity.AddChildMenuActivity;
import cn.melvirio.colorfulflower.activity.UpLoadChildPictureActivity;
import cn.melvirio.colorfulflower.application.MyApplication;
import cn.melvirio.colorfulflower.utils.AtyUtils;

/** Certificate photos after the secrecy agreement, and the stored photos read-only. */
@RunWith(RobolectricTestRunner.class)
public class UpLoadChildPictureTest {

	/** The ordinary child's base info is in, so its photos complete the enrolment: home shows the parent's menu. */
	@Test
	public void ordinaryChildPhotosAreSentAndTheUserBecomesAParent() throws Exception {
		Jobs.login(Jobs.newAccount(), Jobs.PASSWORD);
		// Code 200 means the base info was accepted, which puts the child in the state where
		// photos finish the enrolment.
		assertEquals(200, Jobs.post("A30_ChildrenBasePt", "user_id", MyApplication.mID, "group", "1", "name", "周小舟", "gender", "1",
				"birthday", "2014-5-1", "school_id", "1", "area", "北京市市辖区东城区", "address", "东大街1号",
				"data", "[{\"name\":\"周建\",\"title\":\"父亲资料\",\"age\":\"35\",\"phone\":\"13700000000\"}]").getIntValue("code"));
		AddChildMenuActivity menu = Robolectric.buildActivity(AddChildMenuActivity.class, new Intent().putExtra("type", 0)).setup().get();
		// The menu shows a dialog while it loads, and the test waits until it is gone before
		// clicking.
		Jobs.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		menu.findViewById(R.id.ll_menu2).performClick();
		Activity up = Jobs.follow(menu, UpLoadChildPictureActivity.class);
		// A hidden ll_disablelayout means the slots can be edited.
		assertEquals(View.GONE, up.findViewById(R.id.ll_disablelayout).getVisibility());
		notice().findViewById(R.id.tv_hint_confirm).performClick();
		// These permissions are granted before any slot is clicked, so no permission request comes
		// between the slot and its picker.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int[] slots = { R.id.iv_child1pic, R.id.iv_childidmain, R.id.iv_childidself, R.id.iv_illcard };
		for (int i = 0; i < slots.length; i++) {
			up.findViewById(slots[i]).performClick();
			// Even indexes use the camera and odd ones the gallery, so slots 0 and 2 use the
			// camera path and 1 and 3 the gallery path.
			ShadowDialog.getLatestDialog().findViewById(i % 2 == 0 ? R.id.tv_selectphotocamera : R.id.tv_selectphotonative).performClick();
			Intent asked = shadowOf(up).getNextStartedActivityForResult().intent;
			if (i % 2 == 0) {
				// The camera result carries no data, so the picture is written to
				// AtyUtils.tempFile, where the screen reads it.
				image(AtyUtils.tempFile);
				shadowOf(up).receiveResult(asked, Activity.RESULT_OK, null);
			} else {
				File picked = image(new File(up.getCacheDir(), "picked" + i + ".jpg"));
				shadowOf(up).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
			}
			// A width of 64 shows the slot holds the picture that image wrote.
			assertEquals(64, ((BitmapDrawable) ((ImageView) up.findViewById(slots[i])).getDrawable()).getBitmap().getWidth());
		}
		up.findViewById(R.id.tv_righttext).performClick();
		Jobs.idleUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(up.isFinishing());
		Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		Jobs.idleUntil(() -> home.findViewById(R.id.ll_menu1).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, home.findViewById(R.id.ll_menu2).getVisibility());
		// The I-am-a-parent entry is hidden once the user counts as a parent.
		assertEquals(View.GONE, home.findViewById(R.id.ll_iamparent).getVisibility());
	}

	@Test
	public void missingPhotoIsAskedForAndReturnOnTheAgreementLeaves() throws Exception {
		Jobs.startStandIn();
		Activity up = Robolectric.buildActivity(UpLoadChildPictureActivity.class, new Intent().putExtra("type", "2")).setup().get();
		up.findViewById(R.id.tv_righttext).performClick();
		// The empty-photo check happens on the screen, so the toast is there without waiting.
		assertEquals("请上传一张孩子照片", ShadowToast.getTextOfLatestToast());
		Dialog notice = notice();
		assertEquals("返回", ((TextView) notice.findViewById(R.id.tv_hint_cancel)).getText().toString());
		notice.findViewById(R.id.tv_hint_cancel).performClick();
		assertFalse(notice.isShowing());
		assertTrue(up.isFinishing());
	}

	/** The special child 1001's six stored photos, as the archive opens them. */
	@Test
	public void storedPhotosShowReadOnly() throws Exception {
		Jobs.login(Jobs.PARENT, Jobs.PASSWORD);
		Activity up = Robolectric.buildActivity(UpLoadChildPictureActivity.class, new Intent().putExtra("justwatch", true)
				.putExtra("watchid", "1001").putExtra("type", "2")).setup().get();
		int[] slots = { R.id.iv_child1pic, R.id.iv_childidmain, R.id.iv_childidself, R.id.iv_illcard, R.id.iv_me, R.id.iv_iqpic };
		for (int id : slots) {
			ImageView slot = (ImageView) up.findViewById(id);
			// Glide loads each photo later, so every slot is waited for until it holds a
			// GlideBitmapDrawable.
			Jobs.idleUntil(() -> slot.getDrawable() instanceof GlideBitmapDrawable);
			// In watch mode the slots have no click listeners, so no picker can open.
			assertFalse(slot.hasOnClickListeners());
		}
		Bitmap photo = ((GlideBitmapDrawable) ((ImageView) up.findViewById(R.id.iv_child1pic)).getDrawable()).getBitmap();
		// Width and height are compared as one string, so a failure shows both.
		assertEquals("120x160", photo.getWidth() + "x" + photo.getHeight());
	}

	/** Waits for the secrecy agreement, shown in its dialog. */
	private static Dialog notice() throws Exception {
		// getLatestDialog may be null before any dialog has shown. The web_content check tells the
		// agreement apart from other dialogs.
		Jobs.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.web_content) != null);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("保密协议", ((TextView) d.findViewById(R.id.tv_hint_title)).getText().toString());
		String html = shadowOf((WebView) d.findViewById(R.id.web_content)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("严格保密"));
		return d;
	}

	/** A small real photo where the camera or gallery would leave one. */
	private static File image(File f) throws Exception {
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(200, 120, 80));
		// The parent directory is created first, since the camera's temp file may sit in a folder
		// that does not exist yet.
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}
}
