/*
 * Shows the child base-information form with name, gender, birthday, kindergarten, area and
 * address, plus a list of parent and contact entries backed by AddConnectionInfoAdapter. The
 * justwatch intent flag chooses the mode. In viewing mode, initData loads the record for watchid,
 * fills the views read-only and rebuilds the contact list from the server. In edit mode, it
 * fetches the kindergarten list that the selection dialog needs. The title-bar button then
 * validates the fields and passes them with the adapter's contact string to commit, which posts
 * them under the type group. Contact entries edited in another screen come back through
 * onActivityResult.
 */
package cn.melvirio.colorfulflower.activity;

import an.melvirio.appoaframework.utils.MyUtils;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvirio.colorfulflower.CFBaseActivity;
import cn.melvirio.colorfulflower.R;
import cn.melvirio.colorfulflower.adapter.AddConnectionInfoAdapter;
import cn.melvirio.colorfulflower.application.MyApplication;
import cn.melvirio.colorfulflower.bean.Connection;
import cn.melvirio.colorfulflower.bean.Kindergarten;
import cn.melvirio.colorfulflower.constant.NetConstant;
import cn.melvirio.colorfulflower.dialog.AreaWheelDialog;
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

public class ChildBaseInfoCommonActivity extends CFBaseActivity implements
		View.OnClickListener {

	private EditText et_childname;
	private ImageView iv_male, iv_female;
	private TextView tv_male, tv_female;
	private TextView tv_date, tv_kindergarten;

	private ListView lv_parentsInfo;
	private AddConnectionInfoAdapter adapter;
	/**
	 * Starts with a father and a mother entry added in initViews; viewing mode replaces its
	 * contents with the server's entries.
	 */
	private List<Connection> datas = new ArrayList<Connection>();
	private UserBirthdayDialog dialogBirthday = null;
	private String type;

	/**
	 * Filled by getSchoolList; the index returned by the selection dialog is looked up in this
	 * list.
	 */
	private List<Kindergarten> kindgerLIst = new ArrayList<Kindergarten>();

	/**
	 * Stays null until the user picks a school, and that is how submission tells whether one was
	 * chosen.
	 */
	private Kindergarten kindergarten;

	/**
	 * Defaults to boy, so submission sends gender "1" unless a female option was tapped.
	 */
	private boolean isBoy = true;

	private boolean justwatch;
	private String watchid;

	private TextView tv_citys;
	private AreaWheelDialog areaDialog;
	private EditText et_adddetail;

	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.activity_childbaseinfo_table_commen);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("儿童基本信息");

		justwatch = getIntent().getBooleanExtra("justwatch", false);
		// The submit button only gets a listener in edit mode, so the tv_righttext case of onClick
		// can only run then.
		if (!justwatch) {
			TextView tv_righttext = (TextView) findViewById(R.id.tv_righttext);
			tv_righttext.setText("完成");
			tv_righttext.setOnClickListener(this);
			tv_righttext.setVisibility(View.VISIBLE);
		}
		type = getIntent().getStringExtra("type");
		watchid = getIntent().getStringExtra("watchid");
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
		findViewById(R.id.ll_selectdate).setOnClickListener(this);
		findViewById(R.id.ll_selectkindergarten).setOnClickListener(this);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_kindergarten = (TextView) findViewById(R.id.tv_kindergarten);

		lv_parentsInfo = (ListView) findViewById(R.id.lv_parentsInfo);
		lv_parentsInfo.setFocusable(false);

		Connection fconn = new Connection();
		fconn.title = "父亲资料";

		Connection mconn = new Connection();
		mconn.title = "母亲资料";

		datas.add(fconn);
		datas.add(mconn);

		adapter = new AddConnectionInfoAdapter(mActivity, datas, false, true);
		lv_parentsInfo.setAdapter(adapter);

		tv_citys = (TextView) findViewById(R.id.tv_citys);
		tv_citys.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				areaDialog.showDialog();
			}
		});

		et_adddetail = (EditText) findViewById(R.id.et_adddetail);

		areaDialog = new AreaWheelDialog(mActivity);
		areaDialog
				.setOnAddressAreaListener(new AreaWheelDialog.OnGetAddressAreaListener() {
					@Override
					public void onGetAddressArea(String provinceId, String cityId,
							String areaId, String provinceName, String cityName,
							String areaName) {
						// The three names are joined with no separator, and the same text is later
						// sent as area.
						tv_citys.setText(provinceName + cityName + areaName);
					}
				});

	}

	@Override
	public void initData() {
		if (justwatch) {
			Map<String, String> params = NetConstant.getMap(watchid);
			params.put("user_id", MyApplication.mID);
			params.put("base_id", watchid);
			ShowDialog("");
			MyHttpUtils.request(NetConstant.NORMALCHILDINFO_BASE_URL, params,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							dismissDialog();
							MyHttpUtils.log(watchid);
							MyHttpUtils.log(response);
							try {
								JSONObject json = new JSONObject(response);
								// Only the first object of data is used. Besides filling the
								// fields, this hides or disables the gender picker, the date and
								// kindergarten rows and their arrow icons, so nothing can be
								// changed.
								if (json.optInt("code") == 200) {
									JSONObject dataObj = json.getJSONArray(
											"data").getJSONObject(0);

									setTextAndJustWatch(et_childname,
											dataObj.optString("name"));

									iv_male.setVisibility(View.GONE);
									iv_female.setVisibility(View.GONE);
									tv_male.setEnabled(false);
									tv_female.setEnabled(false);
									String gender = dataObj.optString("gender");
									findViewById(R.id.ll_selectdate)
											.setOnClickListener(null);
									findViewById(R.id.ll_selectkindergarten)
											.setOnClickListener(null);

									findViewById(R.id.iv_more_1).setVisibility(
											View.GONE);
									findViewById(R.id.iv_more_2).setVisibility(
											View.GONE);
									// Gender "2" leaves only the female label visible; any other
									// value, including an empty one, leaves only the male label.
									// This matches the "1"/"2" encoding that commit sends.
									if (gender.equals("2")) {
										tv_male.setVisibility(View.GONE);

									} else {
										tv_female.setVisibility(View.GONE);
									}

									setTextAndJustWatch(tv_date,
											dataObj.optString("birthday"));
									setTextAndJustWatch(tv_kindergarten,
											dataObj.optString("school_name"));

									setTextAndJustWatch(tv_citys,
											dataObj.optString("area"));
									setTextAndJustWatch(et_adddetail,
											dataObj.optString("address"));

									JSONArray jsonArray = dataObj
											.getJSONArray("parentList");
									// The two default entries are dropped and the server list is
									// used in order. Index 0 is titled as father and 1 as mother.
									// From 2 on, entries are other contacts numbered i - 1, so
									// index 2 becomes contact 1 and index 3 contact 2.
									datas.clear();
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject itemObj = jsonArray
												.getJSONObject(i);
										Connection conn = new Connection();
										conn.name = itemObj.optString("name");
										conn.age = itemObj.optString("age");
										conn.job = itemObj.optString("job");
										conn.education_degree = itemObj
												.optString("education_degree");
										conn.interest = itemObj
												.optString("interest");
										conn.is_drink = itemObj
												.optString("is_drink");
										conn.health = itemObj
												.optString("health");
										conn.phone = itemObj.optString("phone");
										conn.email = itemObj.optString("email");

										if (i == 0) {
											conn.title = "父亲资料";
										} else if (i == 1) {
											conn.title = "母亲资料";
										} else {
											conn.title = "其他联络人" + (i - 1);
										}
										datas.add(conn);
									}
									// A new adapter with its third argument true is set on the
									// list view; the adapter field still refers to the instance
									// built in initViews.
									lv_parentsInfo
											.setAdapter(new AddConnectionInfoAdapter(
													mActivity, datas, true,
													true));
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
		// On code 200 the list is cleared and rebuilt. getString throws on any entry that lacks
		// id, name, area or address, which ends the loop and keeps the entries already added.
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
								kindgerLIst.clear();
								for (int i = 0; i < schoolList.length(); i++) {
									Kindergarten kinder = new Kindergarten();
									JSONObject scitem = schoolList
											.getJSONObject(i);
									kinder.id = scitem.getString("id");
									kinder.name = scitem.getString("name");
									kinder.area = scitem.getString("area");
									kinder.address = scitem
											.getString("address");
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
			// Both gender branches set the flag and then draw the same pair of images from it, so
			// the picked option shows the selected drawable and the other shows the unselected
			// one.
			isBoy = true;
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
			// The birthday dialog is built once and reused. The date is shown unpadded, so year
			// 2015, month 3, day 7 becomes 2015-3-7, and that text is what gets submitted.
			if (dialogBirthday == null) {
				dialogBirthday = new UserBirthdayDialog(mActivity);
				dialogBirthday
						.setOnGetBirthdayListener(new UserBirthdayDialog.OnGetBirthdayListener() {
							
							@Override
							public void onGetBirthday(int age, int year, int month,
									int day) {
								tv_date.setText(year + "-" + month + "-" + day);
							}
						});
			}
			dialogBirthday.showDialog();
			break;
		case R.id.ll_selectkindergarten:
			// An empty list means the fetch failed or has not finished. It is requested again, and
			// the user must tap once more after it arrives.
			if (kindgerLIst.size() == 0) {
				getSchoolList();
				MyUtils.showToast(mActivity, "暂无法获取幼儿园列表，请稍后重试");
				return;
			}
			SelectKinderGartenDialog kinderialog = new SelectKinderGartenDialog(
					mActivity, new SelectKinderGartenDialog.OnKindergartenSelectListener() {
						@Override
						public void onSelect(int tag) {
							// tag is used directly as an index into kindgerLIst, which is the same
							// list handed to the dialog.
							kindergarten = kindgerLIst.get(tag);
							tv_kindergarten.setText(kindergarten.name);
						}
					}, kindgerLIst);
			kinderialog.showDialog();
			break;
		case R.id.tv_righttext:
			// 信息提交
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

			String city = tv_citys.getText().toString().trim();
			String add = et_adddetail.getText().toString().trim();

			if (TextUtils.isEmpty(city)) {
				MyUtils.showToast(mActivity, "请选择省市县区");
				return;
			}

			if (TextUtils.isEmpty(add)) {
				MyUtils.showToast(mActivity, "请输入详细地址");
				return;
			}

			// A null contact string stops submission, and this method shows no toast for it.
			String infoString = adapter.getInfoString();
			if (infoString != null) {
				commit(infoString, childName, date, city, add);
			}

			break;

		default:
			break;
		}

	}

	private void commit(String infoString, String childName, String date,
			String city, String address) {
		Map<String, String> params = NetConstant.getMap(MyApplication.mID);
		params.put("user_id", MyApplication.mID);
		// group comes straight from the type intent extra, which is null if the caller did not
		// supply it.
		params.put("group", type);
		params.put("name", childName);
		params.put("gender", isBoy ? "1" : "2");

		params.put("birthday", date);
		// kindergarten is non-null here because onClick checks it before calling commit.
		params.put("school_id", kindergarten.id);

		params.put("data", infoString);
		params.put("area", city);
		params.put("address", address);

		ShowDialog("");
		MyHttpUtils.request(NetConstant.NORMALCHILDBASECHILDINFO_URL, params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dismissDialog();
						try {
							JSONObject json = new JSONObject(response);
							MyUtils.showToast(mActivity,
									json.optString("message"));
							// Any parsed response shows the server message, and only code 200
							// closes the screen. An unparseable body or a network error shows a
							// failure toast instead.
							if (json.optInt("code") == 200) {
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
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
		if (data != null) {
			// Result code 31 carries an edited contact. index picks the entry and defaults to 0
			// when absent, and the serialized Connection replaces that entry in the adapter.
			if (resultCode == 31) {
				int index = data.getIntExtra("index", 0);
				Connection connetInfo = (Connection) data
						.getSerializableExtra("data");
				adapter.setPosData(index, connetInfo);
			}
		}
	}

}
