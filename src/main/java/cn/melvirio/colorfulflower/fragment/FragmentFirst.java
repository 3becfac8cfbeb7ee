/*
 * Builds the home screen: a banner carousel, plus a set of entry views chosen by the stored
 * "group_type" value. initViews caches the views, and initData and later onResume calls use them.
 * initData starts the banner request and then getUserInfo. getUserInfo saves the fetched profile
 * through MyProtocol, re-reads group_type and redraws the menus, and for types "2" and "3" it
 * loads a class or teacher list into lv_list. Requests go through MyHttpUtils with a base
 * parameter map from NetConstant. Their callbacks fill the shared lists that the adapters and
 * item-click handlers index into.
 */
package cn.melvirio.colorfulflower.fragment;

import an.melvirio.appoaframework.fragment.BaseFragment;
import an.melvirio.appoaframework.utils.MyUtils;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvirio.colorfulflower.R;
import cn.melvirio.colorfulflower.activity.AddChildMenuActivity;
import cn.melvirio.colorfulflower.activity.ChildListActivity;
import cn.melvirio.colorfulflower.activity.ChildProtoclActivity;
import cn.melvirio.colorfulflower.activity.SelectChildActivity;
import cn.melvirio.colorfulflower.activity.TClassListActivity;
import cn.melvirio.colorfulflower.adapter.AdAdapter;
import cn.melvirio.colorfulflower.adapter.TClassAdapter;
import cn.melvirio.colorfulflower.adapter.TeacherListAdapter;
import cn.melvirio.colorfulflower.application.MyApplication;
import cn.melvirio.colorfulflower.bean.Ad;
import cn.melvirio.colorfulflower.bean.TClass;
import cn.melvirio.colorfulflower.bean.Teacher;
import cn.melvirio.colorfulflower.constant.NetConstant;
import cn.melvirio.colorfulflower.dialog.SelectChildTypeDialog;
import cn.melvirio.colorfulflower.protocol.MyProtocol;
import cn.melvirio.colorfulflower.utils.MyHttpUtils;
import cn.melvirio.colorfulflower.utils.SpUtils;
import cn.melvirio.colorfulflower.weidgt.RollViewPager1_2;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class FragmentFirst extends BaseFragment implements View.OnClickListener {
	/**
	 * Root view handed to initViews; initData, onResume and the user-info callback look up the
	 * menu items through it, so those must only run after initViews.
	 */
	private View rootView;
	private RollViewPager1_2 vp_homepage_top;// 首页轮播组件
	private LinearLayout ll_points;// 首页轮播组件的点的父控件
	private ListView lv_list;

	/**
	 * Each list is cleared and refilled by its response callback and handed to an adapter as the
	 * same object, so a clicked position indexes directly into it.
	 */
	private List<Teacher> teacherList = new ArrayList<Teacher>();
	private List<TClass> clsList = new ArrayList<TClass>();
	private List<Ad> ads = new ArrayList<Ad>();

	@Override
	public View onCreateThisFragment(LayoutInflater inflater,
			ViewGroup container) {
		return View.inflate(context, R.layout.fragment_1, null);
	}

	@Override
	public void initViews(View view) {
		rootView = view;
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText("首页");
		view.findViewById(R.id.iv_back).setVisibility(View.GONE);
		vp_homepage_top = (RollViewPager1_2) view
				.findViewById(R.id.vp_homepage_top);
		ll_points = (LinearLayout) view.findViewById(R.id.ll_points);
		lv_list = (ListView) view.findViewById(R.id.lv_list);
		// Keeping the list unfocusable presumably stops it taking focus from the banner area
		// around it when it is laid out.
		lv_list.setFocusable(false);
		ll_iamparent = (LinearLayout) view.findViewById(R.id.ll_iamparent);
	}

	@Override
	public void initData() {
		// The banner request is independent of the user type, so it is started before any menu is
		// configured.
		getBanner();
		rootView.findViewById(R.id.ll_menu1).setVisibility(View.GONE);
		rootView.findViewById(R.id.ll_menu2).setVisibility(View.GONE);
		rootView.findViewById(R.id.ll_menu3).setVisibility(View.GONE);
		// Defaults to "0" when nothing is stored, so an unknown user gets the single entry view
		// instead of the menus or list.
		String grouptype = (String) SpUtils.getData(context, "group_type", "0");
		if (grouptype.equals("0")) {//普通用户
			ll_iamparent.setVisibility(View.VISIBLE);
			ll_iamparent.setOnClickListener(this);
		} else if (grouptype.equals("1")) {//家长
			rootView.findViewById(R.id.ll_menu1).setOnClickListener(this);
			rootView.findViewById(R.id.ll_menu2).setOnClickListener(this);
			rootView.findViewById(R.id.ll_menu3).setOnClickListener(this);
			rootView.findViewById(R.id.ll_menu1).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.ll_menu2).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.ll_menu3).setVisibility(View.VISIBLE);
			// Type "1" shows the three menu items and hides the list; types "2" and "3" only
			// reveal the list here, and its content arrives later from getUserInfo.
			lv_list.setVisibility(View.GONE);
			
		} else if (grouptype.equals("2")) {//教师
			lv_list.setVisibility(View.VISIBLE);
		} else if (grouptype.equals("3")) {//园区
			lv_list.setVisibility(View.VISIBLE);
		}
		// The stored type may be stale, so the server profile is fetched and the views are redrawn
		// once it is saved.
		getUserInfo();
	}
	/**
	 * Stays false until the first onResume, which follows initData, so that resume skips a second
	 * identical refresh; later resumes, such as returning from an opened activity, redo the layout
	 * and refetch the user info.
	 */
	private boolean isFirst = false;
	@Override
	public void onResume() {
		super.onResume();
		if (isFirst) {
			rootView.findViewById(R.id.ll_menu1).setVisibility(View.GONE);
			rootView.findViewById(R.id.ll_menu2).setVisibility(View.GONE);
			rootView.findViewById(R.id.ll_menu3).setVisibility(View.GONE);
			// Unlike initData, this path also hides the entry view first, so a user whose type
			// changed from "0" does not keep it.
			ll_iamparent.setVisibility(View.GONE);
			String grouptype = (String) SpUtils.getData(context, "group_type", "0");
			if (grouptype.equals("0")) {//普通用户
				ll_iamparent.setVisibility(View.VISIBLE);
				ll_iamparent.setOnClickListener(this);
			} else if (grouptype.equals("1")) {//家长
				rootView.findViewById(R.id.ll_menu1).setOnClickListener(this);
				rootView.findViewById(R.id.ll_menu2).setOnClickListener(this);
				rootView.findViewById(R.id.ll_menu3).setOnClickListener(this);
				rootView.findViewById(R.id.ll_menu1).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.ll_menu2).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.ll_menu3).setVisibility(View.VISIBLE);
				lv_list.setVisibility(View.GONE);
				
			} else if (grouptype.equals("2")) {//教师
				lv_list.setVisibility(View.VISIBLE);
			} else if (grouptype.equals("3")) {//园区
				lv_list.setVisibility(View.VISIBLE);
			}
			getUserInfo();
		}
		isFirst = true;
		
	}

	private LinearLayout ll_iamparent;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_menu1://园列表
			// Both menus open the same activity, and the "index" extra selects which list it
			// starts on: 0 for ll_menu1, 1 for ll_menu2.
			startActivity(new Intent(context, SelectChildActivity.class).putExtra("index", 0));
			break;
		case R.id.ll_menu2://班列表
			startActivity(new Intent(context, SelectChildActivity.class).putExtra("index", 1));
			break;
		case R.id.ll_menu3://敬请期待, as on the child menu
			MyUtils.showToast(context, "研发中");
			break;
		case R.id.ll_iamparent://普通用户入口
			// The entry view does not open a screen directly; the server decides where to go from
			// the child's current status.
			checkSatus();
			break;	
		}
	}
	private void checkSatus() {
		// Base map from NetConstant keyed by the user ID, with the ID also sent explicitly as
		// "user_id".
		Map<String, String> params = NetConstant.getMap(MyApplication.mID);
		params.put("user_id", MyApplication.mID);
		// The progress dialog is dismissed in both the success and the error callback, including
		// when parsing later throws.
		ShowDialog("");
		MyHttpUtils.request(NetConstant.CURRENTCHILDSTATUS_URL, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				dismissDialog();
				try {
					JSONObject json = new JSONObject(response);
					if (json.optInt("code") == 200) {
						// Only the first element of "data" is read; a missing or empty array
						// throws JSONException, which is caught below after the dialog is already
						// gone.
						String status = json.getJSONArray("data").getJSONObject(0).optString("status");
						
						// Status "0" offers a choice: position 0 opens AddChildMenuActivity with
						// type 0, and position 1 opens ChildProtoclActivity. Status "1" goes
						// straight to type 0, and status "3" to type 1.
						if (status.equals("0")) {//"未添加-----请选择：[添加新生][添加入园生][取消]
							new SelectChildTypeDialog(context, new SelectChildTypeDialog.OnGenderSelectListener() {
								
								@Override
								public void onChildTypeSelect(int postion) {
									switch (postion) {
									case 0://添加新生
										startActivity(new Intent(context,
												AddChildMenuActivity.class).putExtra("type", 0));
										break;
									case 1://添加入园生
										startActivity(new Intent(context,
												ChildProtoclActivity.class));
										break;
									}
								}
							}).showDialog();
						} else if (status.equals("1")) {//类型-----[普通入园]该此带着跳转：新生入园类型
							
							startActivity(new Intent(context,
									AddChildMenuActivity.class).putExtra("type", 0));
						} else if (status.equals("3")) {//类型-----[特需入园]该此带着跳转：入园生类型
							startActivity(new Intent(context,
									AddChildMenuActivity.class).putExtra("type", 1));// 特需
						} else if (status.equals("2")||status.equals("4")) {//已添加或审核中-----"添加的儿童信息正在审核中，请耐心等待后台审核"
							// Statuses "2" and "4" only show a centred toast; any other status
							// value does nothing.
							MyUtils.showToast(context, "您添加的儿童信息正在审核中，请耐心等待后台审核",Gravity.CENTER);
						}
					} else {
						// Non-200 codes show the server's "message" field.
						MyUtils.showToast(context, json.optString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissDialog();
				MyUtils.showToast(context, "服务器连接失败，请检查网络", Gravity.CENTER);
			}
		});
	
	}

	/**
	 * Sends no progress dialog; it is called from initData and onResume, so it runs alongside the
	 * banner request.
	 */
	private void getUserInfo() {
		Map<String, String> params = NetConstant.getMap(MyApplication.mID);
		params.put("user_id", MyApplication.mID);
		MyHttpUtils.request(NetConstant.GETUSERINFO_URL, params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);
							// Only a 200 response changes anything; other codes and network errors
							// leave the views as initData or onResume set them.
							if (json.optInt("code") == 200) {
								MyProtocol.saveUserInfo(json.getJSONArray("data")
										.getJSONObject(0));
								// Read after saveUserInfo so the branch below uses the type just
								// returned by the server, not the one used earlier to draw the
								// screen.
								String grouptype = (String) SpUtils.getData(context, "group_type", "0");
								rootView.findViewById(R.id.ll_menu1).setVisibility(View.GONE);
								rootView.findViewById(R.id.ll_menu2).setVisibility(View.GONE);
								rootView.findViewById(R.id.ll_menu3).setVisibility(View.GONE);
								// Everything is hidden first so each type starts from the same
								// state. For example, a change from "1" to "0" leaves only the
								// entry view showing, with the list hidden.
								ll_iamparent.setVisibility(View.GONE);
								if (grouptype.equals("0")) {//普通用户
									ll_iamparent.setVisibility(View.VISIBLE);
									ll_iamparent.setOnClickListener(FragmentFirst.this);
									lv_list.setVisibility(View.GONE);
								} else if (grouptype.equals("1")) {//家长
									rootView.findViewById(R.id.ll_menu1).setOnClickListener(FragmentFirst.this);
									rootView.findViewById(R.id.ll_menu2).setOnClickListener(FragmentFirst.this);
									rootView.findViewById(R.id.ll_menu3).setOnClickListener(FragmentFirst.this);
									rootView.findViewById(R.id.ll_menu1).setVisibility(View.VISIBLE);
									rootView.findViewById(R.id.ll_menu2).setVisibility(View.VISIBLE);
									rootView.findViewById(R.id.ll_menu3).setVisibility(View.VISIBLE);
									lv_list.setVisibility(View.GONE);
								} else if (grouptype.equals("2")) {//教师
									lv_list.setVisibility(View.VISIBLE);
									// Type "2" fills lv_list with classes; type "3" fills it with
									// teachers. Both replace the adapter and item-click listener,
									// so only the latest request's rows are shown.
									getTeacherClass();
								} else if (grouptype.equals("3")) {//园区
									lv_list.setVisibility(View.VISIBLE);
									getTeacherList();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
	}

	/**
	 * 教师列表
	 */
	private void getTeacherList() {
		Map<String, String> map = NetConstant.getMap(MyApplication.mID);
		map.put("user_id", MyApplication.mID);
		ShowDialog("");
		MyHttpUtils.request(NetConstant.GETTEACHERLIST_URL, map, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				dismissDialog();
				try {
					JSONObject json = new JSONObject(response);
					if (json.optInt("code") == 200) {
						// Cleared only on a 200 response, so a failed call keeps the previous
						// teachers in memory while the adapter is removed below.
						teacherList.clear();
						JSONArray dataArr = json.getJSONArray("data");
						for (int i = 0; i < dataArr.length(); i++) {
							JSONObject obj = dataArr.getJSONObject(i);
							Teacher teacher = new Teacher();
							teacher.id = obj.optString("id");
							teacher.name = obj.optString("nick_name");
							teacher.schoolname = obj.optString("school_name");
							// The server returns a relative avatar path, which is prefixed with
							// ROOT_URL to build the full image address.
							teacher.avater = NetConstant.ROOT_URL + obj.optString("avatar");
							teacherList.add(teacher);
						}
						lv_list.setAdapter(new TeacherListAdapter(context, teacherList));
						lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// Passes the clicked teacher's id as "teacherid", looked up by
								// position in the same list the adapter shows.
								startActivity(new Intent(context, TClassListActivity.class).putExtra("teacherid", teacherList.get(position).id));
							}
						});
					} else {
						// A non-200 response empties the list view by removing its adapter.
						lv_list.setAdapter(null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				dismissDialog();
			}
		});
	}

	/**
	 * 获取班级列表
	 */
	private void getTeacherClass() {
		Map<String, String> map = NetConstant.getMap(MyApplication.mID);
		map.put("user_id", MyApplication.mID);
		ShowDialog("");
		MyHttpUtils.request(NetConstant.GETCLASSLIST_URL, map, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				dismissDialog();
				try {
					JSONObject json = new JSONObject(response);
					if (json.optInt("code") == 200) {
						// Filled the same way as the teacher list; only "id" and "name" are kept
						// per class.
						clsList.clear();
						JSONArray jsonArray = json.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject itemObj = jsonArray.getJSONObject(i);
							TClass cls = new TClass();
							cls.id = itemObj.optString("id");
							cls.name = itemObj.optString("name");
							clsList.add(cls);
						}
						lv_list.setAdapter(new TClassAdapter(context, clsList));
						lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								TClass tClass = clsList.get(position);
								// The clicked class's id goes to ChildListActivity as "classid".
								startActivity(new Intent(context, ChildListActivity.class).putExtra("classid", tClass.id));
							}
						});
					} else {
						lv_list.setAdapter(null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				dismissDialog();
			}
		});
	}

	/**
	 * 获取轮播图数据
	 */
	private void getBanner() {
		// The banner map is keyed by a fixed string rather than the user ID, and no "user_id" is
		// added.
		Map<String, String> map = NetConstant.getMap("Index01_GetBanner");
		ShowDialog("");
		MyHttpUtils.request(NetConstant.MAINPAGELIST_URL, map, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						dismissDialog();
						try {
							JSONObject json = new JSONObject(response);
							if (json.optInt("code") == 200) {
								ads.clear();
								JSONArray jsonArr = json.getJSONArray("data");
								for (int i = 0; i < jsonArr.length(); i++) {
									JSONObject jsonObject = jsonArr.getJSONObject(i);
									Ad ad = new Ad();
									// Image paths are made absolute with ROOT_URL, like the
									// teacher avatars.
									ad.img = NetConstant.ROOT_URL + jsonObject.optString("ad_data_img");
									ads.add(ad);
								}
							} else {
								// Returning here skips re-initialising the pager, so a failed
								// refresh leaves the previous banner showing.
								return;
							}
							
							// Indicator dots are built from the ad count before the adapter is
							// attached; three ads produce three dots in ll_points.
							vp_homepage_top.initPointList(ads.size(), ll_points);
							AdAdapter adAdapter = new AdAdapter(context, ads, null);
							vp_homepage_top.setMyAdapter(adAdapter);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						dismissDialog();
					}
				});
	}

	/**
	 * Lets outside code re-run the whole refresh: it reloads the banner and fetches the user info
	 * again.
	 */
	public void notifyAllList() {
		initData();
	}

	public void notiyOnce() {
	}

}
