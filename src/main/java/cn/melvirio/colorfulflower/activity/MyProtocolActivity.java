/*
 * Loads the user agreement from the server and shows it in a web view. initData sends the request,
 * and the first data entry of the reply carries the text Base64-encoded in contents.
 * getUidFromBase64 turns that back into a string, which is prefixed with MyApplication.add and
 * rendered as HTML.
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

public class MyProtocolActivity extends CFBaseActivity{

	private WebView web_content;
	
	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.activity_web);
		((TextView)findViewById(R.id.tv_title)).setText("用户协议");
	}

	@Override
	public void initViews() {
		web_content = (WebView) findViewById(R.id.web_content);
	}

	@Override
	public void initData() {
		Map<String, String> params = NetConstant.getMap("A02_GetUserAgreement");
		ShowDialog("");
		MyHttpUtils.request(NetConstant.REGIST_PROTOCOL_URL, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				dismissDialog();
				try {
					JSONObject jsonObject = new JSONObject(response);
					// A missing or empty data array throws JSONException and nothing is shown,
					// while a missing contents field gives an empty string.
					String contents = jsonObject.getJSONArray("data").getJSONObject(0).optString("contents");
					web_content.loadDataWithBaseURL(null, MyApplication.add + getUidFromBase64(contents), "text/html ", "UTF-8", null);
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
	 * Returns an empty string for null or empty input; otherwise it decodes the Base64 text and
	 * builds the string with the platform default charset.
	 */
	public static String getUidFromBase64(String id) {
		String parsedId = "";
		if (TextUtils.isEmpty(id)) {
			return parsedId;
		}
		if (!TextUtils.isEmpty(id)) {
			byte[] byteArray = Base64.decode(id.getBytes(), Base64.DEFAULT);
			parsedId = new String(byteArray);
		}
		return parsedId;
	}
}
