/*
 * Shows the archive menu for one child and opens a read-only detail screen for whichever row is
 * tapped. The child id from the intent is sent to the child-menu endpoint. The first entry of the
 * reply fills two or three rows with titles and descriptions and stores each row's record id. The
 * response listener writes `group` and `id0`–`id2`, and `onClick` reads them, so taps only
 * navigate once a successful reply has arrived. The layout must be set in `onCreateThisActivity`
 * before `initViews` looks up the views.
 */
package cn.melvirio.colorfulflower.activity;

import an.melvirio.appoaframework.utils.MyUtils;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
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

public class ArchiveInfoActiviyt extends CFBaseActivity implements View.OnClickListener {
	/**
	 * Relation id from the "id" extra, sent as "rela_id"; it is null when the extra is missing.
	 */
	private String childid;
	private TextView tv_title_0, tv_info_0;
	private TextView tv_title_1, tv_info_1;
	private TextView tv_title_2, tv_info_2;
	/**
	 * Kept as a field because its visibility is changed later, from the response listener.
	 */
	private LinearLayout ll_menu0;

	/**
	 * The "group" string of the first data entry. It stays null until a code-200 reply parses, so
	 * an empty value means there is nothing to open.
	 */
	private String group;
	/**
	 * Record ids of the three rows, passed on as "watchid" to the screen each row opens.
	 */
	private String id0,id1,id2;

	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.activity_anythingabout);
		childid = getIntent().getStringExtra("id");
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("档案资料");
	}

	@Override
	public void initViews() {
		ll_menu0 = (LinearLayout) findViewById(R.id.ll_menu0);
		ll_menu0.setOnClickListener(this);
		findViewById(R.id.ll_menu1).setOnClickListener(this);
		findViewById(R.id.ll_menu2).setOnClickListener(this);
		tv_title_0 = (TextView) findViewById(R.id.tv_title_0);
		tv_info_0 = (TextView) findViewById(R.id.tv_info_0);
		tv_title_1 = (TextView) findViewById(R.id.tv_title_1);
		tv_info_1 = (TextView) findViewById(R.id.tv_info_1);
		tv_title_2 = (TextView) findViewById(R.id.tv_title_2);
		tv_info_2 = (TextView) findViewById(R.id.tv_info_2);
	}

	@Override
	public void initData() {
		Map<String, String> map = NetConstant.getMap(MyApplication.mID);
		map.put("user_id", MyApplication.mID);
		map.put("rela_id", childid);
		// Shown before the request; both the success and the error listener dismiss it.
		ShowDialog("");
		MyHttpUtils.log("");
		MyHttpUtils.request(NetConstant.CHILDMENU_URL, map,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						dismissDialog();
						MyHttpUtils.log(response);
						try {
							JSONObject json = new JSONObject(response);
							int code = json.optInt("code");
							// Any other code leaves the rows unfilled and `group` null, so every
							// tap then shows the "no information" toast.
							if (code == 200) {
								JSONArray arr = json.getJSONArray("data");
								JSONObject object = arr.getJSONObject(0);
								group = object.getString("group");
								JSONArray authen = object.getJSONArray("authen");
								JSONObject object1 = null, object2 = null;
								// Group "2" uses three authen entries, for example [A,B,C] gives
								// row0=A, row1=B, row2=C. Any other group uses two, for example
								// [A,B] gives row1=A, row2=B, and row 0 is never filled.
								if (group.equals("2")) {
									object1 = authen.getJSONObject(1);
									object2 = authen.getJSONObject(2);
									JSONObject fathterObj = authen.getJSONObject(0);
									// Row 0 is made visible only on this path.
									ll_menu0.setVisibility(View.VISIBLE);
									tv_title_0.setText(fathterObj.optString("title"));
									tv_info_0.setText(fathterObj.optString("description"));
									id0 = fathterObj.optString("id");
								}else{
									object1 = authen.getJSONObject(0);
									object2 = authen.getJSONObject(1);
								}
								tv_title_1.setText(object1.optString("title"));
								tv_info_1.setText(object1.optString("description"));
								tv_title_2.setText(object2.optString("title"));
								tv_info_2.setText(object2.optString("description"));
								id1 = object1.optString("id");
								id2 = object2.optString("id");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						// A network error only closes the dialog; no message is shown and `group`
						// stays null.
						dismissDialog();
					}
				});
	}

	@Override
	public void onClick(View v) {
		if (TextUtils.isEmpty(group)) {
			MyUtils.showToast(mActivity, "暂无信息");
		} else {
			switch (v.getId()) {
			case R.id.ll_menu0:
				// Row 0 passes `id0` but no "type" extra, unlike the other two rows.
				startActivity(new Intent(mActivity,FillAskTableActivity1.class).putExtra("justwatch", true).putExtra("watchid", id0));
				break;
			case R.id.ll_menu1:
				// Group "1" opens the common base-info screen and every other group opens
				// `ChildBaseInfoActivity1`. Both receive the group as "type".
				if (group.equals("1")) {
					startActivity(new Intent(mActivity, ChildBaseInfoCommonActivity.class).putExtra("justwatch", true).putExtra("watchid", id1).putExtra("type", group));
				} else {
					startActivity(new Intent(mActivity,
							ChildBaseInfoActivity1.class).putExtra("justwatch",
							true).putExtra("watchid", id1).putExtra("type", group));
				}
				break;
			case R.id.ll_menu2:
				startActivity(new Intent(mActivity,
						UpLoadChildPictureActivity.class).putExtra("justwatch",
						true).putExtra("watchid", id2).putExtra("type", group));
				break;
			}
		}
	}
}
