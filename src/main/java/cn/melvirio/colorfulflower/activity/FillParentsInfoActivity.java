/*
 * Edits or shows the details of one contact person, carried in as a serialized Connection under
 * the "data" extra and handed back to the caller when saved. The "justwatch" extra makes the
 * screen read-only: it fills the fields from the Connection and hides the save button and pickers.
 * Otherwise the user types the details, picks an education degree from a list fetched once into a
 * static list shared by all instances, and marks drinking yes or no. Saving checks the inputs,
 * writes them into the Connection and returns it with result code 31 and the caller's "index"
 * extra.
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
import cn.melvirio.colorfulflower.bean.Answer;
import cn.melvirio.colorfulflower.bean.Connection;
import cn.melvirio.colorfulflower.constant.NetConstant;
import cn.melvirio.colorfulflower.dialog.SelectGradeDialog;
import cn.melvirio.colorfulflower.utils.MyHttpUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FillParentsInfoActivity extends CFBaseActivity implements View.OnClickListener {

	/**
	 * Received from the caller's Intent; commit() writes the edited values into this same object
	 * before returning it.
	 */
	private Connection connetInfo;
	private EditText et_infoname,et_infoage,et_infojob,et_infofavorate,et_health,et_mobile,et_infoem;
	private TextView tv_infograde;
	private ImageView iv_had,iv_none;
	private TextView tv_had,tv_none;
	/**
	 * wine starts false, so saving without tapping either option stores is_drink as "2". isNormal
	 * makes job, degree, interest and health optional and hides ll_disable.
	 */
	private boolean justwatch,wine,isNormal;

	/**
	 * Static, so the degree list fetched by one instance is reused by later ones; getGradeList
	 * only appends to it.
	 */
	private static List<Answer> gradeList = new ArrayList<Answer>();

	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.activity_fillparentinfo);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		// Expects a Connection under "data"; its title goes straight to the header.
		connetInfo = (Connection) getIntent().getSerializableExtra("data");
		tv_title.setText(connetInfo.title);
		// In read-only mode the save button stays hidden, so onClick never reaches the
		// tv_righttext branch.
		justwatch = getIntent().getBooleanExtra("justwatch", false);
		if (!justwatch) {
			TextView tv_righttext = (TextView) findViewById(R.id.tv_righttext);
			tv_righttext.setText("保存");
			tv_righttext.setOnClickListener(this);
			tv_righttext.setVisibility(View.VISIBLE);
		}
		isNormal = getIntent().getBooleanExtra("normal", false);
		if (isNormal) {
			findViewById(R.id.ll_disable).setVisibility(View.GONE);
		}else{
			findViewById(R.id.ll_disable).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void initViews() {
		iv_had = (ImageView) findViewById(R.id.iv_had);
		tv_had = (TextView) findViewById(R.id.tv_had);
		iv_none = (ImageView) findViewById(R.id.iv_none);
		tv_none = (TextView) findViewById(R.id.tv_none);
		iv_had.setOnClickListener(this);
		tv_had.setOnClickListener(this);
		iv_none.setOnClickListener(this);
		tv_none.setOnClickListener(this);
		
		tv_infograde = (TextView) findViewById(R.id.tv_infograde);
		findViewById(R.id.ll_grade).setOnClickListener(this);
		
		et_infoname = (EditText) findViewById(R.id.et_infoname);
		et_infoage = (EditText) findViewById(R.id.et_infoage);
		et_infojob = (EditText) findViewById(R.id.et_infojob);
		et_infofavorate = (EditText) findViewById(R.id.et_infofavorate);
		et_health = (EditText) findViewById(R.id.et_health);
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_infoem = (EditText) findViewById(R.id.et_infoem);
	}

	@Override
	public void initData() {
		// The degree list is needed only for editing, and it is fetched only when nothing is
		// cached yet.
		if (!justwatch) {
			if (gradeList == null || gradeList.size() == 0) {
				getGradeList();
			}
		}else{
			// Removing the row's listener stops the degree picker from opening in read-only mode.
			findViewById(R.id.ll_grade).setOnClickListener(null);
			setTextAndJustWatch(et_infoname, connetInfo.name);
			setTextAndJustWatch(et_infoage, connetInfo.age);
			setTextAndJustWatch(et_infojob, connetInfo.job);
			setTextAndJustWatch(tv_infograde, connetInfo.education_degree);
			setTextAndJustWatch(et_infofavorate, connetInfo.interest);
			setTextAndJustWatch(et_health, connetInfo.health);
			setTextAndJustWatch(et_mobile, connetInfo.phone);
			setTextAndJustWatch(et_infoem, connetInfo.email);
			
			findViewById(R.id.iv_more).setVisibility(View.GONE);
			iv_had.setVisibility(View.GONE);
			iv_none.setVisibility(View.GONE);
			// Only the chosen drinking answer stays visible: "1" keeps "had"; any other value
			// keeps "none".
			if (connetInfo.is_drink.equals("1")) {
				tv_none.setVisibility(View.GONE);
			}else{
				tv_had.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Fetches the education degrees and appends each one as an Answer (name as title, id as id) to
	 * gradeList. A failed request or a non-200 code leaves the list as it was, and the next tap on
	 * the degree row tries again.
	 */
	private void getGradeList() {
		Map<String, String> params = NetConstant.getMap("A28_GetEducationDegree");
		ShowDialog("");
		MyHttpUtils.request(NetConstant.GETGRADELIST_URL, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				dismissDialog();
				try {
					JSONObject json = new JSONObject(response);
					// Entries are read only when the server's code is 200; any other code adds
					// nothing.
					if (json.optInt("code") == 200) {
						JSONArray jsonArray = json.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							Answer ans = new Answer();
							ans.title = jsonObject.optString("name");
							ans.id = jsonObject.optString("id");
							gradeList.add(ans);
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
		case R.id.ll_grade:
			// With no degrees loaded yet, the tap shows a toast and starts a new fetch instead of
			// opening the dialog.
			if (gradeList == null || gradeList.size() == 0) {
				MyUtils.showToast(mActivity, "暂无法获取等级列表，请稍后再试");
				getGradeList();
				return;
			}
			SelectGradeDialog dialog = new SelectGradeDialog(mActivity, new SelectGradeDialog.EdGradeSelectListener() {
				
				@Override
				public void onSelect(int position) {
					// position indexes gradeList, the same list passed to the dialog, so the
					// chosen row matches the entry.
					Answer answer = gradeList.get(position);
					tv_infograde.setText(answer.title); 
					// The degree id rides on the view's tag, so the save path can send the id
					// while the text shows the name.
					tv_infograde.setTag(answer.id);
				}
			}, gradeList);
			dialog.showDialog();
			break;
		case R.id.iv_had:
		case R.id.tv_had:
			// Both the icon and the label of an option set the flag; the two icons are then
			// redrawn so exactly one shows as selected.
			wine = true;
			iv_had.setImageResource(wine?R.drawable.is_select:R.drawable.no_select);
			iv_none.setImageResource(wine?R.drawable.no_select:R.drawable.is_select);
			break;
		case R.id.iv_none:
		case R.id.tv_none:
			wine = false;
			iv_had.setImageResource(wine?R.drawable.is_select:R.drawable.no_select);
			iv_none.setImageResource(wine?R.drawable.no_select:R.drawable.is_select);

			break;
		case R.id.tv_righttext:
			String name = et_infoname.getText().toString().trim();	
			String age = et_infoage.getText().toString().trim();
			String job = et_infojob.getText().toString().trim();
			String grade = tv_infograde.getText().toString().trim();
			String favo = et_infofavorate.getText().toString().trim();
			String health = et_health.getText().toString().trim();
			String mobile = et_mobile.getText().toString().trim();
			String emal = et_infoem.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				MyUtils.showToast(mActivity, "请输入姓名");
				return;
			}
			if (TextUtils.isEmpty(age)) {
				MyUtils.showToast(mActivity, "请输入年龄");
				return;
			}
			// Name, age, mobile and email are always required; these four fields are checked only
			// when isNormal is false.
			if (TextUtils.isEmpty(job)&&!isNormal) {
				MyUtils.showToast(mActivity, "请输入职业");
				return;
			}
			if (TextUtils.isEmpty(grade)&&!isNormal) {
				MyUtils.showToast(mActivity, "请选择教育程度");
				return;
			}
			if (TextUtils.isEmpty(favo)&&!isNormal) {
				MyUtils.showToast(mActivity, "请输入兴趣爱好");
				return;
			}
			if (TextUtils.isEmpty(health)&&!isNormal) {
				MyUtils.showToast(mActivity, "请输入身体状况");
				return;
			}
			if (TextUtils.isEmpty(mobile)) {
				MyUtils.showToast(mActivity, "请输入手机号");
				return;
			}
			if (TextUtils.isEmpty(emal)) {
				MyUtils.showToast(mActivity, "请输入邮箱");
				return;
			}
			// The degree id comes from the tag, which only the picker sets, so it is null when no
			// degree was chosen. Drinking is encoded as "1" for yes and "2" for no.
			commit(name, age, job, (String)tv_infograde.getTag(), favo, wine?"1":"2", health, mobile, emal);
			break;
		}
	}
	/**
	 * Copies the values into connetInfo, keeping both degree_id and the shown degree name, then
	 * closes the screen.
	 */
	private void commit(String name, String age, String job, String gradeid,
			String favo, String wine, String health, String mobile, String emal) {
		connetInfo.name = name;
		connetInfo.age = age;
		connetInfo.job = job;
		connetInfo.degree_id = gradeid;
		connetInfo.education_degree = tv_infograde.getText().toString().trim();
		connetInfo.interest = favo;
		connetInfo.is_drink = wine;
		connetInfo.health = health;
		connetInfo.phone = mobile;
		connetInfo.email = emal;
		// The caller's index is sent back unchanged (0 if none was given), so the caller can tell
		// which entry this result is for.
		int index = getIntent().getIntExtra("index", 0);
		setResult(31, new Intent().putExtra("data", connetInfo).putExtra("index", index));
		finish();
	}
}
