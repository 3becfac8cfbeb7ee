/*
 * Shows one group of questionnaire questions per screen and moves through the questionnaire by
 * relaunching itself at the next position. A position is the pair index (group 1 to 4, which picks
 * the title from indexString) and page (category 1 to 3, used in group 4, which also shows a
 * subtitle from pageString). In edit mode initData loads the group's questions, onClick collects
 * the adapter's answers, and commit posts them, then starts the next position and finishes; after
 * group 4 page 3 it moves on to ChildBaseInfoActivity4. In watch mode the saved answers for
 * watchid are loaded, and the next button opens the following screen for result so that a 61
 * result code can close the chain.
 */
package cn.melvirio.colorfulflower.activity;

import an.melvirio.appoaframework.utils.MyUtils;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvirio.colorfulflower.CFBaseActivity;
import cn.melvirio.colorfulflower.R;
import cn.melvirio.colorfulflower.adapter.QuestionAdapter2;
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

/**
 * 分组问卷
 *
 */
public class ChildBaseInfoActivity3 extends CFBaseActivity implements View.OnClickListener {

	private ListView lv_resultlist;
	private QuestionAdapter2 adapter;
	private String baseid;
	private String watchid;

	/**
	 * Group number, sent as group; it also indexes indexString, so it has to stay within 1 to 4.
	 */
	private int index = 1;
	/**
	 * Category, sent as category_id; it stays 0 for groups 1 to 3 and runs from 1 to 3 inside
	 * group 4, where it indexes pageString.
	 */
	private int page = 0;
	/**
	 * Slot 0 is a placeholder so that group numbers 1 to 4 can index the array directly.
	 */
	private String[] indexString = { "", "个案特征及早期生活", "日常生活状况", "兴趣物调查", "家庭关心事项调查" };

	private String[] pageString = { "", "针对孩子的关心事项", "针对家庭的关心事项", "针对社区的关心事项" };

	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.activity_asktable_question);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		TextView tv_righttext = (TextView) findViewById(R.id.tv_righttext);
		tv_righttext.setText("下一步");
		tv_righttext.setOnClickListener(this);
		tv_righttext.setVisibility(View.VISIBLE);

		baseid = getIntent().getStringExtra("baseid");
		// The defaults are the first position, group 1 with page 0, which is also what
		// ChildBaseInfoActivity2 passes.
		index = getIntent().getIntExtra("index", 1);
		page = getIntent().getIntExtra("page", 0);
		TextView tv_ti_title = (TextView) findViewById(R.id.tv_ti_title);
		tv_title.setText(indexString[index]);
		// Only group 4 is split into pages, so only group 4 shows the page subtitle.
		if (index == 4) {
			tv_ti_title.setVisibility(View.VISIBLE);
			tv_ti_title.setText(pageString[page]);
		} else {
			tv_ti_title.setVisibility(View.GONE);
		}
		Intent intent = getIntent();
		watchid = intent.getStringExtra("watchid");
		justwatch = intent.getBooleanExtra("justwatch", false);
	}

	@Override
	public void initViews() {
		lv_resultlist = (ListView) findViewById(R.id.lv_resultlist);
	}

	private boolean justwatch;

	@Override
	public void initData() {
		// Watch mode queries by watchid; edit mode sends no base_id and loads the question set for
		// this group and page.
		if (justwatch) {
			Map<String, String> params = NetConstant.getMap(MyApplication.mID);
			params.put("user_id", MyApplication.mID);
			params.put("base_id", watchid);
			params.put("group", index + "");
			params.put("category_id", page + "");
			ShowDialog("");
			MyHttpUtils.request(NetConstant.CHILDBASEINFO3_SELECTIONS_URL, params, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					dismissDialog();
					try {
						JSONObject json = new JSONObject(response);
						if (json.optInt("code") == 200) {
							JSONArray dataArr = json.getJSONArray("data");
							// Parsed with the show variant and given to a new adapter with the
							// flag true; the adapter field stays null in this mode.
							List<Question> questionList = MyProtocol.parseShowQuestion2(dataArr);
							lv_resultlist
									.setAdapter(new QuestionAdapter2(mActivity, questionList, true));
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
		} else {
			Map<String, String> params = NetConstant.getMap(MyApplication.mID);
			params.put("user_id", MyApplication.mID);
			params.put("group", index + "");
			params.put("category_id", page + "");
			ShowDialog("");
			MyHttpUtils.log("index::" + index);
			MyHttpUtils.log("page::" + page);
			MyHttpUtils.request(NetConstant.BASEINFOSELCTIONQUESTION_URL, params, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					dismissDialog();
					try {
						JSONObject json = new JSONObject(response);
						if (json.optInt("code") == 200) {
							List<Question> questionList = MyProtocol.parseQuestion2(json.getJSONArray("data"));
							MyHttpUtils.log("问题的长度：：" + questionList.size());
							// The adapter is created once and reused on later loads; onClick can
							// read answers only after this field is set.
							if (adapter == null) {
								adapter = new QuestionAdapter2(mActivity, questionList, false);
								lv_resultlist.setAdapter(adapter);
							} else {
								adapter.setData(questionList);
								adapter.notifyDataSetChanged();
							}
						} else {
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
				}
			});
		}
	}

	@Override
	public void onClick(View v) {

		// Watch mode never changes index; the next position is worked out directly into the intent
		// extras.
		if (justwatch) {
			// 查看的时候动态改变 index 的值
			if (index < 4) {
				// Moving from group 3 into group 4 starts at page 1.
				if (index + 1 == 4) {
					page = 1;
				}
			} else {
				// After group 4 page 3 the questionnaire is finished, and the next form screen
				// opens.
				if (page >= 3) {
					startActivityForResult(
							new Intent(mActivity, ChildBaseInfoActivity4.class).putExtra("watchid", watchid).putExtra("justwatch", true),
							1);
					return;
				}
			}
			// The step out of group 3 opens ChildBaseInfoShowActivity3 at group 4 page 1 instead
			// of this class. Otherwise, from group 1 it opens group 2 with page still 0, and from
			// group 4 page 2 it opens group 4 page 3.
			if (index + 1 == 4) {
				startActivityForResult(new Intent(mActivity, ChildBaseInfoShowActivity3.class)
						.putExtra("watchid", watchid).putExtra("justwatch", true)
						.putExtra("index", index == 4 ? 4 : index + 1).putExtra("page", index == 4 ? page + 1 : 1),
						1);
			} else {
				startActivityForResult(new Intent(mActivity, ChildBaseInfoActivity3.class).putExtra("watchid", watchid)
						.putExtra("justwatch", true).putExtra("index", index == 4 ? 4 : index + 1)
						.putExtra("page", index == 4 ? page + 1 : page), 1);
			}
		} else {
			// 提交完当前页面后再进入下一个页面
			if (adapter != null) {
				// A null answer leaves the screen in place without submitting.
				String answer = adapter.getAnswer();
				if (answer != null) {
					commit(answer);
				}
			}
		}
	}

	/**
	 * Posts the answers for the current group and page under baseid; only a 200 reply advances, so
	 * a rejected or failed submit keeps the current screen and its answers.
	 */
	private void commit(String answer) {
		Map<String, String> params = NetConstant.getMap(MyApplication.mID);
		params.put("user_id", MyApplication.mID);

		params.put("base_id", baseid);
		params.put("group", index + "");
		params.put("category_id", page + "");
		params.put("data", answer);
		ShowDialog("");
		MyHttpUtils.request(NetConstant.COMMITSELCTION_URL, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				dismissDialog();
				try {
					JSONObject json = new JSONObject(response);
					if (json.optInt("code") == 200) {
						// 按照顺序进行跳转
						if (index < 4) {
							index += 1;
							if (index == 4) {
								page = 1;
							}
						} else {
							// 手动判断是否到达最后一页
							if (page >= 3) {
								startActivity(new Intent(mActivity, ChildBaseInfoActivity4.class).putExtra("baseid",
										baseid));
								finish();
								return;
							} else {
								page += 1;
							}
						}
						// This screen relaunches itself at the new position and finishes, so
						// earlier question pages are not left on the back stack.
						startActivity(new Intent(mActivity, ChildBaseInfoActivity3.class).putExtra("baseid", baseid)
								.putExtra("index", index).putExtra("page", page));
						finish();
					} else {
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
				MyUtils.showToast(mActivity, "提交失败，请检查网络");
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Same relay of code 61 as in ChildBaseInfoActivity2: report 61 upward and close.
		if (resultCode == 61 && data != null) {
			setResult(61, new Intent());
			finish();
		}
	}
}
