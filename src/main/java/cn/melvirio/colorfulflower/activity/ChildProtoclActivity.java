/*
 * Fetches the admission agreement from the server as Base64 text, decodes it, and shows it in a
 * WebView with MyApplication.add prepended. The accept button in the title bar opens
 * AddChildMenuActivity with type 1 and closes this screen.
 */
package cn.melvirio.colorfulflower.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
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

public class ChildProtoclActivity extends CFBaseActivity implements
		View.OnClickListener {

	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.activity_web);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("特殊需要儿童入园就读协议");
		TextView tv_rightText = (TextView) findViewById(R.id.tv_righttext);
		tv_rightText.setText("同意");
		tv_rightText.setVisibility(View.VISIBLE);
		tv_rightText.setOnClickListener(this);
	}

	@Override
	public void initViews() {
		web_content = (WebView) findViewById(R.id.web_content);
	}
	private WebView web_content;
	@Override
	public void initData() {
		Map<String, String> params = NetConstant
				.getMap(MyApplication.mID);
		params.put("user_id", MyApplication.mID);
		ShowDialog("");
		MyHttpUtils.request(NetConstant.SPECIALCHILDPROTOCOL_URL,
				params, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dismissDialog();
						try {
							JSONObject json = new JSONObject(response);
							// Only the "contents" of the first element of "data" is used; a
							// missing or empty array throws JSONException, which is caught, and
							// the page stays blank.
							String contents=json.getJSONArray("data")
									.getJSONObject(0).optString("contents");
							// A null base URL means relative links in the HTML have nothing to
							// resolve against.
							web_content.loadDataWithBaseURL(null,
									MyApplication.add+ ChildProtoclActivity
											.getUidFromBase64(contents),
									"text/html ", "UTF-8", null);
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

	// Decodes Base64 text; empty input gives an empty string
	public static String getUidFromBase64(String base64Id) {
		String result = "";
		if (!TextUtils.isEmpty(base64Id) && !TextUtils.isEmpty(base64Id)) {
			// The decoded bytes become a String using the platform default charset, not the UTF-8
			// passed to the WebView.
			result = new String(
					android.util.Base64.decode(base64Id.getBytes(),
							android.util.Base64.DEFAULT));
		}
		return result;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_righttext:
			startActivity(new Intent(mActivity,AddChildMenuActivity.class).putExtra("type", 1));
			// Finishing means Back from the next screen skips the agreement.
			finish();
			break;
		}
	}

}
