/*
 * Fetches one news item by the id passed in the starting intent and renders it as HTML in a web
 * view. initViews reads the id, and initData requests the item and builds the page from the first
 * data entry: a dark title line, a grey time line, then the body, all placed after
 * MyApplication.add. Back presses walk the web view's own history before leaving the screen.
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

public class NewsDetailsActivity extends CFBaseActivity{

	private WebView web_content;
	private String id;
	
	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.activity_web);
		((TextView)findViewById(R.id.tv_title)).setText("资讯详情");
	}

	@Override
	public void initViews() {
		web_content = (WebView) findViewById(R.id.web_content);
		// Read here, so initData relies on initViews having run first; a missing extra leaves it
		// null.
		id = getIntent().getStringExtra("id");
	}

	@Override
	public void initData() {
		Map<String, String> params = NetConstant.getMap(id);
		params.put("id", id);
		ShowDialog("");
		MyHttpUtils.request(NetConstant.GETNEWSDETAILS_URL, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				dismissDialog();
				try {
					JSONObject jsonObject = new JSONObject(response);
					JSONObject data = jsonObject.getJSONArray("data").getJSONObject(0);
					String title = "<span><font color='#333333'><big>" + data.optString("title") + "</big></font></span><br/>";
					String time = "<span><font color='#999999'><big>" + data.optString("add_time") + "</big></font></span>";
					// The Java literal is two backslash characters, so each pair of consecutive
					// backslashes in the body is dropped before rendering.
					String contents = data.optString("contents").replace("\\\\", "");
					web_content.loadDataWithBaseURL(null, MyApplication.add + title + time + contents, "text/html ", "UTF-8", null);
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
	
	@Override
	public void onBackPressed() {
		// Links followed inside the article are undone one page at a time, and the screen closes
		// only when the web view has no history left.
		if(web_content!=null&&web_content.canGoBack()){
			web_content.goBack();
		}else{
			super.onBackPressed();
		}
	}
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
