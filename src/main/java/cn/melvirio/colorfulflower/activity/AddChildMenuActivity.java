/*
 * Shows a menu of profile forms whose titles and review states come from the server, and opens a
 * form only while the server still allows filling it. The type extra picks the set: 0 shows two
 * entries from pt_authen, and any other value shows three from tx_authen. checkSatus fetches again
 * on every onResume, so returning from a form refreshes the titles and states that onClick reads.
 */
package cn.melvirio.colorfulflower.activity;

import an.melvirio.appoaframework.utils.MyUtils;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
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

public class AddChildMenuActivity extends CFBaseActivity implements View.OnClickListener {
	private int type;
	private TextView tv_title_0,tv_info_0,tv_title_1,tv_info_1,tv_title_2,tv_info_2;
	/**
	 * Status of each menu entry as sent by the server. They start at 0 so entries can be opened
	 * before the first response, and they keep their old values if a refresh fails.
	 */
	private String status0 = "0",status1 = "0",status2 = "0";
	private String status;
	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.activity_anythingabout);
		((TextView)findViewById(R.id.tv_title)).setText("填写资料");
	}

	@Override
	public void initViews() {
		// A missing extra defaults to 0, which hides the first entry and never registers its
		// click.
		type = getIntent().getIntExtra("type", 0);
		if (type==0) {
			findViewById(R.id.ll_menu0).setVisibility(View.GONE);
		}else {
			findViewById(R.id.ll_menu0).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_menu0).setOnClickListener(this);
		}
		tv_title_0 = (TextView) findViewById(R.id.tv_title_0);
		tv_info_0 = (TextView) findViewById(R.id.tv_info_0);
		tv_title_1 = (TextView) findViewById(R.id.tv_title_1);
		tv_info_1 = (TextView) findViewById(R.id.tv_info_1);
		tv_title_2 = (TextView) findViewById(R.id.tv_title_2);
		tv_info_2 = (TextView) findViewById(R.id.tv_info_2);
		findViewById(R.id.ll_menu1).setOnClickListener(this);
		findViewById(R.id.ll_menu2).setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		checkSatus();
	}
	private void checkSatus(){
		Map<String, String> params = NetConstant.getMap(MyApplication.mID);
		params.put("user_id", MyApplication.mID);
		ShowDialog("");
		MyHttpUtils.request(NetConstant.CURRENTCHILDSTATUS_URL, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				dismissDialog();
				try {
					JSONObject json = new JSONObject(response);
					if(json.optInt("code")==200){
						JSONArray array = json.getJSONArray("data");
						JSONObject dataJson = array.getJSONObject(0);
						status = dataJson.optString("status");
						// Type 0 reads two entries into menus 1 and 2 and leaves status0 alone;
						// other types read three entries into menus 0 to 2. Fewer entries throw
						// JSONException, which is only printed, so fields set before the throw
						// keep their new values.
						if(type==0){
							JSONArray array0 = dataJson.getJSONArray("pt_authen");
							JSONObject pt_0 = array0.getJSONObject(0);
							JSONObject pt_1 = array0.getJSONObject(1);
							tv_title_1.setText(pt_0.optString("title"));
							tv_info_1.setText(pt_0.optString("description"));
							status1 = pt_0.optString("status");
							tv_title_2.setText(pt_1.optString("title"));
							tv_info_2.setText(pt_1.optString("description"));
							status2 = pt_1.optString("status");
						}else {
							JSONArray array1 = dataJson.getJSONArray("tx_authen");
							JSONObject tx_0 = array1.getJSONObject(0);
							JSONObject tx_1 = array1.getJSONObject(1);
							JSONObject tx_2 = array1.getJSONObject(2);
							tv_title_0.setText(tx_0.optString("title"));
							tv_info_0.setText(tx_0.optString("description"));
							tv_title_1.setText(tx_1.optString("title"));
							tv_info_1.setText(tx_1.optString("description"));
							tv_title_2.setText(tx_2.optString("title"));
							tv_info_2.setText(tx_2.optString("description"));
							status0 = tx_0.optString("status");
							status1 = tx_1.optString("status");
							status2 = tx_2.optString("status");
						}
						if(!status.equals("0") && !status.equals("1")){
							status.equals("3");
						}
					}else{
						// A non-200 code shows the server's message and keeps the previous
						// statuses.
						MyUtils.showToast(mActivity, json.optString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				dismissDialog();
				MyUtils.showToast(mActivity, "服务器连接失败，请检查网络", Gravity.CENTER);
			}
		});
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_menu0:
			// Status 0 or 1 opens the form, 2 shows the under-review toast, and any other value
			// shows the already-completed toast; the same rule holds for all three entries.
			if(status0.equals("0") || status0.equals("1")){
				startActivity(new Intent(mActivity, FillAskTableActivity1.class));
			}else if(status0.equals("2")){
				MyUtils.showToast(mActivity, "正在审核中，无需重填，请耐心等待");
			} else{
				MyUtils.showToast(mActivity, "已完成该信息填写，无需重填");
			}
			break;
		case R.id.ll_menu1:
			if(status1.equals("0") || status1.equals("1")){
				// Type 0 opens ChildBaseInfoCommonActivity with type 1. Any other type opens
				// ChildBaseInfoActivity1, where the inner check always yields 2; for example, type
				// 3 sends 2.
				startActivity(type==0?new Intent(mActivity, ChildBaseInfoCommonActivity.class).putExtra("type", type==0?"1":"2"):new Intent(mActivity, ChildBaseInfoActivity1.class).putExtra("type", type==0?"1":"2"));
			}else if(status1.equals("2")){
				MyUtils.showToast(mActivity, "正在审核中，无需重填，请耐心等待");
			} else{
				MyUtils.showToast(mActivity, "已完成该信息填写，无需重填");
			}
			break;
		case R.id.ll_menu2:
			if(status2.equals("0") || status2.equals("1")){
				// The upload screen gets 1 for type 0 and 2 otherwise, the same mapping as menu 1.
				startActivity(new Intent(mActivity, UpLoadChildPictureActivity.class).putExtra("type", type==0?"1":"2"));
			}else if(status2.equals("2")){
				MyUtils.showToast(mActivity, "正在审核中，无需重填，请耐心等待");
			} else{
				MyUtils.showToast(mActivity, "已完成该信息填写，无需重填");
			}
			break;
		}
	}
}
