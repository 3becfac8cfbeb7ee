/*
 * First step of a child's base-information form, run in one of two modes set by the "justwatch"
 * extra. In read-only mode initData fetches the record named by watchid, fills the fields and
 * disables every input; "下一步" then only opens step two for the same record. Otherwise the
 * kindergarten list is fetched, the user picks gender, birthday and kindergarten, and "下一步"
 * validates and posts the form, then starts ChildBaseInfoActivity2 with the returned base_id.
 * Result code 61 from step two is passed back to this screen's caller.
 */
package cn.melvirio.colorfulflower.activity;

import an.melvirio.appoaframework.utils.MyUtils;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.colorfulflower.CFBaseActivity;
import cn.melvirio.colorfulflower.R;
import cn.melvirio.colorfulflower.application.MyApplication;
import cn.melvirio.colorfulflower.bean.Kindergarten;
import cn.melvirio.colorfulflower.constant.NetConstant;
import cn.melvirio.colorfulflower.dialog.SelectKinderGartenDialog;
import cn.melvirio.colorfulflower.dialog.UserBirthdayDialog;
import cn.melvirio.colorfulflower.utils.MyHttpUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChildBaseInfoActivity1 extends CFBaseActivity implements
		View.OnClickListener {

	private EditText et_childname;
	private ImageView iv_male;
	private ImageView iv_female;
	private TextView tv_male;
	private TextView tv_female;
	private EditText et_disabletype;
	private TextView tv_date;
	private EditText et_disable_cardnumbe;
	private TextView tv_kindergarten;
	private UserBirthdayDialog dialogBirthday;
	/**
	 * Group sent as "group"; "1" also hides the disability fields. initViews calls equals on it,
	 * so the extra must be present.
	 */
	private String type;
	private String watchid;
	/**
	 * Filled by getSchoolList; the picker dialog reports positions into this list.
	 */
	private List<Kindergarten> kindgerLIst = new ArrayList<Kindergarten>();
	/**
	 * Stays null until a kindergarten is picked; commit needs it.
	 */
	private Kindergarten kindergarten;
	/**
	 * Sent as gender "1" when true and "2" when false; boy is the default.
	 */
	private boolean isBoy = true;
	private boolean justwatch;

	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.activity_childbaseinfo_table1);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("儿童基本信息");
		TextView tv_righttext = (TextView) findViewById(R.id.tv_righttext);
		tv_righttext.setText("下一步");
		tv_righttext.setOnClickListener(this);
		tv_righttext.setVisibility(View.VISIBLE);
		type = getIntent().getStringExtra("type");
		watchid = getIntent().getStringExtra("watchid");
		justwatch = getIntent().getBooleanExtra("justwatch", false);
	}

	@Override
	public void initViews() {
		et_childname = (EditText) findViewById(R.id.et_childname);
		iv_male = (ImageView) findViewById(R.id.iv_male);
		iv_female = (ImageView) findViewById(R.id.iv_female);
		tv_male = (TextView) findViewById(R.id.tv_male);
		tv_female = (TextView) findViewById(R.id.tv_female);
		iv_male.setOnClickListener(this);
		iv_female.setOnClickListener(this);
		tv_male.setOnClickListener(this);
		tv_female.setOnClickListener(this);

		et_disabletype = (EditText) findViewById(R.id.et_disabletype);
		findViewById(R.id.ll_selectdate).setOnClickListener(this);
		findViewById(R.id.ll_selectkindergarten).setOnClickListener(this);
		tv_date = (TextView) findViewById(R.id.tv_date);
		et_disable_cardnumbe = (EditText) findViewById(R.id.et_disable_cardnumbe);
		tv_kindergarten = (TextView) findViewById(R.id.tv_kindergarten);
		if (type.equals("1")) {
			findViewById(R.id.ll_disable).setVisibility(View.GONE);
		} else {
			findViewById(R.id.ll_disable).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void initData() {
		if (justwatch) {
			// Read-only mode: load the saved record and lock the inputs
			Map<String, String> params = NetConstant.getMap(MyApplication.mID);
			params.put("user_id", MyApplication.mID);
			params.put("base_id", watchid);
			ShowDialog("");
			MyHttpUtils.request(NetConstant.CHILDBASEINFO1_BASE_URL, params,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							dismissDialog();
							try {
								JSONObject json = new JSONObject(response);
								if (json.optInt("code") == 200) {
									JSONArray array = json.getJSONArray("data");
									JSONObject dataObj = array.getJSONObject(0);
									// Each setTextAndJustWatch call fills one field in read-only
									// mode; the editors are then locked by the steps below.
									setTextAndJustWatch(et_childname,
											dataObj.optString("name"));
									iv_male.setVisibility(View.GONE);
									iv_female.setVisibility(View.GONE);
									tv_male.setEnabled(false);
									tv_female.setEnabled(false);
									final String gender = dataObj
											.optString("gender");
									findViewById(R.id.ll_selectdate)
											.setOnClickListener(null);
									findViewById(R.id.ll_selectkindergarten)
											.setOnClickListener(null);
									findViewById(R.id.iv_more_1).setVisibility(
											View.GONE);
									findViewById(R.id.iv_more_2).setVisibility(
											View.GONE);
									// Only the saved gender's label stays; any value but "2",
									// empty included, shows the male label.
									if (gender.equals("2")) {
										tv_male.setVisibility(View.GONE);
									} else {
										tv_female.setVisibility(View.GONE);
									}
									setTextAndJustWatch(tv_date,
											dataObj.optString("birthday"));
									setTextAndJustWatch(tv_kindergarten,
											dataObj.optString("school_name"));
									setTextAndJustWatch(et_disabletype,
											dataObj.optString("barrier_type"));
									setTextAndJustWatch(et_disable_cardnumbe,
											dataObj.optString("disability_certificate"));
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
			getSchoolList();
		}
	}

	private void getSchoolList() {
		Map<String, String> params = NetConstant.getMap("A26_GetSchoolList");
		ShowDialog("");
		MyHttpUtils.request(NetConstant.GETSCHOOLLIST_URL, params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dismissDialog();
						try {
							JSONObject json = new JSONObject(response);
							if (json.optInt("code") == 200) {
								JSONArray schoolList = json
										.optJSONArray("data");
								// Cleared first, so a refetch from the kindergarten picker
								// replaces the list instead of adding to it.
								kindgerLIst.clear();
								for (int i = 0; i < schoolList.length(); i++) {
									Kindergarten kinder = new Kindergarten();
									JSONObject scitem = schoolList
											.getJSONObject(i);
									// A school missing any of these keys throws and ends the loop;
									// schools already added stay in the list.
									kinder.id = scitem.getString("id");
									kinder.name = scitem.getString("name");
									kinder.area = scitem.getString("area");
									kinder.address = scitem.getString("address");
									kindgerLIst.add(kinder);
								}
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_male:
		case R.id.tv_male:
			isBoy = true;
			// With isBoy just set to true, male shows is_select and female shows no_select; the
			// female branch gives the reverse.
			iv_male.setImageResource(isBoy ? R.drawable.is_select
					: R.drawable.no_select);
			iv_female.setImageResource(isBoy ? R.drawable.no_select
					: R.drawable.is_select);
			break;
		case R.id.iv_female:
		case R.id.tv_female:
			isBoy = false;
			iv_male.setImageResource(isBoy ? R.drawable.is_select
					: R.drawable.no_select);
			iv_female.setImageResource(isBoy ? R.drawable.no_select
					: R.drawable.is_select);
			break;
		case R.id.ll_selectdate:
			// Created once and reused, so the listener is set only once.
			if (dialogBirthday == null) {
				dialogBirthday = new UserBirthdayDialog(mActivity);
				dialogBirthday
						.setOnGetBirthdayListener(new UserBirthdayDialog.OnGetBirthdayListener() {
							@Override
							public void onGetBirthday(int age, int year,
									int month, int day) {
								// Parts are joined without padding: year 2015, month 3, day 7
								// gives "2015-3-7".
								tv_date.setText(year + "-" + month + "-" + day);
							}
						});
			}
			dialogBirthday.showDialog();
			break;
		case R.id.ll_selectkindergarten:
			// An empty list starts a new fetch and asks the user to try again later; no dialog
			// opens this time.
			if (kindgerLIst.size() == 0) {
				getSchoolList();
				MyUtils.showToast(mActivity, "暂无法获取幼儿园列表，请稍后重试");
				return;
			}
			new SelectKinderGartenDialog(mActivity,
					new SelectKinderGartenDialog.OnKindergartenSelectListener() {
						@Override
						public void onSelect(int position) {
							kindergarten = kindgerLIst.get(position);
							tv_kindergarten.setText(kindergarten.name);
						}
					}, kindgerLIst).showDialog();
			break;
		case R.id.tv_righttext:
			// Read-only mode skips validation and opens step two with request code 1, passing
			// watchid.
			if (justwatch) {
				startActivityForResult(
						new Intent(mActivity, ChildBaseInfoActivity2.class)
								.putExtra("justwatch", true).putExtra(
										"watchid", watchid), 1);
				return;
			}
			// Name, date and kindergarten are required, checked in that order; the disability
			// fields may be empty.
			String childName = et_childname.getText().toString().trim();
			if (TextUtils.isEmpty(childName)) {
				MyUtils.showToast(mActivity, "请输入儿童姓名");
				return;
			}
			String date = tv_date.getText().toString().trim();
			if (TextUtils.isEmpty(date)) {
				MyUtils.showToast(mActivity, "请选择出生年月");
				return;
			}
			if (kindergarten == null) {
				MyUtils.showToast(mActivity, "请选择幼儿园");
				return;
			}
			commit(childName, date);
			break;
		}
	}

	private void commit(String childName, String date) {
		Map<String, String> params = NetConstant.getMap(MyApplication.mID);
		params.put("user_id", MyApplication.mID);
		params.put("group", type);
		params.put("name", childName);
		params.put("gender", isBoy ? "1" : "2");
		params.put("birthday", date);
		params.put("school_id", kindergarten.id);
		params.put("barrier_type", et_disabletype.getText().toString().trim());
		params.put("disability", et_disable_cardnumbe.getText().toString()
				.trim());
		ShowDialog("");
		MyHttpUtils.request(NetConstant.CHILDBASEINFO_URL, params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dismissDialog();
						try {
							JSONObject json = new JSONObject(response);
							if (json.optInt("code") == 200) {
								JSONArray array = json.getJSONArray("data");
								JSONObject dataObj = array.getJSONObject(0);
								// Step two gets the new record id as "baseid", while read-only
								// mode passes "watchid". This screen finishes, so back does not
								// return to the submitted form.
								String base_id = dataObj.optString("base_id");
								startActivity(new Intent(mActivity,
										ChildBaseInfoActivity2.class).putExtra(
										"baseid", base_id));
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// The toast shows only when the reply cannot be parsed; a non-200 code
							// shows nothing.
							MyUtils.showToast(mActivity, "提交失败，请稍后再试");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissDialog();
						MyUtils.showToast(mActivity, "提交失败，请检查网络");
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Pass result code 61 on to the caller and close
		if (resultCode == 61 && data != null) {
			setResult(61, new Intent());
			finish();
		}
	}

}
