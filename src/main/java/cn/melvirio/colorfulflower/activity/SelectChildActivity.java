/*
 * Lists the children returned for the user in MyApplication.mID and opens a detail screen for the
 * one tapped. initData requests the list and builds a Child from each data entry. Only after a
 * successful reply does it attach the adapter and the click listener. The index extra from the
 * starting intent decides the destination, and the tapped child's id is passed on.
 */
package cn.melvirio.colorfulflower.activity;

import an.melvirio.appoaframework.utils.MyUtils;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvirio.colorfulflower.CFBaseActivity;
import cn.melvirio.colorfulflower.R;
import cn.melvirio.colorfulflower.adapter.MyChildrenAdapter;
import cn.melvirio.colorfulflower.application.MyApplication;
import cn.melvirio.colorfulflower.bean.Child;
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

public class SelectChildActivity extends CFBaseActivity{

	private ListView lv_children;
	/**
	 * Filled only by initData's response; the adapter and click handler read it, and each reply
	 * adds to what is already there.
	 */
	private List<Child> datas = new ArrayList<Child>();
	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.activity_selctchild);
		((TextView)findViewById(R.id.tv_title)).setText("选择儿童");
	}

	@Override
	public void initViews() {
		lv_children = (ListView) findViewById(R.id.lv_children);
	}

	@Override
	public void initData() {
		// group is fixed to 1 and teacher_id and class_id are sent empty; only user_id varies.
		Map<String, String> params = NetConstant.getMap("1");
		params.put("group", "1");
		params.put("user_id", MyApplication.mID);
		params.put("teacher_id", "");
		params.put("class_id", "");
		ShowDialog("");
		MyHttpUtils.request(NetConstant.CHILDLIST_URL, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				dismissDialog();
				try {
					JSONObject json = new JSONObject(response);
					if(json.optInt("code")==200){
						JSONArray jsonArr = json.getJSONArray("data");
						// Fields missing from an entry become empty strings through optString
						// rather than failing the whole list.
						for (int i = 0; i < jsonArr.length(); i++) {
							Child child = new Child();
							JSONObject jsonObject = jsonArr.getJSONObject(i);
							child.id = jsonObject.optString("id");
							child.group_id = jsonObject.optString("group_id");
							child.name = jsonObject.optString("name");
							child.gender = jsonObject.optString("gender");
							child.school_name = jsonObject.optString("school_name");
							datas.add(child);
						}
						lv_children.setAdapter(new MyChildrenAdapter(mActivity, datas));
						lv_children.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1,
									int position, long arg3) {
								// An absent index extra counts as 0, so the archive screen is the
								// default; any other value opens the assessment result screen.
								int index = getIntent().getIntExtra("index", 0);
								if(index==0){
									startActivity(new Intent(mActivity, ArchiveInfoActiviyt.class).putExtra("id", datas.get(position).id+""));
								}else{
									startActivity(new Intent(mActivity, AssessResultActivity.class).putExtra("id", datas.get(position).id+""));
								}
							}
						});
					}else{
						// A non-200 code shows the server message and leaves the list without an
						// adapter.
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
				MyUtils.showToast(mActivity, "获取数据失败，请检查网络");
			}
		});
	}

}
