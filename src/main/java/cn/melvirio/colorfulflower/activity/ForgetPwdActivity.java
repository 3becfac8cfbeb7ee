/*
 * Resets a forgotten password through an SMS code. Requesting a code checks for an 11-digit phone
 * number, disables the request button and asks the server to send the code. On success a 60-second
 * countdown runs on the button, and on failure the button is enabled again. Resetting requires
 * that a code was sent, that the phone field still holds the number it was sent to, and that both
 * password fields match. It then posts the new password and code, and on success returns the phone
 * and password with result code 13.
 */
package cn.melvirio.colorfulflower.activity;

import an.melvirio.appoaframework.utils.MyUtils;
import cn.melvirio.colorfulflower.utils.ThreadUtils;

import android.content.Intent;
import android.os.SystemClock;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.colorfulflower.CFBaseActivity;
import cn.melvirio.colorfulflower.R;
import cn.melvirio.colorfulflower.constant.NetConstant;
import cn.melvirio.colorfulflower.utils.MyHttpUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码界面
 * 
 */
public class ForgetPwdActivity extends CFBaseActivity implements View.OnClickListener {

	private ImageView iv_showpwd1,iv_showpwd2;
	/**
	 * Toggled by the two eye icons; true means the matching field masks its text.
	 */
	private boolean isShow1,isShow2;
	private EditText et_pwd,et_confilmpwd;
	private TextView tv_comfirm_code;
	private EditText et_mobile,et_code;
	private String codePhone,tele;// codePhone: the phone that the last code went to by SMS
	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.activity_forgetpwdt);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("忘记密码");
	}

	@Override
	public void initViews() {
		iv_showpwd1 = (ImageView) findViewById(R.id.iv_showpwd1);
		iv_showpwd2 = (ImageView) findViewById(R.id.iv_showpwd2);
		iv_showpwd1.setOnClickListener(this);
		iv_showpwd2.setOnClickListener(this);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_confilmpwd = (EditText) findViewById(R.id.et_confilmpwd);
		tv_comfirm_code = (TextView) findViewById(R.id.tv_comfirm_code);
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_code = (EditText) findViewById(R.id.et_code);
		tv_comfirm_code.setOnClickListener(this);
		findViewById(R.id.tv_reset).setOnClickListener(this);
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A local tele shadows the field; the field is set only after the number passes both
		// checks.
		case R.id.tv_comfirm_code: {
			String tele = et_mobile.getText().toString().trim();
			if (TextUtils.isEmpty(tele)) {
				MyUtils.showToast(mActivity, "请输入手机号");
				return;
			}
			if (tele.length()!=11) {
				MyUtils.showToast(mActivity, "请输入正确的手机号");
				return;
			}			
			// The button stays disabled until the countdown ends or the request fails, which stops
			// repeat requests while one is pending.
			tv_comfirm_code.setEnabled(false);
			this.tele = tele;
			getCode();
			break;
		}
			case R.id.tv_reset: {
				String fillcode = et_code.getText().toString().trim();
				if (TextUtils.isEmpty(fillcode)) {
					MyUtils.showToast(mActivity, "请输入验证码");
					return;
				}
				// codePhone is set only after a successful send, so this.tele is non-null by the
				// time the next check uses it.
				if (TextUtils.isEmpty(codePhone)) {
					MyUtils.showToast(mActivity, "请先获取验证码");
					return;
				}
				String tele = et_mobile.getText().toString().trim();
				// If the number was edited after the code was sent, the code cannot belong to it,
				// so the reset stops here.
				if (!this.tele.equals(tele)) {
					MyUtils.showToast(mActivity, "验证码与手机号不匹配");
					return;
				}
				String fillpwd = et_pwd.getText().toString().trim();
				if (TextUtils.isEmpty(fillpwd)) {
					MyUtils.showToast(mActivity, "请输入密码");
					return;
				}
				String confirnpwd = et_confilmpwd.getText().toString().trim();
				if (TextUtils.isEmpty(confirnpwd)) {
					MyUtils.showToast(mActivity, "请确认密码");
					return;
				}
				if (!confirnpwd.equals(fillpwd)) {
					MyUtils.showToast(mActivity, "两次密码不一致");
					return;
				}
				resetpwd(fillpwd);

				break;
			}
		case R.id.iv_showpwd1:
			// The first tap makes isShow1 true, which applies the password variation and masks the
			// field. The next tap returns it to plain text.
			isShow1 = !isShow1;
			if (isShow1) {
				et_pwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
				iv_showpwd1.setImageResource(R.drawable.closeeye);
			}else{
				et_pwd.setInputType(InputType.TYPE_CLASS_TEXT);

				iv_showpwd1.setImageResource(R.drawable.openeye);

			}
			break;
		case R.id.iv_showpwd2:
			isShow2 = !isShow2;
			if (isShow2) {
				et_confilmpwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
				iv_showpwd2.setImageResource(R.drawable.closeeye);
			}else{
				et_confilmpwd.setInputType(InputType.TYPE_CLASS_TEXT);

				iv_showpwd2.setImageResource(R.drawable.openeye);

			}
			break;
		}
	}

	/**
	 * Sends the stored phone, the new password and the code typed now. The server's message is
	 * always toasted; only code 200 closes the screen and hands the credentials back.
	 */
	private void resetpwd(final String fillpwd) {
		Map<String, String> params = NetConstant.getMap(tele);
		params.put("phone", tele);
		params.put("new_pwd", fillpwd);
		params.put("code", et_code.getText().toString().trim());
		ShowDialog("");
		MyHttpUtils.request(NetConstant.REGISTPWD_URL, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				dismissDialog();
				MyHttpUtils.log(response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					MyUtils.showToast(mActivity, jsonObject.getString("message"));
					if (jsonObject.optInt("code") == 200) {
						setResult(13, new Intent().putExtra("mobile", tele).putExtra("pwd", fillpwd));
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {


			@Override
			public void onErrorResponse(VolleyError error) {
				dismissDialog();
				MyUtils.showToast(mActivity, "网络连接失败，请稍后重新获取。");
			}
		});
	}
	/**
	 * Asks the server to send a code to this.tele. Only a 200 reply records codePhone and starts
	 * the countdown; other replies, parse errors and network errors re-enable the button.
	 */
	private void getCode() {
		Map<String, String> params = NetConstant.getMap(tele);
		params.put("phone", tele);
		ShowDialog("");
		MyHttpUtils.request(NetConstant.GETCODE_URL, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				dismissDialog();
				MyHttpUtils.log(response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					MyUtils.showToast(mActivity, jsonObject.getString("message"));
					if (jsonObject.optInt("code") == 200) {
						// The code goes by SMS alone; the server checks the one typed.
						codePhone = tele;
						startClock(60);
					}else{
						tv_comfirm_code.setEnabled(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					tv_comfirm_code.setEnabled(true);
				}
			}
		}, new Response.ErrorListener() {


			@Override
			public void onErrorResponse(VolleyError error) {
				dismissDialog();
				MyUtils.showToast(mActivity, "网络连接失败，请稍后重新获取。");
				tv_comfirm_code.setEnabled(true);
			}
		});
	}
	
    /**
     * Counts down one second per call: it shows the remaining seconds, sleeps 1000 ms on a worker
     * thread, then calls itself with second-1 on the UI thread. From 60 that is 60 steps of about
     * a second each, then at 0 the button is re-enabled and shows the retry text.
     */
    protected void startClock(final int second) {  
    	if (second==0) {
			tv_comfirm_code.setEnabled(true);
			tv_comfirm_code.setText("再次获取");
		}else{
    	tv_comfirm_code.setText(second+"秒再次获取");
    	ThreadUtils.runInThread(new Runnable() {
			
			@Override
			public void run() {
				SystemClock.sleep(1000);
				ThreadUtils.runUIThread(new Runnable() {
					
					@Override
					public void run() {
						if (!isFinishing()) { // a closed screen counts no more
							startClock(second-1);
						}
					}
				});
			}
		});
		}
	}

}
