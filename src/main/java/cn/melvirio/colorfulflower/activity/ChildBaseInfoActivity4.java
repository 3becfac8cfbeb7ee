/*
 * Shows a two-field form of further information about a child base record, either for editing and
 * submitting or, when the intent's justwatch flag is set, for read-only viewing.
 * onCreateThisActivity reads the mode and the watch id and labels the title-bar button. initViews
 * reads the base id and finds both fields. initData then either loads the saved answers for
 * watchid into the fields or just sets their height. The title-bar button leads to onClick, which
 * in viewing mode returns to the caller and otherwise validates both fields and posts them with
 * the base id.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChildBaseInfoActivity4 extends CFBaseActivity implements View.OnClickListener {

	private EditText et_ortherneed, et_destenination;

	private String baseid;
	private boolean justwatch;
	private String watchid;

	@Override
	public void onClick(View v) {

		// In viewing mode the button acts as a return button, so it hands result code 61 back with
		// an empty intent and closes without reading the fields.
		if (justwatch) {
			setResult(61, new Intent());
			finish();
			return;
		}
		String destenination = et_destenination.getText().toString().trim();
		String ortherneed = et_ortherneed.getText().toString().trim();
		// Both fields are required after trimming; the first empty one shows a toast and stops, so
		// no request is sent.
		if (TextUtils.isEmpty(destenination)) {
			MyUtils.showToast(mActivity, "请输入期待发展的目标");
			return;
		}

		if (TextUtils.isEmpty(ortherneed)) {
			MyUtils.showToast(mActivity, "请输入其他关心的事项或需求");
			return;
		}

		Map<String, String> params = NetConstant.getMap(MyApplication.mID);
		params.put("user_id", MyApplication.mID);
		params.put("base_id", baseid);
		params.put("expect", destenination);
		params.put("other", ortherneed);
		// The dialog is dismissed in both callbacks; on any code other than 200 the server message
		// is shown and the screen stays open for another try.
		ShowDialog("");
		MyHttpUtils.request(NetConstant.BASEINFOORTHER_URL, params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dismissDialog();

						try {
							JSONObject json = new JSONObject(response);
							MyUtils.showToast(mActivity,
									json.optString("message"));
							if (json.optInt("code") == 200) {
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
					}
				});
	}

	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.activity_asktable_orther);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("其他信息");

		Intent intent = getIntent();
		watchid = intent.getStringExtra("watchid");
		justwatch = intent.getBooleanExtra("justwatch", false);

		TextView tv_righttext = (TextView) findViewById(R.id.tv_righttext);
		tv_righttext.setOnClickListener(this);
		tv_righttext.setVisibility(View.VISIBLE);
		if (!justwatch) {
			tv_righttext.setText("提交");
		} else {
			tv_righttext.setText("返回");
		}

	}

	@Override
	public void initViews() {
		// baseid is the record the answers are submitted against, while watchid is only used to
		// load answers in viewing mode.
		baseid = getIntent().getStringExtra("baseid");

		et_destenination = (EditText) findViewById(R.id.et_destenination);
		et_ortherneed = (EditText) findViewById(R.id.et_ortherneed);
	}

	@Override
	public void initData() {
		
		if (justwatch) {

			Map<String, String> params = NetConstant.getMap(MyApplication.mID);
			params.put("user_id", MyApplication.mID);
			params.put("base_id", watchid);
			ShowDialog("");
			MyHttpUtils.request(NetConstant.CHILDBASEINFO4_ORTHERINFO_URL,
					params, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							dismissDialog();
							try {
								JSONObject json = new JSONObject(response);
							
								if (json.optInt("code") == 200) {
									// Only the first element of data is used; getString throws if
									// expect or other is missing, which lands in the catch and
									// leaves the fields empty.
									JSONArray jsonArray = json.getJSONArray("data");
									JSONObject jsonObject = jsonArray
											.getJSONObject(0);
									String expect = jsonObject
											.getString("expect");
									String orther = jsonObject
											.getString("other");
									setTextAndJustWatch(et_destenination,
											expect);
									setTextAndJustWatch(et_ortherneed, orther);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							dismissDialog();
						}
					});
		} else {
			// In edit mode nothing is loaded; the fields only get a minimum height of three lines.
			et_destenination.setMinLines(3);
			et_ortherneed.setMinLines(3);
		}
	}

}
