/*
 * Lets the user replace the account's mobile number by SMS code, in two steps. A tap on the code
 * button checks the typed number, stores it in tele and calls getCode, which on success records
 * codePhone and starts a 60-second countdown on the button. A tap on the reset button calls
 * changemobile only once a code has been sent and the number field still matches tele. A
 * successful change saves the number locally and closes the screen.
 */
package cn.melvirio.colorfulflower.activity;

import an.melvirio.appoaframework.utils.MyUtils;
import cn.melvirio.colorfulflower.utils.ThreadUtils;

import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.melvirio.colorfulflower.CFBaseActivity;
import cn.melvirio.colorfulflower.R;
import cn.melvirio.colorfulflower.application.MyApplication;
import cn.melvirio.colorfulflower.constant.NetConstant;
import cn.melvirio.colorfulflower.utils.MyHttpUtils;
import cn.melvirio.colorfulflower.utils.SpUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeMobileActivity extends CFBaseActivity implements View.OnClickListener {
	
	private TextView tv_comfirm_code;
	private EditText et_mobile;
	private EditText et_code;
	private String codePhone; // the phone that the last code went to by SMS
	/**
	 * Number the last code was requested for. It is set before getCode runs, both requests send
	 * it, and the reset check compares the field against it.
	 */
	private String tele;

	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.activity_changemobile);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("变更手机号");
	}

	@Override
	public void initViews() {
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
		case R.id.tv_comfirm_code: {
			String tele = et_mobile.getText().toString().trim();
			if (TextUtils.isEmpty(tele)) {
				MyUtils.showToast(mActivity, "请输入手机号");
				return;
			}
			// Only the length is checked, so any 11 characters pass here.
			if (tele.length() != 11) {
				MyUtils.showToast(mActivity, "请输入正确的手机号");
				return;
			}
			// Disabled before the request so repeated taps cannot send twice. Every failure path
			// in getCode enables it again; on success the countdown enables it at zero.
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
			// codePhone is set only after a code-200 reply, so this blocks the change until a code
			// has actually been sent.
			if (TextUtils.isEmpty(codePhone)) {
				MyUtils.showToast(mActivity, "请先获取验证码");
				return;
			}
			String tele = et_mobile.getText().toString().trim();
			// The number may be edited after the code was requested; a different number here would
			// not match the code the server sent.
			if (!this.tele.equals(tele)) {
				MyUtils.showToast(mActivity, "验证码与手机号不匹配");
				return;
			}
			changemobile();
			break;
		}
		}
	}

	private void changemobile() {
		Map<String, String> params = NetConstant.getMap(tele);
		params.put("user_id", MyApplication.mID);
		params.put("phone", tele);
		params.put("code", et_code.getText().toString().trim());
		ShowDialog("");
		MyHttpUtils.request(NetConstant.CHANGEMOBILE_URL, params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dismissDialog();
						MyHttpUtils.log(response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							MyUtils.showToast(mActivity,
									jsonObject.getString("message"));
							// On code 200 the new number is saved under "mobile" and the screen
							// closes; otherwise it stays open so the user can retry. A reply
							// without "message" throws at the toast and skips this branch.
							if (jsonObject.optInt("code") == 200) {
								SpUtils.putData(mActivity, "mobile", tele);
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

	private void getCode() {
		Map<String, String> params = NetConstant.getMap(tele);
		params.put("phone", tele);
		ShowDialog("");
		MyHttpUtils.request(NetConstant.GETCODE_URL, params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dismissDialog();
						MyHttpUtils.log(response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							MyUtils.showToast(mActivity,
									jsonObject.getString("message"));
							if (jsonObject.optInt("code") == 200) {
								// The code goes by SMS alone; the server checks the one typed.
								codePhone = tele;
								// Button text runs "60秒再次获取" down to "1秒再次获取", one step per
								// second.
								startClock(60);
							} else {
								// A non-200 reply gives no countdown, so the button is usable
								// again at once.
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
	 * Counts down by calling itself: each call sets the text, sleeps one second on a worker
	 * thread, then calls itself on the UI thread with second - 1. At zero the recursion stops, the
	 * button is enabled and reads "再次获取".
	 */
	protected void startClock(final int second) {
		if (second == 0) {
			tv_comfirm_code.setEnabled(true);
			tv_comfirm_code.setText("再次获取");
		} else {
			tv_comfirm_code.setText(second + "秒再次获取");
			// Wait one second off the UI thread, then count down on the UI thread
			ThreadUtils.runInThread(new Runnable() {
				public void run() {
					SystemClock.sleep(1000);
					ThreadUtils.runUIThread(new Runnable() {
						public void run() {
							if (!isFinishing()) { // a closed screen counts no more
								startClock(second - 1);
							}
						}
					});
				}
			});
		}
	}
}
