/*
 * Shows one child's score table. It reads the child id from the launching intent and posts it to
 * the table-data endpoint. On a response whose code is 200, it parses the data array into
 * DataTable rows and binds them to the list through a TableResultAdapter. initData needs initViews
 * to have run first, because it uses the id and setList uses the list view.
 */
package cn.melvirio.colorfulflower.activity;

import android.widget.ListView;
import android.widget.TextView;

import cn.melvirio.colorfulflower.CFBaseActivity;
import cn.melvirio.colorfulflower.R;
import cn.melvirio.colorfulflower.adapter.TableResultAdapter;
import cn.melvirio.colorfulflower.bean.DataTable;
import cn.melvirio.colorfulflower.constant.NetConstant;
import cn.melvirio.colorfulflower.protocol.MyProtocol;
import cn.melvirio.colorfulflower.utils.MyHttpUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CountTableActivity extends CFBaseActivity{
	
	private String id;
	private String[] catetexts = new String[]{"健康","语言","社会","科学","艺术"};
	private ListView lv_resultlist;
	private List<DataTable> tableList;

	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.activity_assessresult_counttable);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("学前儿童教育发展评量计分表");
	}

	@Override
	public void initViews() {
		// getStringExtra returns null when the caller put no "id" extra, so the request is then
		// built from a null id.
		id = getIntent().getStringExtra("id");
		lv_resultlist = (ListView) findViewById(R.id.lv_resultlist);
	}

	@Override
	public void initData() {
		Map<String, String> params = NetConstant.getMap(id);
		params.put("children_id", id);
		// Both the success and the error callback close this dialog, so a failed request does not
		// leave it on screen.
		ShowDialog("");
		MyHttpUtils.request(NetConstant.GETTABLEDATALIST_URL,
				params,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						dismissDialog();
						try {
							JSONObject json = new JSONObject(response);
							// Any other code, a missing data array or a body that is not JSON
							// leaves the list empty, and the user sees no message.
							if (json.optInt("code") == 200) {
								tableList = MyProtocol.parseDataTable(json.getJSONArray("data"));
								setList();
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

	protected void setList() {
		
		lv_resultlist.setAdapter(new TableResultAdapter(mActivity, tableList));
	}
}
