/*
 * Lets a user fill in or view the comprehensive analysis report for one child and term. It uses
 * the same layout, FeedData rows and FeedBackAdapter as the parent feedback screen, but passes
 * adapter mode 2 and calls different endpoints. The isFIll intent extra picks the mode in
 * initViews. Fill mode starts with one blank row, a footer appends rows, and the commit button
 * validates, serialises and posts them, closing the screen on code 200. View mode fetches the rows
 * in initData and builds the adapter from them.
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

// 评估结果 综合分析报告书
public class AssessResultTotalReportActivity extends CFBaseActivity implements
		View.OnClickListener {

	private ListView lv_resultlist;
	private FeedBackAdapter feedBackAdapter;
	/**
	 * FeedData's four fields take on new meanings here, as the toasts in isFill name them: project
	 * holds the domain, number the current-state analysis, content the sub-category and score the
	 * suggested strategy.
	 */
	private List<FeedData> datas = new ArrayList<FeedData>();
	private String childid;
	private int index;
	private boolean isFIll;
	private TextView tv_commit;

	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.activity_assessresult_parentfeedback);
		((TextView) findViewById(R.id.tv_title)).setText("评估结果综合分析报告书");

	}

	@Override
	public void initViews() {
		Intent intent = getIntent();
		tv_commit = (TextView) findViewById(R.id.tv_commit);
		lv_resultlist = (ListView) findViewById(R.id.lv_resultlist);
		index = intent.getIntExtra("index", 0);
		// Turns the 0-based extra into the server's 1-based term; index 2 is sent as term "3".
		index++;
		isFIll = intent.getBooleanExtra("isFIll", false);
		childid = intent.getStringExtra("childid");
		if (isFIll) {//填写报告书
			View footview = View.inflate(mActivity,
					R.layout.listviewfoot_addnewproject, null);
			footview.setOnClickListener(new FootOnClickListener());
			datas.add(new FeedData());
			// Passes 2 where the feedback screen passes 1, and the view branch below uses the same
			// value.
			feedBackAdapter = new FeedBackAdapter(mActivity, datas, isFIll, 2);
			lv_resultlist.setAdapter(feedBackAdapter);
			tv_commit.setVisibility(View.VISIBLE);
			tv_commit.setOnClickListener(this);
			lv_resultlist.addFooterView(footview);
		} else {//观看报告书
			tv_commit.setVisibility(View.GONE);
		}
	}

	@Override
	public void initData() {
		// Only view mode fetches; fill mode starts from the blank row added in initViews.
		if (!isFIll) {//观看报告书
			Map<String,String> params = NetConstant.getMap(childid);
			params.put("children_id", childid);
			params.put("term", index+"");
			ShowDialog("");
			MyHttpUtils.request(NetConstant.WATCHTEACHERARCHIEVE_URL, params,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							dismissDialog();
							try {
								JSONObject json = new JSONObject(response);
								if (json.optInt("code")==200) {
									// Each entry is a four-string array mapped to project, number,
									// content and score in that order; a missing slot becomes ""
									// through optString.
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
									// The adapter exists only once rows arrive, so a non-200 code
									// leaves the list empty and shows the server message instead.
									feedBackAdapter = new FeedBackAdapter(mActivity, datas, isFIll, 2);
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
		// Posting happens only after every row passes isFill, which has already shown a toast for
		// the first empty field.
		if (isFill()) {
			Map<String,String> params = NetConstant.getMap(MyApplication.mID);
			params.put("user_id", MyApplication.mID);
			params.put("children_id", childid);
			params.put("term", index+"");
			params.put("data", getData());
			ShowDialog("");
			MyHttpUtils.request(NetConstant.COMMITTEACHERARCHIEVE_URL, params,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							dismissDialog();
							try {
								JSONObject json = new JSONObject(response);
								MyUtils.showToast(mActivity, json.optString("message"));
								// The message is shown whatever the code; only 200 closes the
								// screen, so a rejected report stays editable.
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
							// On a network error only the dialog is dismissed, and the rows remain
							// for another attempt.
							dismissDialog();
						}
					});
		}
	}
	
	private String getData() {//获得数据
		// Serialises the rows in the same four-slot order that view mode parses, giving JSON such
		// as [["domain","analysis","sub","strategy"]].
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
		// Stops at the first empty field of the first incomplete row and returns false. Unlike the
		// feedback screen, the toast names only the field, not the row number. An empty list
		// returns true.
		boolean b = false;
		for (int i = 0; i < datas.size(); i++) {
			FeedData feedData = datas.get(i);
			if (TextUtils.isEmpty(feedData.project)) {
				MyUtils.showToast(mActivity, "请先填写领域");
				return b;
			}
			if (TextUtils.isEmpty(feedData.number)) {
				MyUtils.showToast(mActivity, "请先填写现状分析");
				return b;
			}
			if (TextUtils.isEmpty(feedData.content)) {
				MyUtils.showToast(mActivity, "请先填写具体子分类");
				return b;
			}
			if (TextUtils.isEmpty(feedData.score)) {
				MyUtils.showToast(mActivity, "请填写建议策略");
				return b;
			}
		}
		b = true;
		return b;
	}
	
	

	class FootOnClickListener implements View.OnClickListener {// 脚视图点击事件

		@Override
		public void onClick(View v) {
			// Appends a blank row only when all existing rows are complete, then pushes the same
			// list back into the adapter and refreshes it.
			if (isFill()) {
				datas.add(new FeedData());
				feedBackAdapter.setData(datas);
				feedBackAdapter.notifyDataSetChanged();
			}
			
		}
	}

}
