/*
 * Feedback screen. A text watcher caps the trimmed input at 500 characters and shows a live count.
 * The submit button posts the trimmed text and the user id from MyApplication to the feedback
 * endpoint. A 200 response shows thanks and closes the screen, any other code shows the server's
 * message, and a network error shows a failure toast. cacheText holds the last accepted text so
 * the watcher can roll back an over-long edit.
 */
package cn.melvirio.colorfulflower.activity;

import an.melvirio.appoaframework.utils.MyUtils;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.colorfulflower.CFBaseActivity;
import cn.melvirio.colorfulflower.R;
import cn.melvirio.colorfulflower.application.MyApplication;
import cn.melvirio.colorfulflower.constant.NetConstant;
import cn.melvirio.colorfulflower.utils.MyHttpUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 * 
 */
public class FeedbackActivity extends CFBaseActivity implements View.OnClickListener {

	private ImageView iv_back;
	private TextView tv_feedbacktextnum;
	private EditText et_Content;

	/**
	 * Last trimmed input that fit the 500-character limit, restored when an edit goes over it.
	 */
	private String cacheText = "";
	
	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.activity_feedback);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);// 标题
		tv_title.setText("意见反馈");
	}

	@Override
	public void initViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);// 返回
		et_Content = (EditText) findViewById(R.id.et_Content);// 输入字段
		TextView tv_commit = (TextView) findViewById(R.id.tv_commit);// 建议提交
		iv_back.setOnClickListener(this);
		tv_commit.setOnClickListener(this);
		tv_feedbacktextnum = (TextView) findViewById(R.id.tv_feedbacktextnum);//字数统计
		
		et_Content.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The length is counted after trimming, so leading and trailing spaces do not
				// count. For example, 498 letters followed by 5 spaces shows "498/500".
				String text = s.toString().trim();
				if(text.length() <= 500){
					tv_feedbacktextnum.setText(text.length() + "/500");
					cacheText = text;
				}else{
					// This setText fires onTextChanged again, but cacheText fits the limit, so
					// that second pass only updates the count. The restored text is the trimmed
					// copy, so any surrounding spaces are lost; the cursor is moved to its end.
					et_Content.setText(cacheText);
					et_Content.setSelection(cacheText.length());
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void initData() {
		
	}
	
	@Override
	public void onClick(View v) {
		// The back button is matched by reference and the submit button by id, since only iv_back
		// is kept in a field.
		if (v == iv_back) {// 返回
			finish();
		} else if (v.getId() == R.id.tv_commit) {// 提交
			String content = et_Content.getText().toString().trim();
			// Empty or whitespace-only input is stopped here, before any request is sent.
			if (TextUtils.isEmpty(content)) {
				MyUtils.showToast(mActivity, "请输入您的意见");
			} else {
				ShowDialog("建议提交中...");
				Map< String, String> params = NetConstant.getMap(MyApplication.mID);
				params.put("user_id", MyApplication.mID);
				params.put("contents", content);
				MyHttpUtils.request(NetConstant.FEEDBACK_URL, params,
						new Response.Listener<String>() {
							
							@Override
							public void onResponse(String response) {
								try {
									// The dialog is closed before parsing, so it closes even when
									// the body is not valid JSON.
									dismissDialog();
									JSONObject jsonObject = new JSONObject(response);
									if (jsonObject.optInt("code") == 200) {
										MyUtils.showToast(mActivity, "提交成功，感谢您的反馈");
										finish();
									}else{
										// If a non-200 reply has no "message" field, getString
										// throws, the catch below logs it, and no toast appears.
										MyUtils.showToast(mActivity, jsonObject.getString("message"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {
							
							@Override
							public void onErrorResponse(VolleyError error) {
								// The typed text stays in the field, so the user can tap submit
								// again.
								dismissDialog();
								MyUtils.showToast(mActivity, "提交失败，请检查网络");
							}
						});
			}
		} 
	}
}
