/*
 * Lists the children for a teacher and class from the server and filters them live as the user
 * types in the search box. allChildren holds the full list, loaded once in initData.
 * selectChildren is a reusable buffer refilled on each keystroke, and the single adapter is
 * switched between the two lists. Tapping a row opens ChildMenuActivity with that child's id,
 * whichever list is showing.
 */
package cn.melvirio.colorfulflower.activity;

import an.melvirio.appoaframework.utils.MyUtils;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import cn.melvirio.colorfulflower.CFBaseActivity;
import cn.melvirio.colorfulflower.R;
import cn.melvirio.colorfulflower.adapter.MyChildrenAdapter;
import cn.melvirio.colorfulflower.application.MyApplication;
import cn.melvirio.colorfulflower.bean.Child;
import cn.melvirio.colorfulflower.constant.NetConstant;
import cn.melvirio.colorfulflower.utils.MyHttpUtils;
import cn.melvirio.colorfulflower.utils.PinYin;
import cn.melvirio.colorfulflower.utils.SpUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChildListActivity extends CFBaseActivity implements View.OnClickListener {

	private MyChildrenAdapter childrenAdapter;
	private ListView lv_children;
	private String teacherid;
	private String classid;
	private EditText et_search;
	private ImageView iv_cleartext;
	/**
	 * Cleared and refilled on every non-empty search, so the adapter may point at this same list
	 * while it changes.
	 */
	private List<Child> selectChildren = new ArrayList<Child>();
	/**
	 * Filled only by initData and never cleared; the search reads it but never changes it.
	 */
	private List<Child> allChildren = new ArrayList<Child>();
	
	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.activity_selctchild2);
	}

	@Override
	public void initViews() {
		lv_children = (ListView) findViewById(R.id.lv_children);
		Intent intent = getIntent();
		teacherid = intent.getStringExtra("teacherid");
		classid = intent.getStringExtra("classid");
		iv_cleartext = (ImageView) this.findViewById(R.id.iv_cleartext);
		iv_cleartext.setOnClickListener(this);
		et_search = (EditText) this.findViewById(R.id.et_search);
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence chars, int start, int before, int count) {
				String keyword = chars.toString().trim();
				if (TextUtils.isEmpty(keyword)) {
					iv_cleartext.setVisibility(View.GONE);
					// The adapter can still be null if the user types before the server replies.
					if (childrenAdapter == null) {
						childrenAdapter = new MyChildrenAdapter(mActivity, allChildren);
						lv_children.setAdapter(childrenAdapter);
					} else {
						childrenAdapter.setData(allChildren);
						childrenAdapter.notifyDataSetChanged();
					}
				} else {
					iv_cleartext.setVisibility(View.VISIBLE);
					selectChildren.clear();
					if (allChildren != null) {
						// Search text is matched literally, not as a regular expression
						Pattern p = Pattern.compile(Pattern.quote(keyword));
						// Chinese input matches the name, anything else the pinyin
						if (isChinese(keyword)) {
							for (int i = 0; i < allChildren.size(); i++) {
								if (p.matcher(allChildren.get(i).name).find()) {
									selectChildren.add(allChildren.get(i));
								}
							}
						} else {
							for (int i = 0; i < allChildren.size(); i++) {
								if (p.matcher(allChildren.get(i).pinyin).find()) {
									selectChildren.add(allChildren.get(i));
								}
							}
						}
						if (childrenAdapter == null) {
							childrenAdapter = new MyChildrenAdapter(mActivity, selectChildren);
							lv_children.setAdapter(childrenAdapter);
						} else {
							childrenAdapter.setData(selectChildren);
							childrenAdapter.notifyDataSetChanged();
						}
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			} 
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * True only for characters in the basic CJK unified ideograph range U+4E00 to U+9FA5.
	 */
	public static boolean isChinese(char c) {
		return c >= 0x4E00 && c <= 0x9FA5;

	}

	/**
	 * Counts down the length once per Chinese character and returns true only when every character
	 * was counted. For example, "张a" ends at 1 and returns false, so mixed input is matched
	 * against pinyin. An empty string returns true, but the watcher never passes one.
	 */
	public static boolean isChinese(String str) {
		if (str != null) {
			int length = str.length();
			for (char c : str.toCharArray()) {
				if (isChinese(c)) {
					length--;
				}
			}
			return length == 0 ? true : false;
		}
		return false;
	}

	@Override
	public void initData() {
		// The stored group type, defaulting to "1", is both the key passed to getMap and the
		// "group" parameter.
		String group = (String) SpUtils
				.getData(mActivity, "group_type", "1");
		Map<String, String> params = NetConstant.getMap(group);
		params.put("group", group);
		params.put("user_id", MyApplication.mID);
		// A missing teacher or class id is sent as "0".
		params.put("teacher_id", TextUtils.isEmpty(teacherid) ? "0" : teacherid);
		params.put("class_id", TextUtils.isEmpty(classid) ? "0" : classid);
		ShowDialog("");
		MyHttpUtils.request(NetConstant.CHILDLIST_URL, params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dismissDialog();
						try {
							JSONObject json = new JSONObject(response);
							if (json.optInt("code") == 200) {
								JSONArray jsonArr = json.getJSONArray("data");
								for (int i = 0; i < jsonArr.length(); i++) {
									Child child = new Child();
									JSONObject jsonObject = jsonArr
											.getJSONObject(i);
									child.id = jsonObject.optString("id");
									child.group_id = jsonObject
											.optString("group_id");
									child.name = jsonObject.optString("name");
									child.gender = jsonObject
											.optString("gender");
									child.school_name = jsonObject
											.optString("school_name");
									
									// Pinyin is computed once at load so that each keystroke only
									// runs a regex match.
									child.pinyin = PinYin.getPingYin(child.name);
									allChildren.add(child);
								}
								// Replaces any adapter created by early typing, so the full list
								// shows even if a search was already typed.
								childrenAdapter = new MyChildrenAdapter(
										mActivity, allChildren);
								lv_children.setAdapter(childrenAdapter);
								lv_children
										.setOnItemClickListener(new AdapterView.OnItemClickListener() {
											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {
												// The position is looked up in the adapter's current
												// data, so in a filtered view it opens the filtered
												// child, not allChildren at that position.
												startActivity(new Intent(
														mActivity,
														ChildMenuActivity.class)
														.putExtra(
																"id",
																childrenAdapter
																		.getData()
																		.get(position).id));
											}
										});
							} else {
								MyUtils.showToast(mActivity,
										json.optString("message"));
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_cleartext:
			// Emptying the text fires the watcher, which restores the full list.
			et_search.setText("");
			iv_cleartext.setVisibility(View.GONE);
			break;
		}
	}

}
