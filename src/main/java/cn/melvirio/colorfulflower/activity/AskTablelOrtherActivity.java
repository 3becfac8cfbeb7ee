/*
 * Last questionnaire screen, with three text fields for past education, current education and the
 * parents' hopes. In view mode it loads the texts stored for `watchid`, fills and locks the
 * fields, and its button returns result 61, which the `AskSelectionActivity` pages pass up to
 * close themselves. In answer mode the button checks that all three fields are filled, then posts
 * them for `childid` and closes on success.
 */
package cn.melvirio.colorfulflower.activity;

import an.melvirio.appoaframework.utils.MyUtils;

import android.content.Intent;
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

public class AskTablelOrtherActivity extends CFBaseActivity implements View.OnClickListener
{
	/**
	 * These fields are sent as "recieved", "being" and "expect", and are read back from
	 * "recieved_education", "being_education" and "expect".
	 */
	private EditText et_teached,et_teaching,et_hoping;
	private String childid;
	private boolean watch;
	private String watchid;

	@Override
	public void onCreateThisActivity()
	{
		setContentView(R.layout.activity_asktable_ortherinfo);
		TextView tv_title=(TextView) findViewById(R.id.tv_title);
		tv_title.setText("其他信息");
		// Used only when submitting; in view mode only `watchid` is used.
		childid = getIntent().getStringExtra("childid");
		Intent intent = getIntent();
		watch = intent.getBooleanExtra("justwatch", false);
		watchid = intent.getStringExtra("watchid");
		TextView tv_righttext=(TextView) findViewById(R.id.tv_righttext);
		tv_righttext.setVisibility(View.VISIBLE);
		tv_righttext.setOnClickListener(this);
		// The same button submits in answer mode and goes back in view mode; `onClick` branches on
		// `watch` in the same way.
		if(!watch){
			tv_righttext.setText("提交");
		}else{
			tv_righttext.setText("返回");
		}
	}

	@Override
	public void initViews()
	{
		et_teached=(EditText) findViewById(R.id.et_teached);
		et_teaching=(EditText) findViewById(R.id.et_teaching);
		et_hoping=(EditText) findViewById(R.id.et_hoping);
	}

	@Override
	public void initData()
	{
		// Nothing is loaded in answer mode, so the fields start empty.
		if(watch){
			Map<String, String> map = NetConstant.getMap(MyApplication.mID);
			map.put("user_id", MyApplication.mID);
			map.put("info_id", watchid);
			ShowDialog("");
			MyHttpUtils.request(NetConstant.WATCHTABLEINFO_OTHERINFO_URL, map,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							dismissDialog();
							try {
								JSONObject json = new JSONObject(response);
								int code = json.optInt("code");
								if (code == 200) {
									// `optString` gives an empty string for a missing key, so
									// absent texts leave a field blank rather than failing.
									String teached = json.optString("recieved_education");
									String teaching = json.optString("being_education");
									String hope = json.optString("expect");
									et_teached.setText(teached);
									et_teaching.setText(teaching);
									et_hoping.setText(hope);
									// Disabled after filling so the stored answers are shown but
									// cannot be edited.
									et_teached.setEnabled(false);
									et_teaching.setEnabled(false);
									et_hoping.setEnabled(false);
								}else{
									MyUtils.showToast(mActivity, json.optString("message"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError arg0) {
							// A network error only closes the dialog, leaving the fields empty and
							// editable.
							dismissDialog();
							
						}
					});
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.tv_righttext:
				if(watch){
					// Code 61 tells each `AskSelectionActivity` page that started this chain to
					// finish as well.
					setResult(61, new Intent());
					finish();
				}else{
					// Values are trimmed, so input of only spaces counts as empty.
					String teached = et_teached.getText().toString().trim();
					String teaching = et_teaching.getText().toString().trim();
					String hoping = et_hoping.getText().toString().trim();
					// Fields are checked in order, and only the first empty one gets a toast. The
					// `break` leaves the switch without posting anything.
					if(TextUtils.isEmpty(teached)){
						MyUtils.showToast(mActivity, "请输入儿童曾受过何种教育和康复");
						break;
					}
					if(TextUtils.isEmpty(teaching)){
						MyUtils.showToast(mActivity, "请输入儿童现正接受何种教育和康复");
						break;
					}
					if(TextUtils.isEmpty(hoping)){
						MyUtils.showToast(mActivity, "请输入家长的期待和希望");
						break;
					}
					commit(teached, teaching, hoping);
				}
				break;
		}
	}

	private void commit(String teached, String teaching, String hoping)
	{
		Map<String, String> map = NetConstant.getMap(MyApplication.mID);
		map.put("user_id", MyApplication.mID);
		map.put("children_id", childid);
		map.put("recieved", teached);
		map.put("being", teaching);
		map.put("expect", hoping);
		ShowDialog("");
		MyHttpUtils.request(NetConstant.COMMITORTHERINFO_URL, map,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						dismissDialog();
						try {
							JSONObject json = new JSONObject(response);
							// The server message is shown for every reply code. Only code 200
							// closes the screen; otherwise the input stays for another try.
							MyUtils.showToast(mActivity, json.optString("message"));
							int code = json.optInt("code");
							if (code == 200) {
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						dismissDialog();
						// On a network error the screen stays open with the typed text intact.
						MyUtils.showToast(mActivity, "提交失败，请检查网络");
					}
				});
	}
}
