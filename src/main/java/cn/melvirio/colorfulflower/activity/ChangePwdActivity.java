/*
 * Changes the login password. The three fields are checked in turn: old, new, then confirmation,
 * which must equal the new one. Only when all checks pass does it send user_id, old_pwd and
 * new_pwd, and it closes the screen when the server returns code 200.
 */
package cn.melvirio.colorfulflower.activity;

import an.melvirio.appoaframework.utils.MyUtils;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.melvirio.colorfulflower.CFBaseActivity;
import cn.melvirio.colorfulflower.R;
import cn.melvirio.colorfulflower.application.MyApplication;
import cn.melvirio.colorfulflower.constant.NetConstant;
import cn.melvirio.colorfulflower.utils.MyHttpUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwdActivity extends CFBaseActivity implements
		View.OnClickListener {

	private EditText et_oldpwd;
	private EditText et_newpwd;
	private EditText et_confirmpwd;

	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.activity_changepwd);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("变更登录密码");
	}

	@Override
	public void initViews() {
		et_oldpwd = (EditText) findViewById(R.id.et_oldpwd);
		et_newpwd = (EditText) findViewById(R.id.et_newpwd);
		et_confirmpwd = (EditText) findViewById(R.id.et_confirmpwd);
		findViewById(R.id.tv_change).setOnClickListener(this);
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_change:
			// Values are trimmed, so leading and trailing spaces never reach the server.
			String oldPwd = et_oldpwd.getText().toString().trim();
			if (TextUtils.isEmpty(oldPwd)) {
				MyUtils.showToast(mActivity, "请输入旧密码");
				return;
			}
			String newPwd = et_newpwd.getText().toString().trim();
			if (TextUtils.isEmpty(newPwd)) {
				MyUtils.showToast(mActivity, "请输入新密码");
				return;
			}
			String enterPwd = et_confirmpwd.getText().toString().trim();
			if (TextUtils.isEmpty(enterPwd)) {
				MyUtils.showToast(mActivity, "请确认新密码");
				return;
			}
			// Only the confirmation is compared with the new password; the old and new may be the
			// same.
			if (!enterPwd.equals(newPwd)) {
				MyUtils.showToast(mActivity, "两次密码不一致");
				return;
			}
			changePwd(oldPwd, newPwd);
			break;
		}
	}

	private void changePwd(String oldPwd, String newPwd) {
		Map<String, String> params = NetConstant.getMap(MyApplication.mID);
		params.put("user_id", MyApplication.mID);
		params.put("old_pwd", oldPwd);
		params.put("new_pwd", newPwd);
		ShowDialog("");
		MyHttpUtils.request(NetConstant.FIXPWD_URL, params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dismissDialog();
						MyHttpUtils.log(response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							MyUtils.showToast(mActivity,
									jsonObject.getString("message"));
							// On any other code the server's message is shown and the form stays
							// open for another try.
							if (jsonObject.optInt("code") == 200) {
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
}
