/*
 * Loads one message by the id passed in the intent and shows it as HTML in a WebView. The
 * response's "contents" field is Base64-decoded, prefixed with MyApplication.add and loaded into
 * the page. A parse failure or a network error only closes the dialog.
 */
package cn.melvirio.colorfulflower.activity;

import android.text.TextUtils;
import android.util.Base64;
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

public class MsgContentActivity extends CFBaseActivity{
	private String id;
	private WebView web_content;
	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.activity_web);
		((TextView)findViewById(R.id.tv_title)).setText("消息详情");
	}

	@Override
	public void initViews() {
		web_content = (WebView) findViewById(R.id.web_content);
		id = getIntent().getStringExtra("id");
	}

	@Override
	public void initData() {
		Map<String,String> params = NetConstant.getMap(id);
		params.put("msg_id", id);
		ShowDialog("");
		MyHttpUtils.request(NetConstant.USERMESSAGEDETAILS_URL, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				dismissDialog();
				try {
					JSONObject json = new JSONObject(response);
					String contents = json.getJSONArray("data").getJSONObject(0).optString("contents");
					// A null base URL is passed, so the page has no origin of its own for relative
					// links.
					web_content.loadDataWithBaseURL(null, MyApplication.add+getUidFromBase64(contents), "text/html ", "UTF-8",null);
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
	/**
	 * Despite its name, this method decodes any Base64 text. Null or empty input returns ""
	 * without decoding.
	 */
	public static String getUidFromBase64(String id) {
		String str = "";
		if(!TextUtils.isEmpty(id)){
			if(!TextUtils.isEmpty(id)){
				// getBytes and the String constructor both use the platform's default charset.
				// Android's Base64.decode throws IllegalArgumentException on malformed input,
				// which is not a JSONException.
				byte[] input = id.getBytes(); 
				str = new String(Base64.decode(input, Base64.DEFAULT));
			}
		}
		return str;
	}
}
