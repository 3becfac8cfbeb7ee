/*
 * Runs one page of a three-page questionnaire, picked by the "index" extra (1 to 3). In view mode
 * ("justwatch") it loads the answers stored for record `watchid`, and the right button opens the
 * next page, or after page 3 `AskTablelOrtherActivity`, with request code 1. In answer mode it
 * loads the questions for the page and posts the adapter's answers for `childid`. On success it
 * opens the next page and finishes itself. A result code of 61 coming back is passed up with the
 * same code, so a chain of viewed pages closes together.
 */
package cn.melvirio.colorfulflower.activity;

import an.melvirio.appoaframework.utils.MyUtils;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvirio.colorfulflower.CFBaseActivity;
import cn.melvirio.colorfulflower.R;
import cn.melvirio.colorfulflower.adapter.QuestionAdapter;
import cn.melvirio.colorfulflower.application.MyApplication;
import cn.melvirio.colorfulflower.bean.Question;
import cn.melvirio.colorfulflower.constant.NetConstant;
import cn.melvirio.colorfulflower.protocol.MyProtocol;
import cn.melvirio.colorfulflower.utils.MyHttpUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AskSelectionActivity extends CFBaseActivity implements
		View.OnClickListener {

	private ListView lv_resultlist;
	private QuestionAdapter adapter;
	private TextView tv_title;
	/**
	 * Page number, also sent to the server as "group"; it defaults to 1.
	 */
	private int index = 1;
	/**
	 * Chooses between viewing stored answers (true) and answering the questions (false).
	 */
	private boolean watch;
	private String childid;
	/**
	 * Only used in view mode, while `childid` is only used in answer mode.
	 */
	private String watchid;

	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.activity_asktable_question);
		tv_title = (TextView) findViewById(R.id.tv_title);
		index = getIntent().getIntExtra("index", 1);
		// Only 1, 2 and 3 set a title; any other index keeps the layout's title.
		if (index == 1) {
			tv_title.setText("居家生活");
		} else if (index == 2) {
			tv_title.setText("沟通");
		} else if (index == 3) {
			tv_title.setText("遵规安全与情绪行为");
		}

		watch = getIntent().getBooleanExtra("justwatch", false);
		TextView tv_righttext = (TextView) findViewById(R.id.tv_righttext);
		tv_righttext.setText("下一步");
		tv_righttext.setVisibility(View.VISIBLE);
		tv_righttext.setOnClickListener(this);
		childid = getIntent().getStringExtra("childid");
		watchid = getIntent().getStringExtra("watchid");
	}

	@Override
	public void initViews() {
		lv_resultlist = (ListView) findViewById(R.id.lv_resultlist);

	}

	@Override
	public void initData() {
		if (watch) {
			Map<String, String> map = NetConstant.getMap(MyApplication.mID);
			map.put("user_id", MyApplication.mID);
			map.put("info_id", watchid);
			// The page number is sent as text, so index 2 becomes "2".
			map.put("group", index + "");
			MyHttpUtils.log(map.toString());
			ShowDialog("");
			MyHttpUtils.request(NetConstant.WATCHTABLEINFO_SELECTIONS_URL, map,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							dismissDialog();
							MyHttpUtils.log("选项题：：" + response);
							try {
								JSONObject json = new JSONObject(response);
								int code = json.optInt("code");
								if (code == 200) {
									JSONArray jsonArray = json
											.getJSONArray("data");
									List<Question> showQuestions = MyProtocol
											.parseShowQuestion(jsonArray);
									// A fresh adapter is set here and not kept in `adapter`, so
									// that field stays null in view mode.
									lv_resultlist.setAdapter(new QuestionAdapter(
											mActivity, showQuestions, watch));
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
		} else {
			Map<String, String> map = NetConstant.getMap(MyApplication.mID);
			map.put("user_id", MyApplication.mID);
			map.put("group", index + "");
			ShowDialog("");
			MyHttpUtils.request(NetConstant.ASKTABLESELECTIONQUESTION_URL, map,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							dismissDialog();
							try {
								JSONObject json = new JSONObject(response);
								int code = json.optInt("code");
								if (code == 200) {
									JSONArray jsonArray = json
											.getJSONArray("data");
									List<Question> question = MyProtocol
											.parseQuestion(jsonArray);
									// The first load creates the adapter; a later load swaps its
									// data and refreshes the list in place.
									if (adapter == null) {
										adapter = new QuestionAdapter(
												mActivity, question, false);
										lv_resultlist.setAdapter(adapter);
									} else {
										adapter.setData(question);
										adapter.notifyDataSetChanged();
									}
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
						public void onErrorResponse(VolleyError arg0) {
							dismissDialog();
							MyUtils.showToast(mActivity, "联网失败，请检查网络");
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_righttext:
			if (watch) {
				// Page 3 leads to the other-info screen, and pages 1 and 2 open the next page with
				// index + 1. Both start with request code 1, so a result can come back here.
				if (index == 3) {
					startActivityForResult(new Intent(mActivity,
							AskTablelOrtherActivity.class).putExtra("watchid",
							watchid).putExtra("justwatch", true), 1);
				} else {
					startActivityForResult(new Intent(mActivity,AskSelectionActivity.class).putExtra("watchid", watchid)
							.putExtra("index", index + 1)
							.putExtra("justwatch", true),1);
				}
			} else {
				// Nothing happens before the questions have loaded, or while `getAnswer` returns
				// null.
				if (adapter != null) {
					String answer = adapter.getAnswer();
					if(answer!=null){
						commit(answer);
					}
				}
			}
			break;
		}
	}

	/**
	 * Posts one page of answers. On code 200 it opens page index + 1, or the other-info screen
	 * after page 3, and finishes this page, so answered pages leave the back stack. Any other code
	 * only closes the dialog, and the page stays open for another try.
	 */
	private void commit(String answer) {
		Map<String, String> map = NetConstant.getMap(MyApplication.mID);
		map.put("user_id", MyApplication.mID);
		map.put("children_id", childid);
		map.put("group", index + "");
		map.put("data", answer);
		ShowDialog("");
		MyHttpUtils.request(NetConstant.COMMITMYASKANSWER_URL, map,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						dismissDialog();
						try {
							JSONObject json = new JSONObject(response);
							int code = json.optInt("code");
							if (code == 200) {
								if (index == 3) {
									startActivity(new Intent(mActivity,
											AskTablelOrtherActivity.class)
											.putExtra("childid", childid));
									finish();
								} else {
									startActivity(new Intent(
											mActivity,
											AskSelectionActivity.class)
											.putExtra("index", index + 1)
											.putExtra("childid", childid));
									finish();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						dismissDialog();
						MyUtils.showToast(mActivity, "提交失败，请稍后重试");
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Example: from viewed pages 1→2→3, the other-info screen returns 61. Page 3 then sets 61
		// and finishes, then page 2, then page 1, so the chain unwinds to the screen that opened
		// page 1. The request code is not checked.
		if(resultCode==61){
			// Each link in the chain passes a non-null empty intent, so this check holds along the
			// chain.
			if(data!=null){
				setResult(61, new Intent());
				finish();
			}
		}
	} 
}
