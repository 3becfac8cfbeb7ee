/*
 * Shows the messages for the user whose id is held in MyApplication.mID, in a pull-to-refresh list
 * that pages through the server's results. initViews builds the list, its adapter and the shared
 * datas list, and sends both pull directions to initData. initData posts a page request and
 * appends the parsed items to datas before handing it back to the adapter. The refresh listener
 * touches datas and adapter, so initViews has to run before any pull can fire.
 */
package cn.melvirio.colorfulflower.activity;

import android.graphics.Color;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvirio.colorfulflower.CFBaseActivity;
import cn.melvirio.colorfulflower.R;
import cn.melvirio.colorfulflower.adapter.MsgListAdapter;
import cn.melvirio.colorfulflower.application.MyApplication;
import cn.melvirio.colorfulflower.bean.MsgItem;
import cn.melvirio.colorfulflower.constant.NetConstant;
import cn.melvirio.colorfulflower.utils.MyHttpUtils;
import cn.melvirio.colorfulflower.weidgt.WRefreshListView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgListActivity extends CFBaseActivity{

	private WRefreshListView rlv_content;
	private MsgListAdapter adapter;
	/**
	 * Page to request next: it starts at 1, a pull from the top resets it to 1, and each pull from
	 * the bottom raises it by one.
	 */
	private int pageIndex = 1;
	private List<MsgItem> datas;
	
	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.activity_refreshlist);		
		((TextView)findViewById(R.id.tv_title)).setText("消息");
	}

	@Override
	public void initViews() {
		rlv_content = (WRefreshListView) findViewById(R.id.rlv_content);
		rlv_content.setMode(PullToRefreshBase.Mode.BOTH);
		rlv_content.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull from the top starts over with page 1 and an emptied list, so the new page
				// is not appended after stale items. A pull from the bottom asks for the next
				// page, e.g. page 3 after two such pulls from a fresh start.
				if (rlv_content.isHeaderShown()) {
                    pageIndex = 1;
                    datas.clear();
                    adapter.setData(datas);
                } else {
                	pageIndex++;
                }
				initData();
			}
		});
		rlv_content.setBackgroundColor(Color.parseColor("#e9e0e1"));
		pageIndex = 1;
		datas = new ArrayList<MsgItem>();
		adapter = new MsgListAdapter(mActivity, datas);
		rlv_content.setAdapter(adapter);
	}

	@Override
	public void initData() {
		ShowDialog("");
		Map<String, String> params = NetConstant.getMap(MyApplication.mID);
		params.put("user_id", MyApplication.mID);
		params.put("page_index", pageIndex+"");
		params.put("page_size", "50");
        MyHttpUtils.request(NetConstant.USERMESSAGELIST_URL, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				dismissDialog();
				// Ends the pull indicator whether or not the reply is usable. The error listener
				// does the same, so the list does not stay stuck refreshing.
				rlv_content.onRefreshComplete();
				Log.i("消息列表", response);
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(response);
					int code = jsonObj.optInt("code");
					// Only code 200 adds items; any other code leaves the list unchanged, and text
					// that is not JSON lands in the catch.
					if(code==200){
						datas.addAll(JSON.parseArray(jsonObj.getJSONArray("data").toString(), MsgItem.class));
						adapter.setData(datas);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		},new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissDialog();
				rlv_content.onRefreshComplete();
			}
		});
	}
	
}
