/*
 * Shows one step of a multi-step child questionnaire, chosen by a group number (index 1 to 4) and,
 * inside group 4, a page number, both passed in as intent extras. The justwatch extra picks
 * between two modes. Read-only mode loads a record's saved selections and regroups them by answer
 * option for QuestionAdapter3; its next button opens the following step for result and leaves this
 * screen on the stack. Edit mode loads questions into QuestionAdapter2; its next button submits
 * the adapter's answer and, on success, starts the next step and finishes itself. Result code 61
 * closes the whole read-only chain one screen at a time.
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
import cn.melvirio.colorfulflower.adapter.QuestionAdapter3;
import cn.melvirio.colorfulflower.application.MyApplication;
import cn.melvirio.colorfulflower.bean.Answer;
import cn.melvirio.colorfulflower.bean.Question;
import cn.melvirio.colorfulflower.constant.NetConstant;
import cn.melvirio.colorfulflower.protocol.MyProtocol;
import cn.melvirio.colorfulflower.utils.MyHttpUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChildBaseInfoShowActivity3 extends CFBaseActivity implements
		View.OnClickListener {

	/**
	 * Record id used in edit mode; it is sent with each commit and forwarded to every later step
	 * and to ChildBaseInfoActivity4.
	 */
	private String baseid;
	/**
	 * Group number, sent as "group" and used directly as a position in indexString, so it must
	 * stay between 0 and 4.
	 */
	private int index = 1;
	/**
	 * Category within group 4, sent as "category_id" and used as a position in pageString (0 to
	 * 3); it is only shown when index is 4.
	 */
	private int page = 0;
	/**
	 * Slot 0 is empty so that group numbers 1 to 4 index their titles directly.
	 */
	private String[] indexString = { "", "个案特征及早期生活", "日常生活状况", "兴趣物调查",
			"家庭关心事项调查" };
	/**
	 * Subtitles for pages 1 to 3 of group 4; slot 0 is empty for the same reason.
	 */
	private String[] pageString = { "", "针对孩子的关心事项", "针对家庭的关心事项",
			"针对社区的关心事项" };

	/**
	 * Used only in edit mode; it stays null until the first successful load, and the next button
	 * does nothing while it is null.
	 */
	private QuestionAdapter2 adapter;

	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.activity_asktable_question);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		TextView tv_righttext = (TextView) findViewById(R.id.tv_righttext);
		tv_righttext.setText("下一步");
		tv_righttext.setOnClickListener(this);
		tv_righttext.setVisibility(View.VISIBLE);
		baseid = getIntent().getStringExtra("baseid");
		index = getIntent().getIntExtra("index", 1);
		page = getIntent().getIntExtra("page", 0);
		TextView tv_ti_title = (TextView) findViewById(R.id.tv_ti_title);
		tv_title.setText(indexString[index]);
		// Only group 4 is split into pages, so only it shows the subtitle.
		if (index == 4) {
			tv_ti_title.setVisibility(View.VISIBLE);
			tv_ti_title.setText(pageString[page]);
		} else {
			tv_ti_title.setVisibility(View.GONE);
		}
		Intent intent = getIntent();
		// justwatch decides the mode for both initData and onClick; watchid is the record shown in
		// read-only mode.
		watchid = intent.getStringExtra("watchid");
		justwatch = intent.getBooleanExtra("justwatch", false);
	}

	@Override
	public void initViews() {
		lv_resultlist = (ListView) findViewById(R.id.lv_resultlist);
	}

	private ListView lv_resultlist;
	private boolean justwatch;
	private String watchid;

	@Override
	public void initData() {
		if (justwatch) {
			Map<String, String> params = NetConstant
					.getMap(MyApplication.mID);
			params.put("user_id", MyApplication.mID);
			// In read-only mode the record id comes from watchid, not baseid.
			params.put("base_id", watchid);
			params.put("group", index + "");
			params.put("category_id", page + "");
			ShowDialog("");
			MyHttpUtils.request(NetConstant.CHILDBASEINFO3_SELECTIONS_URL,
					params, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							dismissDialog();
							try {
								JSONObject json = new JSONObject(response);
								// Any code other than 200 leaves the list empty without a message,
								// unlike edit mode, which shows the server message.
								if (json.optInt("code") == 200) {
									JSONArray dataArr = json
											.getJSONArray("data");
									List<Question> questionList = MyProtocol
											.parseShowQuestion2(dataArr);
									if (questionList.size() != 0) {
										// One group per answer option of the first question
										List<Question> newQuestionList = new ArrayList<Question>();
										// Takes the group titles from the first three answer
										// options of the first question, so that question needs at
										// least three options.
										for (int i = 0; i < 3; i++) {
											Question question = new Question();
											question.title = questionList
													.get(0).answers.get(i).title;
											question.answers = new ArrayList<Answer>();
											newQuestionList.add(question);
										}

										// Sort each question into the group of its selected answer
										for (int i = 0; i < questionList.size(); i++) {
											Question question = questionList
													.get(i);
											for (int j = 0; j < question.answers
													.size(); j++) {
												// The option's position picks the group. For
												// example, if question "A" has its second option (j
												// = 1) selected, an entry titled "A" goes into group
												// 1; a question with two selected options appears in
												// two groups.
												if (question.answers.get(j).isSelect) {
													Answer answer = new Answer();
													answer.title = question.title;
													newQuestionList.get(j).answers
															.add(answer);
												}
											}
										}
										lv_resultlist
												.setAdapter(new QuestionAdapter3(
														mActivity,
														newQuestionList));
									}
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
		}else{
			// Edit mode: fetches the questions to be answered for this group and page.
			Map<String, String> params = NetConstant
					.getMap(MyApplication.mID);
			params.put("user_id", MyApplication.mID);
			params.put("group", index + "");
			params.put("category_id", page + "");
			ShowDialog("");
			MyHttpUtils.log("index::"+index);
			MyHttpUtils.log("page::"+page);
			MyHttpUtils.request(NetConstant.BASEINFOSELCTIONQUESTION_URL, params,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							dismissDialog();
							try {
								JSONObject json = new JSONObject(response);
								if (json.optInt("code") == 200) {
									JSONArray jsonArr = json
											.getJSONArray("data");
									List<Question> questionList = MyProtocol
											.parseQuestion2(jsonArr);
									MyHttpUtils.log("问题的长度：："+questionList.size());
									// The first load creates the adapter; later loads only swap
									// its data.
									if (adapter == null) {
										adapter = new QuestionAdapter2(
												mActivity, questionList, false);
										lv_resultlist.setAdapter(adapter);
									} else {
										adapter.setData(questionList);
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
						public void onErrorResponse(VolleyError error) {
							dismissDialog();
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		// The next screen in read-only mode gets page + 1, so entering group 4 starts from page 0
		// and opens page 1. In group 4, once page reaches 3, it moves on to ChildBaseInfoActivity4.
		if (justwatch) {
			// For example, at index 3 the page is reset to 0, so the next screen gets index 4 and
			// page 1. Below group 3, page is still incremented and sent as category_id, though no
			// subtitle shows.
			if (index < 4) {
				if (index + 1 == 4) {
					page = 0;
				}
			} else {
				// Group 4 page 3 is the last questionnaire page; the chain continues in
				// ChildBaseInfoActivity4.
				if (page >= 3) {
					startActivityForResult(new Intent(mActivity, ChildBaseInfoActivity4.class)
							.putExtra("watchid", watchid).putExtra("justwatch", true), 1);
					return;
				}
			}
			// Request code 1 lets onActivityResult catch result 61 from any later screen.
			startActivityForResult(
					new Intent(mActivity, ChildBaseInfoShowActivity3.class)
							.putExtra("watchid", watchid)
							.putExtra("justwatch", true)
							.putExtra("index", index == 4 ? 4 : index + 1)
							.putExtra("page", page + 1), 1);
		} else {
			if(adapter != null){
				// A null answer means nothing is sent.
				String answer = this.adapter.getAnswer();
				if (answer != null) {
					commit(answer);
				}
			}
		}
	}

	/**
	 * Submits the answer for the current group and page, then works out the next step only on
	 * success. For example, index 3 becomes index 4, page 1; index 4, page 2 becomes page 3; index
	 * 4, page 3 goes on to ChildBaseInfoActivity4. On failure the screen stays, so the user can
	 * retry.
	 */
	private void commit(String answer) {
		Map<String, String> params = NetConstant.getMap(MyApplication.mID);
		params.put("user_id", MyApplication.mID);
		params.put("base_id", baseid);
		params.put("group", index + "");
		params.put("category_id", page + "");
		params.put("data", answer);
		ShowDialog("");
		MyHttpUtils.request(NetConstant.COMMITSELCTION_URL, params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dismissDialog();
						try {
							JSONObject json = new JSONObject(response);
							if (json.optInt("code") == 200) {
								if (index < 4) {
									index++;
									// Edit mode enters group 4 at page 1 directly, skipping the
									// empty page 0.
									if (index == 4) {
										page = 1;
									}
								} else {
									if (page < 3) {
										page++;
									} else {
										startActivity(new Intent(mActivity,
												ChildBaseInfoActivity4.class)
												.putExtra("baseid", baseid));
										finish();
										return;
									}
								}
								// Started without a result and followed by finish, so edit steps
								// replace each other instead of stacking.
								startActivity(new Intent(mActivity,
										ChildBaseInfoShowActivity3.class)
										.putExtra("baseid", baseid)
										.putExtra("index", index)
										.putExtra("page", page));
								finish();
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
						// Only network errors show this toast; server errors show the server's
						// message instead.
						MyUtils.showToast(mActivity, "提交失败，请检查网络");
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passing 61 back and finishing lets each read-only step, all started with request code 1,
		// close in turn back to the screen that opened the chain.
		if (resultCode == 61 && data != null) {
			setResult(61, new Intent());
			finish();
		}
	}

}
