/*
 * Drives the account screens under Robolectric by typing into fields, clicking buttons, and
 * waiting with Jobs.idleUntil until a condition holds. Screens opened by a click are picked up
 * with Jobs.follow. returnTo hands a finished screen's result back to LoginActivity, so the tests
 * can check that the login fields get filled. Each test also checks what the server holds, through
 * a direct A04_UserLogin post with Jobs.post or through a login on the screen.
 */
package cn.melvirio.colorfulflower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.os.SystemClock;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import cn.melvirio.colorfulflower.activity.ForgetPwdActivity;
import cn.melvirio.colorfulflower.activity.LoginActivity;
import cn.melvirio.colorfulflower.activity.MyProtocolActivity;
import cn.melvirio.colorfulflower.activity.RegistActivity;

/** Registering with an SMS code and reading the agreement; resetting the password with an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/** A phone number nobody has registered. */
	static String freePhone() {
		// After 136 come the last 8 digits of System.nanoTime, zero-padded, making 11 digits; a
		// time ending in 12345 gives 13600012345.
		return "136" + String.format("%08d", System.nanoTime() % 100000000L);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the screen's get-code button and returns the code the SMS carries, which the reply does not. */
	static String requestCode(final Activity a, String phone) throws Exception {
		type(a, R.id.et_mobile, phone);
		a.findViewById(R.id.tv_comfirm_code).performClick();
		Jobs.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Once the request has gone out, the button text becomes a countdown ending in
				// 秒再次获取.
				return text(a, R.id.tv_comfirm_code).endsWith("秒再次获取");
			}
		});
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MyHttpUtils");
		String code = Jobs.sms(phone);
		// An empty log list would make get(-1) throw, so this needs MyHttpUtils to have logged;
		// only the newest line is checked.
		assertFalse(logs.get(logs.size() - 1).msg.contains(code));
		return code;
	}

	static void toast(final String text) throws Exception {
		Jobs.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The screen's result handed back to the login screen, as its caller receives it. */
	static void returnTo(LoginActivity login, Activity screen) {
		assertTrue(screen.isFinishing());
		// Delivers the screen's intent, result code and result data to the login screen's
		// onActivityResult, as happens after finish.
		shadowOf(login).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
	}

	@Test
	public void registerThenTheLoginFieldsAreFilledAndLogIn() throws Exception {
		Jobs.startStandIn();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_regist).performClick();
		final RegistActivity regist = Jobs.follow(login, RegistActivity.class);
		String phone = freePhone();
		// Timed from before the request, so the wait below can be checked against the 60 second
		// countdown.
		long start = SystemClock.uptimeMillis();
		String code = requestCode(regist, phone);
		// The button stays disabled through the countdown and is re-enabled, reading 再次获取, only
		// after at least 60000 ms.
		assertFalse(regist.findViewById(R.id.tv_comfirm_code).isEnabled());
		Jobs.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return regist.findViewById(R.id.tv_comfirm_code).isEnabled();
			}
		});
		assertEquals("再次获取", text(regist, R.id.tv_comfirm_code));
		assertTrue(SystemClock.uptimeMillis() - start >= 60000);
		type(regist, R.id.et_code, code);
		type(regist, R.id.et_pwd, "abc123");
		type(regist, R.id.et_confilmpwd, "abc123");
		// Ticks the agreement, without which registering is refused.
		regist.findViewById(R.id.iv_isagree).performClick();
		regist.findViewById(R.id.tv_regist).performClick();
		toast("注册成功");
		returnTo(login, regist);
		assertEquals(phone, text(login, R.id.et_phone));
		assertEquals("abc123", text(login, R.id.et_pwd));
		login.findViewById(R.id.tv_login).performClick();
		// A successful login starts MainActivity.
		assertEquals(MainActivity.class.getName(), Jobs.nextStarted(login).getComponent().getClassName());
	}

	@Test
	public void registerRefusesWrongCodeDifferentPasswordsAndUntickedAgreement() throws Exception {
		Jobs.startStandIn();
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		String phone = freePhone();
		String code = requestCode(regist, phone);
		// Any code but the real one: 000000, unless that happens to be the real code.
		type(regist, R.id.et_code, code.equals("000000") ? "111111" : "000000");
		type(regist, R.id.et_pwd, "abc123");
		type(regist, R.id.et_confilmpwd, "abc124");
		regist.findViewById(R.id.tv_regist).performClick();
		// Asserted right after the click, with no wait, so the mismatch is caught on the screen
		// itself.
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
		type(regist, R.id.et_confilmpwd, "abc123");
		regist.findViewById(R.id.tv_regist).performClick();
		// The unticked agreement is likewise refused right after the click.
		assertEquals("未同意用户协议，您无法注册", ShadowToast.getTextOfLatestToast());
		regist.findViewById(R.id.iv_isagree).performClick();
		regist.findViewById(R.id.tv_regist).performClick();
		toast("验证码错误");
		// Gives the screen time to react to the refusal before checking that it stayed open.
		Jobs.idleFor(300);
		assertFalse(regist.isFinishing());
		// The login reply shows that no account was created for the phone.
		assertEquals("该手机号尚未注册", Jobs.post("A04_UserLogin", "phone", phone, "pwd", "abc123").getString("message"));
	}

	@Test
	public void agreementLinkShowsTheUserAgreement() throws Exception {
		Jobs.startStandIn();
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		regist.findViewById(R.id.tv_protocol).performClick();
		MyProtocolActivity protocol = Jobs.follow(regist, MyProtocolActivity.class);
		assertEquals("用户协议", text(protocol, R.id.tv_title));
		final WebView web = (WebView) protocol.findViewById(R.id.web_content);
		// The agreement reaches the WebView through loadDataWithBaseURL, so the test waits until
		// the shadow records that call.
		Jobs.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(web).getLastLoadDataWithBaseURL() != null;
			}
		});
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("注册即表示您同意本协议"));
	}

	@Test
	public void resetPasswordThenOnlyTheNewOneLogsIn() throws Exception {
		// A phone whose account has the password Jobs.PASSWORD, as the last test's login shows.
		String phone = Jobs.newAccount();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_forgetpwd).performClick();
		ForgetPwdActivity forget = Jobs.follow(login, ForgetPwdActivity.class);
		type(forget, R.id.et_code, requestCode(forget, phone));
		type(forget, R.id.et_pwd, "new888");
		type(forget, R.id.et_confilmpwd, "new888");
		forget.findViewById(R.id.tv_reset).performClick();
		toast("密码重置成功，请重新登录");
		returnTo(login, forget);
		assertEquals(phone, text(login, R.id.et_phone));
		assertEquals("new888", text(login, R.id.et_pwd));
		// The old password typed over the filled-in new one.
		type(login, R.id.et_pwd, Jobs.PASSWORD);
		login.findViewById(R.id.tv_login).performClick();
		toast("密码错误");
		type(login, R.id.et_pwd, "new888");
		login.findViewById(R.id.tv_login).performClick();
		assertEquals(MainActivity.class.getName(), Jobs.nextStarted(login).getComponent().getClassName());
	}

	@Test
	public void resetRefusesWrongCodeAndDifferentPasswords() throws Exception {
		String phone = Jobs.newAccount();
		ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
		String code = requestCode(forget, phone);
		type(forget, R.id.et_code, code.equals("000000") ? "111111" : "000000");
		type(forget, R.id.et_pwd, "new888");
		type(forget, R.id.et_confilmpwd, "new889");
		forget.findViewById(R.id.tv_reset).performClick();
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
		type(forget, R.id.et_confilmpwd, "new888");
		forget.findViewById(R.id.tv_reset).performClick();
		toast("验证码错误");
		Jobs.idleFor(300);
		assertFalse(forget.isFinishing());
		// Code 200 for a login with the old password shows the refused reset left the password
		// unchanged.
		assertEquals(200, Jobs.post("A04_UserLogin", "phone", phone, "pwd", Jobs.PASSWORD).getIntValue("code"));
	}
}
