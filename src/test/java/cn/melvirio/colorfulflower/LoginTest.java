/*
 * Covers logging in by phone and password on the login screen against the local service. A seeded
 * parent's login saves the user id, which matches MyApplication.mID, and group_type "1". A wrong
 * password shows the server's own message and leaves the screen in place. An empty phone is
 * refused on screen before any request is sent.
 */
package cn.melvirio.colorfulflower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.widget.EditText;

import cn.melvirio.colorfulflower.activity.LoginActivity;
import cn.melvirio.colorfulflower.application.MyApplication;
import cn.melvirio.colorfulflower.utils.SpUtils;

/** Log in by phone and password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void seededParentLogsInAndIdIsSaved() throws Exception {
		LoginActivity login = Jobs.login(Jobs.PARENT, Jobs.PASSWORD);
		// "0" is the default when nothing is stored, so any other value shows the id was saved.
		assertFalse("0".equals(SpUtils.getData(login, "user_id", "0")));
		assertEquals(MyApplication.mID, SpUtils.getData(login, "user_id", "0"));
		assertEquals("1", SpUtils.getData(login, "group_type", ""));
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
		Jobs.startStandIn();
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_phone)).setText(Jobs.PARENT);
		((EditText) login.findViewById(R.id.et_pwd)).setText("wrong1");
		login.findViewById(R.id.tv_login).performClick();
		// The same credentials posted directly give the refusal text the screen should show.
		final String refusal = Jobs.post("A04_UserLogin", "phone", Jobs.PARENT, "pwd", "wrong1").getString("message");
		Jobs.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return refusal.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	@Test
	public void emptyPhoneIsAskedForAndNothingIsSent() throws Exception {
		// No service is started here, and none is needed, since the phone check comes before
		// sending.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_pwd)).setText(Jobs.PASSWORD);
		login.findViewById(R.id.tv_login).performClick();
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		assertNull("a request was started", ShadowDialog.getLatestDialog());
	}
}
