/*
 * Shows the classes belonging to a teacher and opens the child list for the tapped class.
 * initViews reads the teacher id from the launching intent and initData posts it to the class-list
 * endpoint, so initData depends on initViews having run first. A successful reply refills clsList,
 * which backs both the adapter and the click handler, so a tapped position maps straight to the
 * class whose id is forwarded, together with the teacher id, to ChildListActivity.
 */
package cn.melvirio.colorfulflower.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvirio.colorfulflower.CFBaseActivity;
import cn.melvirio.colorfulflower.R;
import cn.melvirio.colorfulflower.adapter.TClassAdapter;
import cn.melvirio.colorfulflower.bean.TClass;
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

public class TClassListActivity extends CFBaseActivity implements View.OnClickListener {

	private String teacherid;
	private ListView lv_children;

	/**
	 * Shared by the adapter and the item-click handler; it is cleared before each refill so list
	 * positions stay aligned with the rows shown.
	 */
	private List<TClass> clsList = new ArrayList<TClass>();

	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.activity_selctchild);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("选择班级");
	}

	@Override
	public void initViews() {
		lv_children = (ListView) findViewById(R.id.lv_children);
		teacherid = getIntent().getStringExtra("teacherid");
	}

	@Override
	public void initData() {
		Map<String, String> map = NetConstant.getMap(teacherid);
		map.put("user_id", teacherid);
		ShowDialog("");

		MyHttpUtils.request(NetConstant.GETCLASSLIST_URL, map,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						dismissDialog();
						try {

							JSONObject jobj = new JSONObject(response);
							// Only code 200 rebuilds the list; any other code removes the adapter,
							// leaving clsList as it was but with no rows to tap. A JSON error is
							// only logged, and a network error only closes the progress dialog.
							if (jobj.optInt("code") == 200) {
								clsList.clear();
								JSONArray jarr = jobj.getJSONArray("data");
								for (int i = 0; i < jarr.length(); i++) {
									JSONObject item = jarr.getJSONObject(i);
									TClass tcls = new TClass();
									tcls.id = item.optString("id");
									tcls.name = item.optString("name");

									clsList.add(tcls);

								}

								lv_children.setAdapter(new TClassAdapter(mActivity,
										clsList));

								lv_children
										.setOnItemClickListener(new AdapterView.OnItemClickListener() {

											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {
												// position indexes clsList directly, e.g. tapping
												// the third row sends the id of clsList.get(2).
												TClass tClass = clsList.get(position);

												startActivity(new Intent(
														mActivity,
														ChildListActivity.class)
														.putExtra("classid",
																tClass.id)
														.putExtra("teacherid",
																teacherid));

											}
										});

							} else {

								lv_children.setAdapter(null);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						dismissDialog();

					}
				});

	}

	@Override
	public void onClick(View v) {

	}

}
