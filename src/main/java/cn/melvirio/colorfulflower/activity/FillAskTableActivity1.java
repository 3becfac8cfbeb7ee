/*
 * Collects the first page of a consultation intake form for a child, or shows a saved form
 * read-only when started with "justwatch" true. initData picks the mode from the intent. Watch
 * mode loads the saved record by "watchid" through getTableList, while edit mode enables the
 * birthday picker. Guardian details are not typed on this page: they come back from
 * FillGuardianInfoActivity through onActivityResult into the guardian fields, and getGuardian
 * serializes them for commitNext. The "下一步" button either validates and posts the form and then
 * opens AskSelectionActivity with the returned child id, or, in watch mode, opens
 * AskSelectionActivity for the saved record.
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
import cn.melvirio.colorfulflower.bean.Guardian;
import cn.melvirio.colorfulflower.constant.NetConstant;
import cn.melvirio.colorfulflower.dialog.AreaWheelDialog;
import cn.melvirio.colorfulflower.dialog.UserBirthdayDialog;
import cn.melvirio.colorfulflower.utils.MyHttpUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 填写问询表1
 * */
public class FillAskTableActivity1 extends CFBaseActivity implements View.OnClickListener {
	
	private EditText et_childname;//儿童姓名
	private ImageView iv_male,iv_female;
	private TextView tv_male,tv_female,tv_date;//性别   出生年月
	private EditText et_livetogether;//家中同住人
	private TextView tv_citys;//家居住址
	private EditText et_adddetail;//住址详细地址
	private TextView tv_guardianinfo1,tv_guardianinfo2;
	private EditText et_fatheremail,et_motheremail;//父母邮箱
	private EditText et_diffculttype;//障碍类型
	private EditText et_hasproblemage;//发现年龄
	private EditText et_hospital;//确诊机构
	private EditText et_checkresult;//诊断结果
	
	/**
	 * Selected gender, starting as boy. commitNext sends "1" when it is true and "2" otherwise,
	 * and only the gender taps in onClick change it.
	 */
	private boolean isBoy=true;//性别
	
	/**
	 * Created the first time the birthday row is tapped and then reused, so its listener is
	 * attached once.
	 */
	private UserBirthdayDialog dialogBirthday;
	
	private AreaWheelDialog areaDialog;
	
	/**
	 * Record id from the "watchid" extra. It is sent as info_id when loading and passed on to
	 * AskSelectionActivity in watch mode.
	 */
	private String watchid;
	/**
	 * True for read-only viewing (the "justwatch" extra). It switches the guardian rows and the
	 * next button between their viewing and editing paths.
	 */
	private boolean watch;
	private ImageView iv_right_date;

	@Override
	public void onCreateThisActivity() {
		// The title bar's right text acts as the "next" button and shares this activity's onClick
		// with the other form controls.
		setContentView(R.layout.activity_fillasktable1);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("咨询登记表");
		TextView tv_righttext = (TextView) findViewById(R.id.tv_righttext);
		tv_righttext.setText("下一步");
		tv_righttext.setOnClickListener(this);
		tv_righttext.setVisibility(View.VISIBLE);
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
		
		tv_date = (TextView) findViewById(R.id.tv_date);
		et_livetogether = (EditText) findViewById(R.id.et_livetogether);
		tv_citys = (TextView) findViewById(R.id.tv_citys);
		// The area dialog is built later in this same method, before any click can arrive, so it
		// is non-null when this runs.
		tv_citys.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				areaDialog.showDialog();
			}
		});
		et_adddetail = (EditText) findViewById(R.id.et_adddetail);
		
		findViewById(R.id.ll_guardianinfo1).setOnClickListener(this);
		findViewById(R.id.ll_guardianinfo2).setOnClickListener(this);
		tv_guardianinfo1 = (TextView) findViewById(R.id.tv_guardianinfo1);
		tv_guardianinfo2 = (TextView) findViewById(R.id.tv_guardianinfo2);
		et_fatheremail = (EditText) findViewById(R.id.et_fatheremail);
		et_motheremail = (EditText) findViewById(R.id.et_motheremail);
		et_diffculttype = (EditText) findViewById(R.id.et_diffculttype);
		et_hasproblemage = (EditText) findViewById(R.id.et_hasproblemage);
		et_hospital = (EditText) findViewById(R.id.et_hospital);
		et_checkresult = (EditText) findViewById(R.id.et_checkresult);
		
		iv_right_date = (ImageView) findViewById(R.id.iv_right_date);
		
		areaDialog = new AreaWheelDialog(mActivity);
		areaDialog.setOnAddressAreaListener(new AreaWheelDialog.OnGetAddressAreaListener() {
			
			@Override
			public void onGetAddressArea(String provinceId, String cityId, String areaId,
					String provinceName, String cityName, String areaName) {
				// The three names are joined with no separator, so province "A", city "B" and area
				// "C" show as "ABC". This joined text is what commitNext sends as area.
				tv_citys.setText(provinceName+cityName+areaName);
			}
		});
	}

	@Override
	public void initData() {
		Intent dataintent = getIntent();
		watchid = dataintent.getStringExtra("watchid");
		watch = dataintent.getBooleanExtra("justwatch", false);
		// In watch mode the birthday row gets no listener, so no date can be picked; edit mode
		// attaches it here.
		if (watch) {
			getTableList();
		} else {
			findViewById(R.id.ll_selectdate).setOnClickListener(this);
		}
	}
	
	/** 网络获取答案**/
	private void getTableList() {
		// NetConstant.getMap seeds the request map for the current user id before the
		// record-specific keys are added.
		Map<String, String> params = NetConstant.getMap(MyApplication.mID);
		params.put("user_id", MyApplication.mID);
		params.put("info_id", watchid);
		ShowDialog("");
		MyHttpUtils.request(NetConstant.WATCHTABLEINFO_URL, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// Dismissed before parsing, so the progress dialog closes even when the JSON below
				// throws.
				dismissDialog();
				try {
					JSONObject json = new JSONObject(response);
					if (json.optInt("code") == 200) {
						// Makes sure the birthday row has no listener while a loaded record is
						// shown.
						findViewById(R.id.ll_selectdate).setOnClickListener(null);
						// Only the first element of the data array is used. A missing array or
						// element throws a JSONException, which is caught below and leaves in
						// place the fields already set.
						JSONObject dataObj = json.getJSONArray("data").getJSONObject(0);
						setTextAndJustWatch(et_childname, dataObj.optString("name"));
						
						iv_male.setVisibility(View.GONE);
						iv_female.setVisibility(View.GONE);
						tv_male.setEnabled(false);
						tv_female.setEnabled(false);
						// Only "2" means girl; "1" and an empty or absent value all keep the boy
						// label. The other label is hidden, so exactly one label stays visible.
						if (dataObj.optString("gender").equals("2")) {
							tv_male.setVisibility(View.GONE);
						} else {//1是男孩,空也传给男孩
							tv_female.setVisibility(View.GONE);
						}
						iv_right_date.setVisibility(View.GONE);
						tv_date.setText(dataObj.optString("birthday"));
						setTextAndJustWatch(et_livetogether, dataObj.optString("together"));
						setTextAndJustWatch(tv_citys, dataObj.optString("area"));
						setTextAndJustWatch(et_adddetail, dataObj.optString("address"));
						
						// Guardians are copied into the guardian fields so the guardian rows can
						// later pass them to FillGuardianInfoActivity. With fewer than two entries
						// the remaining fields stay null, and their row opens with null extras.
						JSONArray guardianList = dataObj.getJSONArray("guardianList");
						if (guardianList.length() > 0) {
							JSONObject guardianObj = guardianList.getJSONObject(0);
							guardian1_name = guardianObj.optString("name");
							guardian1_connection = guardianObj.optString("relation");
							guardian1_company = guardianObj.optString("workplace");
							guardian1_mobile = guardianObj.optString("phone");
							tv_guardianinfo1.setText(guardianObj.optString("name"));
						}
						if (guardianList.length() > 1) {
							JSONObject guardianObj = guardianList.getJSONObject(1);
							guardian2_name = guardianObj.optString("name");
							guardian2_connection = guardianObj.optString("relation");
							guardian2_company = guardianObj.optString("workplace");
							guardian2_mobile = guardianObj.optString("phone");
							tv_guardianinfo2.setText(guardianObj.optString("name"));
						}
						setTextAndJustWatch(et_fatheremail,dataObj.optString("father_email"));
						setTextAndJustWatch(et_motheremail,dataObj.optString("mother_email"));
						setTextAndJustWatch(et_diffculttype,dataObj.optString("barrier_type"));
						setTextAndJustWatch(et_hasproblemage,dataObj.optString("find_age"));
						setTextAndJustWatch(et_hospital,dataObj.optString("confirmed_institutions"));
						setTextAndJustWatch(et_checkresult,dataObj.optString("confirmed_result"));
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
	protected void setTextAndJustWatch(TextView textview, String content) {
		textview.setText(content);
		textview.setEnabled(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.iv_male:
		case R.id.tv_male://男
			// The icon and its label select the same gender. Both icons are redrawn from isBoy, so
			// exactly one shows as selected.
			isBoy = true;
			iv_male.setImageResource(isBoy ? R.drawable.is_select : R.drawable.no_select);
			iv_female.setImageResource(!isBoy ? R.drawable.is_select : R.drawable.no_select);
			break;
		case R.id.iv_female:
		case R.id.tv_female://女
			isBoy = false;
			iv_male.setImageResource(isBoy ? R.drawable.is_select : R.drawable.no_select);
			iv_female.setImageResource(!isBoy ? R.drawable.is_select : R.drawable.no_select);
			break;

		case R.id.ll_selectdate://选择出生年月
			if(dialogBirthday == null){
				dialogBirthday = new UserBirthdayDialog(mActivity);
				dialogBirthday.setOnGetBirthdayListener(new UserBirthdayDialog.OnGetBirthdayListener() {
					
					@Override
					public void onGetBirthday(int age, int year, int month, int day) {
						// Month and day are written unpadded, so year 2015, month 3, day 7 becomes
						// "2015-3-7". This text is what commitNext sends as birthday.
						tv_date.setText(year+"-"+month+"-"+day);
					}
				});
			}
			dialogBirthday.showDialog();
			break;
		
		case R.id.ll_guardianinfo1://监护人1资料
			// When viewing, the stored guardian values are passed for a read-only display. When
			// editing, the result comes back under request code 19, which onActivityResult routes
			// into the guardian 1 fields.
			if (watch) {
				startActivity(new Intent(mActivity, FillGuardianInfoActivity.class)
				.putExtra("type", 1)
				.putExtra("justwatch", true)
				.putExtra("name", guardian1_name)
				.putExtra("connection", guardian1_connection)
				.putExtra("company", guardian1_company)
				.putExtra("mobile", guardian1_mobile));
			} else {
				startActivityForResult(new Intent(mActivity, 
						FillGuardianInfoActivity.class).putExtra("type", 1), 19);
			}
			break;
		case R.id.ll_guardianinfo2://监护人2资料
			if (watch) {
				startActivity(new Intent(mActivity, FillGuardianInfoActivity.class)
				.putExtra("type", 2)
				.putExtra("justwatch", true)
				.putExtra("name", guardian2_name)
				.putExtra("connection", guardian2_connection)
				.putExtra("company", guardian2_company)
				.putExtra("mobile", guardian2_mobile));
			} else {
				// Request code 17 is what onActivityResult uses to route the answer into the
				// guardian 2 fields, so changing it here needs the same change there.
				startActivityForResult(new Intent(mActivity, 
					FillGuardianInfoActivity.class).putExtra("type", 2), 17);
			}
			break;
			
		case R.id.tv_righttext://下一步
			if (watch) {
				// Request code 1 lets a result code 61 from AskSelectionActivity reach
				// onActivityResult, which then closes this page as well.
				startActivityForResult(new Intent(mActivity, AskSelectionActivity.class)
				.putExtra("index", 1).putExtra("watchid", watchid).putExtra("justwatch", true), 1);
			} else {
				// Fields are checked top to bottom, and the first empty one stops with a toast, so
				// at most one message shows per tap. Values are trimmed, so input of only spaces
				// counts as empty.
				String childName = et_childname.getText().toString().trim();
				if(TextUtils.isEmpty(childName)){
					MyUtils.showToast(mActivity, "请输入儿童姓名");
					return;
				}
				
				String date = tv_date.getText().toString().trim();
				if(TextUtils.isEmpty(date)){
					MyUtils.showToast(mActivity, "请选择出生年月");
					return;
				}
				
				String together = et_livetogether.getText().toString().trim();
				if(TextUtils.isEmpty(together)){
					MyUtils.showToast(mActivity, "请输入家中同住人");
					return;
				}
				
				String city = tv_citys.getText().toString().trim();
				if(TextUtils.isEmpty(city)){
					MyUtils.showToast(mActivity, "请选择家庭住址省市区");
					return;
				}
				
				String adddetail = et_adddetail.getText().toString().trim();
				if(TextUtils.isEmpty(adddetail)){
					MyUtils.showToast(mActivity, "请输入家庭住址详细地址");
					return;
				}
				
				
				// Guardian data exists only after FillGuardianInfoActivity has returned it. A name
				// that was never filled is null, which TextUtils.isEmpty also treats as empty.
				if(TextUtils.isEmpty(guardian1_name)){
					MyUtils.showToast(mActivity, "请输入监护人1资料");
					return;
				}
				
				if(TextUtils.isEmpty(guardian2_name)){
					MyUtils.showToast(mActivity, "请输入监护人2资料");
					return;
				}
				
				String femail = et_fatheremail.getText().toString().trim();
				if(TextUtils.isEmpty(femail)){
					MyUtils.showToast(mActivity, "请输入父亲电子邮箱");
					return;
				}
				
				String memail = et_motheremail.getText().toString().trim();
				if(TextUtils.isEmpty(memail)){
					MyUtils.showToast(mActivity, "请输入母亲电子邮箱");
					return;
				}
				
				String difftype = et_diffculttype.getText().toString().trim();
				if(TextUtils.isEmpty(difftype)){
					MyUtils.showToast(mActivity, "请输入障碍类型");
					return;
				}
				
				String haspage = et_hasproblemage.getText().toString().trim();
				if(TextUtils.isEmpty(haspage)){
					MyUtils.showToast(mActivity, "请输入发现问题年龄");
					return;
				}
				
				String hospatial = et_hospital.getText().toString().trim();
				if(TextUtils.isEmpty(hospatial)){
					MyUtils.showToast(mActivity, "请输入确诊医疗机构");
					return;
				}
				
				String result = et_checkresult.getText().toString().trim();
				if(TextUtils.isEmpty(result)){
					MyUtils.showToast(mActivity, "请输入诊断结果");
					return;
				}
				
				// Gender is not an argument; commitNext reads isBoy directly.
				commitNext(childName, date, together, city, adddetail, getGuardian(), femail, 
						memail, difftype, haspage, hospatial, result);
			}
			
			break;

		default:
			break;
		}
	}
	
	/**网络提交问题1**/
	private void commitNext(String childName, String date, String together, String city,
			String adddetail, String guardian, String femail, String memail, 
			String difftype, String haspage, String hospatial, String result) {
		// Keys mirror the ones getTableList reads back from the server, apart from the guardian
		// list, which is sent as a single JSON string.
		Map<String, String> params = NetConstant.getMap(MyApplication.mID);
		params.put("user_id", MyApplication.mID);
		params.put("name", childName);
		params.put("gender", isBoy?"1":"2");
		params.put("birthday", date);
		params.put("together", together);
		params.put("area", city);
		params.put("address", adddetail);
		params.put("guardian", guardian);
		params.put("father_email", femail);
		params.put("mother_email", memail);
		params.put("barrier_type", difftype);
		params.put("find_age", haspage);
		params.put("confirmed_institutions", hospatial);
		params.put("confirmed_result", result);
		ShowDialog("");
		MyHttpUtils.request(NetConstant.ASKTABLE1_URL, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				dismissDialog();
				MyHttpUtils.log("可能有child id:::"+response);
				try {
					JSONObject json = new JSONObject(response);
					// On success, the first data element's children_id is handed to
					// AskSelectionActivity, and this page finishes so back navigation skips it.
					// Any other code shows the server's message and keeps the form as it is.
					if(json.optInt("code") == 200){
						String childrenId = json.getJSONArray("data")
								.getJSONObject(0).optString("children_id");
						startActivity(new Intent(mActivity,AskSelectionActivity.class)
								.putExtra("index", 1).putExtra("childid", childrenId));
						finish();
					}else{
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
				// A network failure leaves every field filled, so the user can tap next again to
				// retry.
				MyUtils.showToast(mActivity, "提交失败，请稍后重新尝试");
			}
		});
	}
	
	/**监护人封成json数组**/
	private String getGuardian(){
		// Always builds exactly two entries, guardian 1 then guardian 2, matching the two rows.
		// fastjson turns the list into a JSON array string, which commitNext sends as the guardian
		// parameter.
		List<Guardian> guars = new ArrayList<Guardian>();
		Guardian g_1 = new Guardian();
		g_1.name = guardian1_name;
		g_1.relation = guardian1_connection;
		g_1.workplace = guardian1_company;
		g_1.phone = guardian1_mobile;
		guars.add(g_1);
		
		Guardian g_2 = new Guardian();
		g_2.name = guardian2_name;
		g_2.relation = guardian2_connection;
		g_2.workplace = guardian2_company;
		g_2.phone = guardian2_mobile;
		guars.add(g_2);
		return JSON.toJSONString(guars);
	}
	
	/**
	 * Set by onActivityResult in edit mode or from the server's guardianList in watch mode, and
	 * null until then.
	 */
	private String guardian1_name;//监护人姓名
	private String guardian1_connection;//监护人与儿童关系
	private String guardian1_company;//监护人工作单位
	private String guardian1_mobile;//监护人电话
	
	private String guardian2_name;//监护人姓名
	private String guardian2_connection;//监护人与儿童关系
	private String guardian2_company;//监护人工作单位
	private String guardian2_mobile;//监护人电话
	

	@Override
	protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code 61 from a child screen is passed up to this activity's caller with the
		// same code, and this page finishes, so the chain of form screens closes together.
		if (resultCode == 61 && data != null) {
			setResult(61, new Intent());
			finish();
		}
		// Routing below depends on the request code. FillGuardianInfoActivity returns its values
		// with result code 21, and a screen closed without setting a result gives null data, which
		// skips this block.
		if (data != null) {
			// These keys must match the ones FillGuardianInfoActivity puts: guardianName,
			// connection, company and mobile.
			String guardianName = data.getStringExtra("guardianName");
			String connection = data.getStringExtra("connection");
			String company = data.getStringExtra("company");
			String mobile = data.getStringExtra("mobile");
			if (requestCode == 19) {
				guardian1_name = guardianName;
				guardian1_connection = connection;
				guardian1_company = company;
				guardian1_mobile = mobile;
				tv_guardianinfo1.setText(guardian1_name);
			} else if (requestCode == 17) {
				guardian2_name = guardianName;
				guardian2_connection = connection;
				guardian2_company = company;
				guardian2_mobile = mobile;
				tv_guardianinfo2.setText(guardian2_name);
			}
		}
	}
}
