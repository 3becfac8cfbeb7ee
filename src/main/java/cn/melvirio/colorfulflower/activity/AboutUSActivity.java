/*
 * Shows an about-us screen whose four text fields are filled from one network request made in
 * initData. A loading dialog covers the request and is dismissed on both success and failure.
 */
package cn.melvirio.colorfulflower.activity;

import an.melvirio.appoaframework.utils.MyUtils;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.melvirio.colorfulflower.CFBaseActivity;
import cn.melvirio.colorfulflower.R;
import cn.melvirio.colorfulflower.constant.NetConstant;
import cn.melvirio.colorfulflower.utils.MyHttpUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutUSActivity extends CFBaseActivity implements View.OnClickListener {

	private TextView tv1,tv2,tv3,tv4;
	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.layout_aboutus);
		((TextView)findViewById(R.id.tv_title)).setText("关于我们");
		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		tv3 = (TextView) findViewById(R.id.tv3);
		tv4 = (TextView) findViewById(R.id.tv4);
	}

	@Override
	public void initViews() {
	}

	@Override
	public void initData() {
		// On code 200 the first element of the data array supplies wx, website, email and tel to
		// tv1 through tv4 in that order; optString yields an empty string for a missing key.
		Map<String, String> params = NetConstant.getMap("A12_GetAboutUs");
		ShowDialog("");
		MyHttpUtils.request(NetConstant.ABOUTUS_URL, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				System.out.println("关于我们------------------------------------"+response);
				dismissDialog();
				// An empty data array or a malformed body throws JSONException from getJSONArray
				// or getJSONObject(0). The exception is only printed, the fields stay unchanged,
				// and the dialog is already dismissed.
				try {
					JSONObject json = new JSONObject(response);
					if (json.optInt("code")==200) {
						JSONArray array = json.getJSONArray("data");
						JSONObject jsonObject = array.getJSONObject(0);
						String wx = jsonObject.optString("wx");
						String website = jsonObject.optString("website");
						String email = jsonObject.optString("email");
						String tel = jsonObject.optString("tel");
						tv1.setText(wx);
						tv2.setText(website);
						tv3.setText(email);
						tv4.setText(tel);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				// On a network error the dialog is closed and a toast asks the user to check the
				// network.
				dismissDialog();
				MyUtils.showToast(mActivity, "请检查网络");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (R.id.ll_protocol) {
		case R.id.ll_protocol:
			startActivity(new Intent(mActivity, MyProtocolActivity.class));
			break;
		}
	}

	public void toWeb(View v){
	}
}
