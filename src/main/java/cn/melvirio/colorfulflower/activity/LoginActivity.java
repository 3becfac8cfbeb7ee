/*
 * Collects a phone number and password, checks them locally and posts them to the login endpoint.
 * On success, the returned user record is stored, the main screen opens and this screen finishes.
 * The register and forgot-password screens are started for a result under the same request code,
 * and any phone and password they return are copied back into the form. An eye icon switches the
 * password field between two input types.
 */
package cn.melvirio.colorfulflower.activity;

import an.melvirio.appoaframework.utils.MyUtils;

import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.colorfulflower.CFBaseActivity;
import cn.melvirio.colorfulflower.MainActivity;
import cn.melvirio.colorfulflower.R;
import cn.melvirio.colorfulflower.constant.NetConstant;
import cn.melvirio.colorfulflower.protocol.MyProtocol;
import cn.melvirio.colorfulflower.utils.MyHttpUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends CFBaseActivity implements View.OnClickListener {
	private EditText et_phone;
	private EditText et_pwd;
	private boolean isShowpwd;
	private ImageView iv_showpwd;

	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.activity_login);
		((TextView) findViewById(R.id.tv_title)).setText("登录");
	}

	@Override
	public void initViews() {
		findViewById(R.id.tv_regist).setOnClickListener(this);
		findViewById(R.id.tv_forgetpwd).setOnClickListener(this);
		iv_showpwd = (ImageView) findViewById(R.id.iv_showpwd);
		iv_showpwd.setOnClickListener(this);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_phone = (EditText) findViewById(R.id.et_phone);
		findViewById(R.id.tv_login).setOnClickListener(this);
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_showpwd:
			// The first tap sets isShowpwd to true, which applies the password variation and the
			// closeeye image. The next tap switches to plain text with the openeye image.
			isShowpwd = !isShowpwd;
			if (isShowpwd) {
				et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				iv_showpwd.setImageResource(R.drawable.closeeye);
			} else {
				et_pwd.setInputType(InputType.TYPE_CLASS_TEXT);
				iv_showpwd.setImageResource(R.drawable.openeye);
			}
			break;
		case R.id.tv_login:
			// Both inputs are trimmed, so a field holding only spaces counts as empty.
			String mobile = et_phone.getText().toString().trim();
			String fillpwd = et_pwd.getText().toString().trim();
			if(TextUtils.isEmpty(mobile)){
				MyUtils.showToast(mActivity, "请输入手机号");
				break;
			}else if(mobile.length()!=11||!mobile.startsWith("1")){
				MyUtils.showToast(mActivity, "请输入正确的手机号");
				break;
			}else if(TextUtils.isEmpty(fillpwd)){
				MyUtils.showToast(mActivity, "请输入密码");
				break;
			}
			login(mobile,fillpwd);
			break;
		case R.id.tv_regist:
			// Register and forgot-password share request code 11, so onActivityResult treats their
			// results the same way.
			startActivityForResult(new Intent(mActivity, RegistActivity.class), 11);
			break;
		case R.id.tv_forgetpwd:
			startActivityForResult(new Intent(mActivity, ForgetPwdActivity.class), 11);
			break;
		default:
			break;
		}
	}

	private void login(String mobile, String fillpwd) {
		Map<String, String> params = NetConstant.getMap(mobile);
		params.put("phone", mobile);
		params.put("pwd", fillpwd);
		ShowDialog("");
		MyHttpUtils.request(NetConstant.LOGIN_URL, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				dismissDialog();
				MyHttpUtils.log(response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					// The server message is shown before the code is checked. If message is
					// missing, the JSONException skips the login and a failure is shown.
					MyUtils.showToast(mActivity, jsonObject.getString("message"));
					if (jsonObject.optInt("code")== 200) {
						// The first element of the data array is saved before navigating. finish()
						// then removes login from the back stack, so Back from the main screen
						// does not return here.
						MyProtocol.saveUserInfo(jsonObject.getJSONArray("data").getJSONObject(0));
						startActivity(new Intent(mActivity, MainActivity.class));
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					MyUtils.showToast(mActivity, "登录失败，请稍后再试");
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissDialog();
				// Unlike a parse failure, a transport error gets its own network-failure toast.
				MyUtils.showToast(mActivity, "网络连接失败，请稍后重新获取。");
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is null when the launched screen closes without setting a result intent, for
		// example on Back. The form is left unchanged then.
		if (data==null) {
			return;
		}
		if (requestCode==11) {
			String mobile = data.getStringExtra("mobile");
			String pwd = data.getStringExtra("pwd");
			et_phone.setText(mobile);
			et_pwd.setText(pwd);
		}
	}
}
