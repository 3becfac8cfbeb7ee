/*
 * Shows the assessment menu for one child in one term and opens the matching screen for each
 * tapped row. The caller must set `childid` and `index` before any tap, because every tap reads
 * them. The count table and the six lines rows start their activities at once. The parent feedback
 * and result report rows first ask the server which terms already have content. The choice between
 * a read-only screen, a fill-in screen and a toast then depends on that answer and on the stored
 * `group_type`.
 */
package cn.melvirio.colorfulflower.fragment;

import an.melvirio.appoaframework.fragment.BaseFragment;
import an.melvirio.appoaframework.utils.MyUtils;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.melvirio.colorfulflower.R;
import cn.melvirio.colorfulflower.activity.AssessResultParantFeedBack;
import cn.melvirio.colorfulflower.activity.AssessResultTotalReportActivity;
import cn.melvirio.colorfulflower.activity.CountTableActivity;
import cn.melvirio.colorfulflower.activity.LinesActivity;
import cn.melvirio.colorfulflower.application.MyApplication;
import cn.melvirio.colorfulflower.constant.NetConstant;
import cn.melvirio.colorfulflower.utils.MyHttpUtils;
import cn.melvirio.colorfulflower.utils.SpUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssessFragment extends BaseFragment implements View.OnClickListener{

	/**
	 * Zero-based term position. It is sent as `index+1` (0 becomes term "1"), but it is used
	 * unchanged to read the response arrays and as the "index" extra for the result activities.
	 */
	public int index;
	/**
	 * Child id passed as an intent extra and as the `children_id` request parameter. If it is
	 * still null, null is forwarded.
	 */
	public String childid;

	@Override
	public View onCreateThisFragment(LayoutInflater inflater,
			ViewGroup container) {
		// Inflated with a null parent, so the container argument is not used.
		return View.inflate(context, R.layout.fragment_assesslist, null);
	}
	
	@Override
	public void initViews(View view) {
		// All nine rows share this fragment as their listener, and `onClick` tells them apart by
		// view id.
		view.findViewById(R.id.ll_assesscounttable).setOnClickListener(this);
		view.findViewById(R.id.ll_parentfeedback).setOnClickListener(this);
		view.findViewById(R.id.ll_resultreport).setOnClickListener(this);
		
		view.findViewById(R.id.ll_lines_all).setOnClickListener(this);
		view.findViewById(R.id.ll_lines_health).setOnClickListener(this);
		view.findViewById(R.id.ll_lines_language).setOnClickListener(this);
		view.findViewById(R.id.ll_lines_society).setOnClickListener(this);
		view.findViewById(R.id.ll_lines_science).setOnClickListener(this);
		view.findViewById(R.id.ll_lines_art).setOnClickListener(this);
	}
	@Override
	public void initData() {
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_parentfeedback:
			checkAndStartAct(0);
			break;
		case R.id.ll_assesscounttable:
			// Opens with no server check and passes only the child id, with no term.
			startActivity(new Intent(context,CountTableActivity.class).putExtra("id",childid));
			break;
		case R.id.ll_resultreport:
			checkAndStartAct(1);
			break;
		case R.id.ll_lines_all:
			// The six lines rows differ only in the "type" extra, 0 to 5 in the order the rows are
			// registered.
			startActivity(new Intent(context,LinesActivity.class).putExtra("type",0).putExtra("id",childid).putExtra("index",index+1));
			break;
		case R.id.ll_lines_health:
			startActivity(new Intent(context,LinesActivity.class).putExtra("type",1).putExtra("id",childid).putExtra("index",index+1));
			break;
		case R.id.ll_lines_language:
			startActivity(new Intent(context,LinesActivity.class).putExtra("type",2).putExtra("id",childid).putExtra("index",index+1));
			break;
		case R.id.ll_lines_society:
			startActivity(new Intent(context,LinesActivity.class).putExtra("type",3).putExtra("id",childid).putExtra("index",index+1));
			break;
		case R.id.ll_lines_science:
			startActivity(new Intent(context,LinesActivity.class).putExtra("type",4).putExtra("id",childid).putExtra("index",index+1));
			break;
		case R.id.ll_lines_art:
			startActivity(new Intent(context,LinesActivity.class).putExtra("type",5).putExtra("id",childid).putExtra("index",index+1));
			break;
		default:
			break;
		}
	}

	/**
	 * `type` 0 handles parent feedback. Any other value takes the result report branch.
	 */
	private void checkAndStartAct(final int type) {

		Map<String,String> params = NetConstant.getMap(MyApplication.mID);
		params.put("user_id",MyApplication.mID);
		params.put("children_id",childid);
		params.put("term",(index+1)+"");
		
		// Both the success and the error listener dismiss this dialog, so each finished request
		// closes it.
		ShowDialog("");
		MyHttpUtils.log(params.toString());
		MyHttpUtils.request(NetConstant.ISFEEDBACK_URL, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				dismissDialog();
				try {
					JSONObject json = new JSONObject(response);
					// Any code other than 200 ends with the dialog closed and nothing shown to the
					// user.
					if(json.optInt("code")==200){
						JSONArray jsonArray = json.getJSONArray("data");
						// `data` is read as two arrays of per-term flags: the first for feedback,
						// the second for result reports. A flag of "1" means content exists. If
						// `index` is past the end of an array, `getString` throws, and the catch
						// below only prints the stack trace.
						JSONArray feedarr = jsonArray.getJSONArray(0);
						boolean isfeed = feedarr.getString(index).equals("1");
						JSONArray backarr = jsonArray.getJSONArray(1);
						MyHttpUtils.log("back:::"+backarr.toString());
						MyHttpUtils.log("back:::"+index);
						boolean isback = backarr.getString(index).equals("1");
						// An unset `group_type` is treated as group "1".
						String group = (String) SpUtils.getData(context,"group_type","1");
                        //家长反馈
						if(type==0){
							// When feedback exists, every group opens the read-only view (`isFIll`
							// false). The group checks after the start call do nothing.
							if(isfeed){
								startActivity(new Intent(context,AssessResultParantFeedBack.class).putExtra("isFIll",false)
										.putExtra("index",index).putExtra("childid",childid));
								if (group.equals("1") || group.equals("2")){
									//老师和园长 查看提交家长反馈界面
								}else if (group.equals("3")){
									//家长
								}
							}else {
								// Without feedback, only group "1" gets the fill-in screen. Groups
								// "2" and "3" get a toast, and any other value does nothing.
								if (group.equals("1")) {
									//老师添加填写家长反馈
									startActivity(new Intent(context, AssessResultParantFeedBack.class).putExtra("isFIll", true)
											.putExtra("index", index).putExtra("childid", childid));
								} else if (group.equals("2")) {
									//园长
									MyUtils.showToast(context, "该学期暂无家长反馈");
								} else if (group.equals("3")) {
									//家长
									MyUtils.showToast(context, "该学期暂无家长反馈");
								}
							}
						}else {
                            //结果分析
                            if(isback){
								// An existing report opens read-only for any group.
								startActivity(new Intent(context,AssessResultTotalReportActivity.class).putExtra("index",index).putExtra("childid",childid).putExtra("isFIll",false));
								if (group.equals("1") || group.equals("2")){
									//1 老师 2 园长 查看提交结果分析界面
								}else if (group.equals("3")){
									//家长
								}
                            }else {
                                // Without a report, only group "2" opens the fill-in screen.
                                if (group.equals("1")) {
                                    //老师暂无结果分析
									MyUtils.showToast(context, "该学期暂无结果分析");
                                } else if (group.equals("2")) {
                                    //园长添加结果分析
									startActivity(new Intent(context,AssessResultTotalReportActivity.class).putExtra("index",index).putExtra("childid",childid).putExtra("isFIll",true));
                                } else if (group.equals("3")) {
                                    //家长
									MyUtils.showToast(context, "该学期暂无结果分析");
                                }
                            }
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network failure only closes the dialog, and no message is shown.
				dismissDialog();
			}
		});
	}
}
