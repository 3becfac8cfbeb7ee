/*
 * Lets a parent either fill in or view the feedback table for one child and term; the isFIll
 * intent extra picks the mode. In fill mode the list starts with one blank FeedData row and a
 * footer adds more rows. The commit button then validates every row with isFill, serialises the
 * rows with getData and posts them, and the screen closes when the server answers code 200. In
 * view mode initData fetches the rows, parses them into FeedData and shows them through the same
 * adapter. The extras read in initViews must be in place before initData and onClick use them.
 */
package cn.melvirio.colorfulflower.activity;

import an.melvirio.appoaframework.utils.MyUtils;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvirio.colorfulflower.CFBaseActivity;
import cn.melvirio.colorfulflower.R;
import cn.melvirio.colorfulflower.adapter.FeedBackAdapter;
import cn.melvirio.colorfulflower.application.MyApplication;
import cn.melvirio.colorfulflower.bean.FeedData;
import cn.melvirio.colorfulflower.constant.NetConstant;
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

// 评估结果 家长反馈表
public class AssessResultParantFeedBack extends CFBaseActivity implements
		View.OnClickListener {

	private ListView lv_resultlist;
	private FeedBackAdapter feedBackAdapter;
	/**
	 * The same list is handed to FeedBackAdapter and later read by isFill and getData.
	 */
	private List<FeedData> datas = new ArrayList<FeedData>();
	private String childid;
	/**
	 * Holds the 1-based term number sent to the server.
	 */
	private int index;
	private boolean isFIll;
	private TextView tv_commit;

	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.activity_assessresult_parentfeedback);
		((TextView) findViewById(R.id.tv_title)).setText("评估结果家长反馈表");

	}

	@Override
	public void initViews() {
		Intent intent = getIntent();
		tv_commit = (TextView) findViewById(R.id.tv_commit);
		lv_resultlist = (ListView) findViewById(R.id.lv_resultlist);
		index = intent.getIntExtra("index", 0);
		// The extra is a 0-based index while the server's term is 1-based, so index 0 is sent as
		// term "1".
		index++;
		isFIll = intent.getBooleanExtra("isFIll", false);
		childid = intent.getStringExtra("childid");
		if (isFIll) {//填写反馈表
			View footview = View.inflate(mActivity,
					R.layout.listviewfoot_addnewproject, null);
			footview.setOnClickListener(new FootOnClickListener());
			// Fill mode starts with one empty row, so commit always has at least one row to
			// validate.
			datas.add(new FeedData());
			feedBackAdapter = new FeedBackAdapter(mActivity, datas, isFIll, 1);
			lv_resultlist.setAdapter(feedBackAdapter);
			tv_commit.setVisibility(View.VISIBLE);
			tv_commit.setOnClickListener(this);
			lv_resultlist.addFooterView(footview);
		} else {//观看反馈表
			tv_commit.setVisibility(View.GONE);
		}
	}

	@Override
	public void initData() {
		// Only view mode loads data; fill mode works from the blank row set up in initViews.
		if (!isFIll) {//观看反馈表
			Map<String,String> params = NetConstant.getMap(childid);
			params.put("children_id", childid);
			params.put("term", index+"");
			ShowDialog("");
			MyHttpUtils.request(NetConstant.WATCHPARENTSFEEDBACK_URL, params,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							dismissDialog();
							try {
								JSONObject json = new JSONObject(response);
								if (json.optInt("code")==200) {
									// Each entry of data is an array of four strings in the order
									// project, number, content, score, and optString gives "" for
									// a missing slot. For example, [["a","1","b","3"]] becomes one
									// row.
									JSONArray jsonArray = json.getJSONArray("data");
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONArray dataarray = jsonArray.getJSONArray(i);
										FeedData feedData = new FeedData();
										feedData.project = dataarray.optString(0);
										feedData.number = dataarray.optString(1);
										feedData.content = dataarray.optString(2);
										feedData.score = dataarray.optString(3);
										datas.add(feedData);
									}
									// The adapter is created only after rows arrive. The list
									// stays empty until then, and also when the code is not 200.
									feedBackAdapter = new FeedBackAdapter(mActivity, datas, isFIll, 1);
									lv_resultlist.setAdapter(feedBackAdapter);
								}else {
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
							MyUtils.showToast(mActivity, "获取反馈失败，请检查网络");
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		// Nothing is sent until every row has all four fields; isFill has already shown a toast
		// for the first gap it found.
		if (isFill()) {
			Map<String,String> params = NetConstant.getMap(MyApplication.mID);
			params.put("user_id", MyApplication.mID);
			params.put("children_id", childid);
			params.put("term", index+"");
			params.put("data", getData());
			ShowDialog("");
			MyHttpUtils.request(NetConstant.COMMITPARENTSFEEDBACK_URL, params,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							dismissDialog();
							try {
								JSONObject json = new JSONObject(response);
								MyUtils.showToast(mActivity, json.optString("message"));
								// The server message is shown either way, and only code 200 closes
								// the screen.
								if (json.optInt("code")==200) {
									finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// A network failure only dismisses the dialog and leaves the rows in
							// place, so the user can commit again.
							dismissDialog();
						}
					});
		}
	}
	
	private String getData() {//获得数据
		// Rebuilds each row as a four-element array in the same order that view mode parses. The
		// JSON therefore has the form [["project","number","content","score"], ...].
		List<String[]> fillDatas = new ArrayList<String[]>();
		for (int i = 0; i < datas.size(); i++) {
			String[] itenContents = new String[4];
			FeedData feedData = datas.get(i);
			itenContents[0] = feedData.project;
			itenContents[1] = feedData.number;
			itenContents[2] = feedData.content;
			itenContents[3] = feedData.score;
			fillDatas.add(itenContents);
		}
		return JSON.toJSONString(fillDatas);
	}
	
	private boolean isFill() {//是否填写完整
		// Checks rows in order and stops at the first empty field, naming the 1-based row in the
		// toast. With three rows where row two lacks a score, the toast names 领域2 and false is
		// returned. An empty list passes.
		boolean b = false;
		for (int i = 0; i < datas.size(); i++) {
			FeedData feedData = datas.get(i);
			if (TextUtils.isEmpty(feedData.project)) {
				MyUtils.showToast(mActivity, "请先填写领域"+(i+1)+"名称");
				return b;
			}
			if (TextUtils.isEmpty(feedData.number)) {
				MyUtils.showToast(mActivity, "请先填写领域"+(i+1)+"目标代号");
				return b;
			}
			if (TextUtils.isEmpty(feedData.content)) {
				MyUtils.showToast(mActivity, "请先填写领域"+(i+1)+"目标内容");
				return b;
			}
			if (TextUtils.isEmpty(feedData.score)) {
				MyUtils.showToast(mActivity, "请先填写领域"+(i+1)+"评估分数");
				return b;
			}
		}
		b = true;
		return b;
	}
	
	

	class FootOnClickListener implements View.OnClickListener {// 脚视图点击事件

		@Override
		public void onClick(View v) {
			// A row is added only when every existing row is complete, so the footer can't stack
			// several blank rows.
			if (isFill()) {
				datas.add(new FeedData());
				feedBackAdapter.setData(datas);
				feedBackAdapter.notifyDataSetChanged();
			}
			
		}
	}

}
