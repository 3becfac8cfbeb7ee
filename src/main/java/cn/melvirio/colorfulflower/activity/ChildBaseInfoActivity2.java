/*
 * Second step of a multi-screen child information form: a list of family members plus fields for
 * cohabitants, health, special needs, area and address. The screen either edits and submits these
 * values or, when the intent's justwatch flag is set, only shows previously saved values. The
 * extras read in onCreateThisActivity drive every later branch: baseid is used when submitting and
 * watchid when fetching for display. In edit mode onClick validates the fields, and commit posts
 * them with the adapter's member info; on success it replaces this screen with group 1 of
 * ChildBaseInfoActivity3. In watch mode the next button opens that screen for result, and a result
 * code of 61 closes each screen in the chain.
 */
package cn.melvirio.colorfulflower.activity;

import an.melvirio.appoaframework.utils.MyUtils;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvirio.colorfulflower.CFBaseActivity;
import cn.melvirio.colorfulflower.R;
import cn.melvirio.colorfulflower.adapter.AddConnectionInfoAdapter;
import cn.melvirio.colorfulflower.application.MyApplication;
import cn.melvirio.colorfulflower.bean.Connection;
import cn.melvirio.colorfulflower.constant.NetConstant;
import cn.melvirio.colorfulflower.utils.MyHttpUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家庭成员
 *
 */
public class ChildBaseInfoActivity2 extends CFBaseActivity implements View.OnClickListener {

	private ListView lv_parentsInfo;
	/**
	 * Free-text fields sent as together, health, special, area and address on submit; in watch
	 * mode they are filled from the server keys together, healthy, special, area and address.
	 */
	private EditText et_togetherliver, et_health, et_ortherneed, et_citys, et_adddetail;
	private LinearLayout ll_disable_info;
	// 家庭成员信息列表
	private AddConnectionInfoAdapter adapter;
	// 数据列表
	private List<Connection> datas = new ArrayList<Connection>();
	private String baseid;
	private String watchid;

	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.activity_childbaseinfo_table2);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("家庭成员");
		TextView tv_righttext = (TextView) findViewById(R.id.tv_righttext);
		tv_righttext.setText("下一步");
		tv_righttext.setOnClickListener(this);
		tv_righttext.setVisibility(View.VISIBLE);

		// baseid names the record being filled in edit mode; watchid names the record to display
		// in watch mode.
		baseid = getIntent().getStringExtra("baseid");
		Intent intent = getIntent();
		watchid = intent.getStringExtra("watchid");
		// Read here so that initViews and initData, which both branch on it, see the launching
		// intent's value; it defaults to edit mode when the extra is absent.
		justwatch = intent.getBooleanExtra("justwatch", false);
	}

	@Override
	public void initViews() {
		lv_parentsInfo = (ListView) findViewById(R.id.lv_parentsInfo);
		lv_parentsInfo.setFocusable(false);

		// Edit mode starts with two empty rows, father then mother; in watch mode initData
		// discards them and rebuilds the list from the server reply.
		Connection fconn = new Connection();
		fconn.title = "父亲资料";

		Connection mconn = new Connection();
		mconn.title = "母亲资料";

		datas.add(fconn);
		datas.add(mconn);
		// The two false flags build the editable adapter; onClick later reads the entered member
		// data back from this same instance through getInfoString.
		adapter = new AddConnectionInfoAdapter(mActivity, datas, false, false);
		lv_parentsInfo.setAdapter(adapter);

		et_togetherliver = (EditText) findViewById(R.id.et_togetherliver);
		et_health = (EditText) findViewById(R.id.et_health);
		et_ortherneed = (EditText) findViewById(R.id.et_ortherneed);
		et_citys = (EditText) findViewById(R.id.et_citys);
		et_adddetail = (EditText) findViewById(R.id.et_adddetail);
		ll_disable_info = (LinearLayout) findViewById(R.id.ll_disable_info);
		// Only the editable form gets a two-line minimum height for the special-need field.
		if (!justwatch) {
			et_ortherneed.setMinLines(2);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 获取到后依次显示出来
		if (data != null && resultCode == 31) {
			int index = data.getIntExtra("index", 0);
			Connection connetInfo = (Connection) data.getSerializableExtra("data");
			adapter.setPosData(index, connetInfo);
		}
		// Code 61 is relayed upward: this screen reports 61 to whoever started it and closes, so
		// each screen in the chain that checks for 61 closes in turn.
		if (resultCode == 61 && data != null) {
			setResult(61, new Intent());
			finish();
		}
	}

	private boolean justwatch;

	@Override
	public void initData() {
		// Only watch mode loads anything here; edit mode keeps the two blank rows from initViews.
		if (justwatch) {
			Map<String, String> params = NetConstant.getMap(MyApplication.mID);
			params.put("user_id", MyApplication.mID);
			params.put("base_id", watchid);
			ShowDialog("");
			MyHttpUtils.request(NetConstant.CHILDBASEINFO2_APARENTS_URL, params, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					dismissDialog();
					try {
						JSONObject json = new JSONObject(response);
						if (json.getInt("code") == 200) {
							// Only the first element of the data array is used.
							JSONObject jsonObject = json.getJSONArray("data").getJSONObject(0);
							setTextAndJustWatch(et_togetherliver, jsonObject.optString("together"));
							setTextAndJustWatch(et_health, jsonObject.optString("healthy"));
							setTextAndJustWatch(et_ortherneed, jsonObject.optString("special"));
							setTextAndJustWatch(et_citys, jsonObject.optString("area"));
							setTextAndJustWatch(et_adddetail, jsonObject.optString("address"));
							JSONArray jsonArray = jsonObject.getJSONArray("parentList");
							// Clearing first drops the placeholder rows, so only the server's list
							// is shown.
							datas.clear();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject itemObj = jsonArray.getJSONObject(i);
								Connection conn = new Connection();
								conn.name = itemObj.optString("name");
								conn.age = itemObj.optString("age");
								conn.job = itemObj.optString("job");
								conn.education_degree = itemObj.optString("education_degree");
								conn.interest = itemObj.optString("interest");
								conn.is_drink = itemObj.optString("is_drink");
								conn.health = itemObj.optString("health");
								conn.phone = itemObj.optString("phone");
								conn.email = itemObj.optString("email");
								// Rows are titled by position: 0 is the father, 1 the mother, and
								// from 2 on they are other contacts numbered from 1, so i = 3
								// gives 其他联络人2.
								if (i == 0) {
									conn.title = "父亲资料";
								} else if (i == 1) {
									conn.title = "母亲资料";
								} else {
									conn.title = "其他联络人" + (i - 1);
								}
								datas.add(conn);
							}
							// A new adapter with its first flag true goes on the list, while the
							// adapter field still holds the edit-mode instance, which watch mode
							// never reads.
							lv_parentsInfo.setAdapter(new AddConnectionInfoAdapter(mActivity, datas, true, false));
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
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_righttext: // 下一步
			// Watch mode skips validation and submission and opens group 1 of the questionnaire
			// for the same watchid, for result, so that a 61 reply can close this screen too.
			if (justwatch) {
				startActivityForResult(
						new Intent(mActivity, ChildBaseInfoActivity3.class).putExtra("watchid", watchid)
								.putExtra("justwatch", true).putExtra("index", 1).putExtra("page", 0),
						1);
			} else {
				String infoString = adapter.getInfoString();
				// A null info string ends the click here, with no toast shown by this screen.
				if (infoString != null) {
					String together = et_togetherliver.getText().toString().trim();// 共同居住者
					String health = et_health.getText().toString().trim();
					String ortherneed = et_ortherneed.getText().toString().trim();
					// Fields are checked in screen order, and the first empty one shows its prompt
					// and aborts, so each click shows at most one message.
					if (TextUtils.isEmpty(together)) {
						MyUtils.showToast(mActivity, "请输入共同居住者");
						return;
					}
					if (TextUtils.isEmpty(health)) {
						MyUtils.showToast(mActivity, "请输入健康状况");
						return;
					}
					if (TextUtils.isEmpty(ortherneed)) {
						MyUtils.showToast(mActivity, "请输入有无重大精神疾病");
						return;
					}
					String city = et_citys.getText().toString().trim();
					String add = et_adddetail.getText().toString().trim();
					if (TextUtils.isEmpty(city)) {
						MyUtils.showToast(mActivity, "请输入省市县区");
						return;
					}
					if (TextUtils.isEmpty(add)) {
						MyUtils.showToast(mActivity, "请输入详细地址");
						return;
					}
					commit(infoString, together, health, ortherneed, city, add);
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Posts everything gathered by onClick under the record baseid. On code 200 it opens group 1,
	 * page 0 of the questionnaire and finishes, so back does not return to this form. Any other
	 * code shows the server message and leaves the form open for correction.
	 */
	private void commit(String infoString, String together, String health, String ortherneed, String city, String add) {
		// 提交基本信息
		Map<String, String> params = NetConstant.getMap(MyApplication.mID);
		params.put("user_id", MyApplication.mID);
		params.put("base_id", baseid);

		params.put("data", infoString);
		params.put("together", together);
		params.put("health", health);
		params.put("special", ortherneed);
		params.put("area", city);
		params.put("address", add);
		ShowDialog("");
		MyHttpUtils.request(NetConstant.COMMITBASEINFO2_URL, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				dismissDialog();
				try {
					JSONObject json = new JSONObject(response);
					if (json.optInt("code") == 200) {
						startActivity(new Intent(mActivity, ChildBaseInfoActivity3.class).putExtra("baseid", baseid)
								.putExtra("index", 1).putExtra("page", 0));
						finish();
					} else {
						MyUtils.showToast(mActivity, json.optString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissDialog();
				MyUtils.showToast(mActivity, "提交失败，请检查网络稍后再试");
			}
		});
	}
}
