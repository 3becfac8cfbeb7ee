/*
 * Fetches a child's development scores for one term and draws them as a line-chart bitmap shown in
 * a zoomable PhotoView. initViews reads the child id, term index and chart type from the intent
 * and sets the title. initData then sends the overall request for type 0, or the per-field request
 * for types 1 to 5. Each response handler reads the first data object's age, description and
 * value_list, reshapes the scores and passes them, with this class's label and format tables, to a
 * chart builder. initViews must run before initData, because the request fields come from it.
 */
package cn.melvirio.colorfulflower.activity;

import an.melvirio.appoaframework.utils.MyUtils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import cn.melvirio.colorfulflower.CFBaseActivity;
import cn.melvirio.colorfulflower.R;
import cn.melvirio.colorfulflower.activity.lines.AllLinesUtils;
import cn.melvirio.colorfulflower.activity.lines.HealthMapUtils;
import cn.melvirio.colorfulflower.constant.NetConstant;
import cn.melvirio.colorfulflower.utils.MyHttpUtils;
import cn.melvirio.colorfulflower.weidgt.photo.PhotoView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinesActivity extends CFBaseActivity{
	private PhotoView pv_content;
	private String childid;
	private int type,index;
	private int[] artlen = new int[]{20,20,23,17,14,8,11,19};
	private String[] artprojectListArr= new String[]{"美术,欣赏","绘画,活动,",",手工","歌唱,活动,","韵律,活动,",
			"音乐,欣赏,活动","音乐,游戏,活动","乐器,演奏,活动"};
	private String[] artArr = new String[]{"A1-1","A1-2","A1-3","A2-1",
			"A2-2","A2-3",
			"A2-4","A2-5"};
	private int[][] artFormat = new int[][]{
			{5, 6,9},{9,  6, 5},{7, 6, 10},{4,7,6},{2,6,6},{2,4,2},{2,4,5},{5,7,7}};
	private int[] sciencelen = new int[]{14,16,10,16,36,4,14,18,14,8,12};
	/**
	 * The science chart uses three tables: scienceprojectListArr, scienceArr and scienceFormat.
	 * Each has eleven entries, matched by position when passed to getAllLinesBitmap, so adding a
	 * row to one means adding one to each. The art, society, language and health tables follow the
	 * same rule with eight, five, four and six entries.
	 */
	private String[] scienceprojectListArr = new String[]{",知识","方法,技能,",",情感","感知,集合,","10以内,数的,概念",
			"10以内,数的加,减运算","量的比,较及自,然测量","认识几,何形体",",空间",",时间","情感,态度,"};
	private String[] scienceArr = new String[]{"SC1-1","SC1-2","SC1-3","SC2-1","SC2-2",
			"SC2-3","SC2-4","SC2-5","SC2-6","SC2-7","SC2-8"};
	private int[][] scienceFormat = new int[][]{
			{4,6,4},{3,5,8},{4,3,3},{5,5,6},{11,17,8},{0,1,3},{4,5,5},{5,8,5},{3,5,6},{2,2,4},{4,4,4}};
	//社会，语言，健康
	private int[] societylen = new int[]{13,21,9,6,15};
	private String[] societyprojectListArr= new String[]{"自我,意识","人迹,交往","社会,文化","环境,适应","行为,规范"};
	private String[] societyListArr = new String[]{"S1","S2","S3","S4","S5"};
	private int[][] societyFormat = new int[][]{
			{5,5,3},{9,6,6},{2,4,3},{2,2,2},{4,5,6}};
	private int[] languagelen = new int[]{11,24,12,14};
	private String[] languageprojectListArr= new String[]{"倾听,行为","表述,行为","文学,欣赏","早起阅读,及读写萌发"};
	private String[] languageListArr = new String[]{"L1","L2","L3","L4"};
	private int[] dailylanguageFormat = new int[]{5,4,2};
	private int[] meallanguageFormat = new int[]{8,8,8};
	private int[] bodylanguageFormat = new int[]{4,4,4};
	private int[] safelanguageFormat = new int[]{5,5,4};
	/**
	 * Row order here comes from the order of the references, not from the field declarations, so
	 * swapping two references reorders the chart rows.
	 */
	private int[][] languageFormat = new int[][]{
			dailylanguageFormat,meallanguageFormat,bodylanguageFormat,safelanguageFormat};

	private int[] healthlen = new int[]{20,12,14,16,8,103};
	private String[] projectListArr = new String[]{"日常健康,行为","饮食,营养","身体,生长","安全,生活","心理,健康","体育,锻炼"};
	private String[] artListArr = new String[]{"H1","H2","H3","H4","H5","H6"};
	private int[] dailyHealthFormat = new int[]{9,6,5};
	private int[] mealHealthFormat = new int[]{5,4,3};
	private int[] bodyHealthFormat = new int[]{4,5,5};
	private int[] safeHealthFormat = new int[]{4,6,6};
	private int[] heartHealthFormat = new int[]{2,3,3};
	private int[] sportHealthFormat = new int[]{31,37,35};
	private int[][] healthallFormat = new int[][]{
			dailyHealthFormat,mealHealthFormat,
			bodyHealthFormat,safeHealthFormat,heartHealthFormat,sportHealthFormat};
	/**
	 * These five labels are passed to the overall chart. Their count matches the five values that
	 * getTotal requires in each row.
	 */
	private String [] projectListArrZH = new String[]{"健康","语言","社会","科学","艺术"};
	private String [] artListArrZH = new String[]{"H","L","S","SC","A"};
	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.activity_watchphoto);
	}

	@Override
	public void initViews() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		pv_content = (PhotoView) findViewById(R.id.pv_content);
		Intent intent = getIntent();
		type = intent.getIntExtra("type", 0);
		// A missing "type" extra defaults to 0, which selects the overall chart. The term index
		// defaults to 1.
		index = intent.getIntExtra("index", 1);
		childid = intent.getStringExtra("id");
		// Any type outside 0 to 5 leaves the layout's title text unchanged.
		switch (type) {
		case 0:
			tv_title.setText("综合发展曲线");
			break;
		case 1:
			tv_title.setText("领域1-健康");
			break;
		case 2:
			tv_title.setText("领域2-语言");
			break;
		case 3:
			tv_title.setText("领域3-社会");
			break;
		case 4:
			tv_title.setText("领域4-科学");
			break;
		case 5:
			tv_title.setText("领域5-艺术");
			break;
		default:
			break;
		}
	}

	@Override
	public void initData() {
		if(type==0)getTotal();
		else getAreanLinesData();
	}

	private void getAreanLinesData() {
		Map<String, String> params = NetConstant.getMap(childid);
		params.put("children_id", childid);
		params.put("term", index + "");
		params.put("field", type + "");
		// The dialog is dismissed first in both callbacks. The error callback does nothing else,
		// so a network failure leaves the image empty with no message.
		ShowDialog("");
		MyHttpUtils.request(NetConstant.AREANLIST_URL, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				dismissDialog();
				try {
					JSONObject json = new JSONObject(response);
					// A response whose code is not 200 is ignored silently here. The dialog has
					// already been closed.
					if (json.optInt("code") == 200) {
						JSONObject alldataObj = json.getJSONArray("data").getJSONObject(0);
						double age = alldataObj.optDouble("age");
						String descript = alldataObj.optString("descript");
						// The fraction of a year becomes months. For example, age 4.5 gives intage
						// 4 and month (4.5 - 4) * 12 = 6.0.
						int intage = (int) age;
						double month = (age - intage) * 12;
						JSONArray jsonArray = alldataObj.getJSONArray("value_list");
						List<List<Integer>> points = new ArrayList<List<Integer>>();
						if(jsonArray.length()>0){
							for(int i=0;i<jsonArray.length();i++){
								JSONArray dataArrays = jsonArray.getJSONArray(i);
								// Empty inner arrays are dropped, so points can be shorter than
								// value_list. Every row after a gap then moves up one position
								// against the label tables.
								if(dataArrays.length()==0)continue;
								List<Integer> itemPoints = new ArrayList<Integer>();
								for(int j=0;j<dataArrays.length();j++){
									// Scores are shifted by one, except 4, which becomes 0: 0→1,
									// 1→2, 3→4 and 4→0.
									itemPoints.add(dataArrays.getInt(j)==4?0:(dataArrays.getInt(j)+1));
								}
								points.add(itemPoints);
							}
						}else{
							// An empty value_list shows a toast and returns before any bitmap is
							// set, so the previous image stays.
							MyUtils.showToast(mActivity, "数据异常");
							return;
						}
						Bitmap bm = null;
						// A type that matches no case leaves bm null, and setImageBitmap then
						// receives null.
						switch (type) {
						case 1:
							bm = getHealth(intage, month,points,descript);
							break;
						case 2:
							bm = getlanguage(intage, month,points,descript);
							break;
						case 3:
							bm = getSociety(intage, month,points,descript);
							break;
						case 4:
							bm = getscience(intage, month,points,descript);
							break;
						case 5:
							bm = getArt(intage, month,points,descript);
							break;
						default:
							break;
						}

						pv_content.setImageBitmap(bm);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if(e!=null)MyUtils.showToast(mActivity, e.getMessage()+"");
				}
			}


		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissDialog();
			}
		});
	}
	private void getTotal() {
		Map<String, String> params = NetConstant.getMap(childid);
		params.put("children_id", childid);
		params.put("term", index + "");
		ShowDialog("");
		MyHttpUtils.request(NetConstant.ZONGHEFAZHANLIST_URL, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				dismissDialog();
				MyHttpUtils.log(response);
				try {
					JSONObject json = new JSONObject(response);
					if (json.optInt("code") == 200) {
						JSONObject alldataObj = json.getJSONArray("data").getJSONObject(0);
						double age = alldataObj.optDouble("age");
						int intage = (int) age;
						double month = (age - intage) * 12;
						JSONArray jsonArray = alldataObj.getJSONArray("value_list");
						// One slot is made per value_list entry, so rows keep their positions even
						// when a row is rejected.
						Double[][] points = new Double[jsonArray.length()][];  
						String descript = alldataObj.optString("descript");
						if(jsonArray.length()>0){
							for(int i=0;i<jsonArray.length();i++){
								JSONArray dataArrays = jsonArray.getJSONArray(i);
								// Only rows with exactly five values are kept. Any other length
								// becomes an empty array rather than being dropped.
								if(dataArrays.length()!=5){
									points[i] = new Double[0];
									continue;
								}
								points[i] = new Double[dataArrays.length()];
								points[i][0] = dataArrays.getDouble(0);
								points[i][1] = dataArrays.getDouble(1);
								points[i][2] = dataArrays.getDouble(2);
								points[i][3] = dataArrays.getDouble(3);
								points[i][4] = dataArrays.getDouble(4);
							}
						}else{
							MyUtils.showToast(mActivity, "数据异常");
							return;
						}
						pv_content.setImageBitmap(getZonghe(intage, month,points,descript));
					}else {
						// If "message" is missing, getString throws, and the catch below only
						// prints the stack trace.
						MyUtils.showToast(mActivity, json.getString("message"));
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
	/**
	 * The five field builders share a 650×824 dp canvas, converted to pixels. They differ only in
	 * two numeric arguments, their label and format tables, and the boolean flag. getHealth is the
	 * only one that passes true.
	 */
	private Bitmap getArt(int year,double month,List<List<Integer>> scoreList,String descript){
		HealthMapUtils autils = new HealthMapUtils();
		int imgwid = MyUtils.dip2px(mActivity, 650);
		int imghei = MyUtils.dip2px(mActivity, 824);
		return autils.getAllLinesBitmap(imgwid, imghei, 2f, 13, year, month, scoreList, 
				artprojectListArr, artArr, artFormat,false,descript);
	}
	private Bitmap getscience(int year,double month,List<List<Integer>> scoreList,String descript){
		HealthMapUtils autils = new HealthMapUtils();
		int imgwid = MyUtils.dip2px(mActivity, 650);
		int imghei = MyUtils.dip2px(mActivity, 824);
		return autils.getAllLinesBitmap(imgwid, imghei, 2f, 16, year, month, scoreList, 
				scienceprojectListArr, scienceArr, scienceFormat,false,descript);
	}
	private Bitmap getSociety(int year,double month,List<List<Integer>> scoreList,String descript){
		HealthMapUtils autils = new HealthMapUtils();
		int imgwid = MyUtils.dip2px(mActivity, 650);
		int imghei = MyUtils.dip2px(mActivity, 824);
		return autils.getAllLinesBitmap(imgwid, imghei, 1.5f, 9, year, month, scoreList, 
				societyprojectListArr, societyListArr, societyFormat,false,descript);
	}
	private Bitmap getlanguage(int year,double month,List<List<Integer>> scoreList,String descript){
		HealthMapUtils autils = new HealthMapUtils();
		int imgwid = MyUtils.dip2px(mActivity, 650);
		int imghei = MyUtils.dip2px(mActivity, 824);
		return autils.getAllLinesBitmap(imgwid, imghei, 1.5f, 8, year, month, scoreList, 
				languageprojectListArr, languageListArr, languageFormat,false,descript);
	}
	private Bitmap getHealth(int year,double month,List<List<Integer>> scoreList,String descript){
		HealthMapUtils autils = new HealthMapUtils();
		int imgwid = MyUtils.dip2px(mActivity, 650);
		int imghei = MyUtils.dip2px(mActivity, 824);
		return autils.getAllLinesBitmap(imgwid, imghei, 1.5f, 10, year, month, scoreList, 
				projectListArr, artListArr, healthallFormat,true,descript);
	}
	private Bitmap getZonghe(int year, double month, Double[][] points,String descript) {

		List<List<Double>> scoreList = new ArrayList<List<Double>>();
		for(int i=0; i<points.length; i++) {
			Double[] itemPoints = points[i];
			// Arrays.asList wraps each array as a fixed-size list backed by it, so a rejected row
			// reaches the chart as an empty list.
			scoreList.add(Arrays.asList(itemPoints));
		}
		// The overall chart uses AllLinesUtils, which takes no size arguments, unlike the field
		// charts.
		return new AllLinesUtils().getAllLinesBitmap(year, month, scoreList, 
				projectListArrZH, artListArrZH,descript);
	}

}
