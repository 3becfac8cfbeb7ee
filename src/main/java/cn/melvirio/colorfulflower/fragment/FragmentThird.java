/*
 * Shows the user's profile card and a menu of account actions, and sends each tap to the matching
 * screen. onResume calls checkUserId, which paints the avatar, nickname and role label from values
 * read through SpUtils. If a user id is set, it then calls getUserInfo, which fetches fresh data,
 * saves it with MyProtocol.saveUserInfo and repaints the same views from storage. When
 * MyApplication.mID is "0" or empty, onClick opens LoginActivity whichever view was tapped. The
 * parent row calls checkSatus, which asks the server for a status code and picks a screen from it.
 * The view fields are set in initViews and read by checkUserId and by both network callbacks.
 */
package cn.melvirio.colorfulflower.fragment;

import an.melvirio.appoaframework.fragment.BaseFragment;
import an.melvirio.appoaframework.utils.MyUtils;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvirio.colorfulflower.R;
import cn.melvirio.colorfulflower.activity.AboutUSActivity;
import cn.melvirio.colorfulflower.activity.AddChildMenuActivity;
import cn.melvirio.colorfulflower.activity.ChangePwdActivity;
import cn.melvirio.colorfulflower.activity.ChildProtoclActivity;
import cn.melvirio.colorfulflower.activity.FeedbackActivity;
import cn.melvirio.colorfulflower.activity.LoginActivity;
import cn.melvirio.colorfulflower.activity.MsgListActivity;
import cn.melvirio.colorfulflower.activity.UsrInfoActivity;
import cn.melvirio.colorfulflower.application.MyApplication;
import cn.melvirio.colorfulflower.constant.NetConstant;
import cn.melvirio.colorfulflower.dialog.DefaultHintDialog;
import cn.melvirio.colorfulflower.dialog.HintDialogListener;
import cn.melvirio.colorfulflower.dialog.SelectChildTypeDialog;
import cn.melvirio.colorfulflower.protocol.MyProtocol;
import cn.melvirio.colorfulflower.utils.MyHttpUtils;
import cn.melvirio.colorfulflower.utils.SpUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的
 * 
 */
public class FragmentThird extends BaseFragment implements View.OnClickListener {
	/**
	 * Filled by Glide in checkUserId and getUserInfo, and falls back to the def_ava drawable when
	 * loading fails.
	 */
	private ImageView iv_avater;
	private TextView tv_nickname;
	private TextView tv_idtype;
	/**
	 * group_type values "0" and "1" show this row and "2" and "3" hide it; any other value leaves
	 * its visibility unchanged.
	 */
	private LinearLayout ll_iamparent;
	private ImageView iv_addchild;
	private TextView tv_addchild;

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		// An id of "0" or empty counts as logged out, so every handled click goes to login instead
		// of its menu action.
		if (MyApplication.mID.equals("0") || TextUtils.isEmpty(MyApplication.mID)) {
			startActivity(new Intent(context, LoginActivity.class));
		} else {
			switch (v.getId()) {
			case R.id.ll_menu5:// 退出登录
				 // Logout happens only in the confirm callback; cancelling leaves the stored data
				 // and the id unchanged.
				 new DefaultHintDialog(context).showHintDialog("取消", "确定退出", "提示", "您正在退出登录，是否确认退出？", new HintDialogListener() {
					 @Override
					 public void clickConfirmButton() {
						 // Both the default preferences and SpUtils data are cleared before the id
						 // is reset, so no cached nickname, avatar or group_type outlives the
						 // session.
						 SharedPreferences sp = SpUtils.getDefaultSharedPreferences(MyUtils.getContext());
						 sp.edit().clear().commit();
						 SpUtils.clearData(context);
						 // Setting the id to "0" makes the logged-out checks here and in
						 // checkUserId take the login path.
						 MyApplication.mID = "0";
						 startActivity(new Intent(context, LoginActivity.class));
						 // Finishing the host activity after starting login takes this profile
						 // screen off the back stack.
						 context.finish();
					 }
				 });
				break;
			case R.id.ll_menu1: // 修改密码
				startActivity(new Intent(context, ChangePwdActivity.class));
				break;
			case R.id.ll_menu2: // 意见反馈
				startActivity(new Intent(context, FeedbackActivity.class));
				break;
			case R.id.ll_menu3: // 关于我们
				startActivity(new Intent(context, AboutUSActivity.class));
				break;
			case R.id.ll_iamparent://显示添加孩子或者转换身份
				checkSatus();
				break;
			case R.id.iv_rightimg:
				startActivity(new Intent(context, MsgListActivity.class));
				break;
			case R.id.ll_personinfo:
				startActivity(new Intent(context, UsrInfoActivity.class));
				break;

			default:
				break;
			}
		}
	}

	// 查看当前状态
	private void checkSatus() {
		// The request map comes from NetConstant.getMap for this id, and user_id is added to it
		// explicitly.
		Map<String, String> params = NetConstant.getMap(MyApplication.mID);
		params.put("user_id", MyApplication.mID); // User_id
		// The loading dialog opened here is dismissed first thing in both the success and the
		// error listener.
		ShowDialog("");
		MyHttpUtils.request(NetConstant.CURRENTCHILDSTATUS_URL, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				dismissDialog();
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.optInt("code") == 200) {
						// Only the first element of data is read; an empty array throws
						// JSONException, which is caught below, so nothing opens.
						JSONObject object = jsonObject.getJSONArray("data").getJSONObject(0);
						final String status = object.optString("status");
						// The status picks the route: "0" opens a chooser, "1" opens
						// AddChildMenuActivity with type 0, "3" opens it with type 1, "2" or "4"
						// shows a pending-review toast, and any other value does nothing.
						if (status.equals("0")) {
							new SelectChildTypeDialog(context, new SelectChildTypeDialog.OnGenderSelectListener() {
								
								@Override
								public void onChildTypeSelect(int type) {
									// In the chooser, choice 0 matches status "1" (add child, type
									// 0), and choice 1 opens ChildProtoclActivity.
									switch (type) {
									case 0:
										startActivity(new Intent(context,AddChildMenuActivity.class).putExtra("type", 0));
										break;
										
									case 1:
										startActivity(new Intent(context,ChildProtoclActivity.class));
										break;
									}
									
								}
							}).showDialog();
						} else if (status.equals("1")) {
							// 添加孩子
							startActivity(new Intent(context, AddChildMenuActivity.class).putExtra("type", 0));
						}else if(status.equals("3")){
							//转换身份
							startActivity(new Intent(context,AddChildMenuActivity.class).putExtra("type", 1));
						}else if(status.equals("2") || status.equals("4")){
							MyUtils.showToast(context, "您添加的儿童信息正在审核中，请耐心等待后台审核", Gravity.CENTER);
						}
					}else{
						// For any code other than 200, the server's message field is shown as a
						// toast.
						MyUtils.showToast(context, jsonObject.optString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				dismissDialog();
				// Network or server failure only shows a toast; the user stays on this screen and
				// can tap again.
				MyUtils.showToast(context, "服务器连接失败，请检查网络", Gravity.CENTER);
			}
		});

	}

	@Override
	public void initData() {

	}

	/**
	 * 初始化fragment的布局
	 * 
	 * @param inflater
	 * @param container
	 * 
	 * @return View
	 */
	@Override
	public View onCreateThisFragment(LayoutInflater inflater, ViewGroup container) {
		// Inflates the layout with no parent, so the returned view is not attached to the
		// container.
		return View.inflate(context, R.layout.fragment_fifth, null);
	}

	/**
	 * 初始化view
	 * 
	 * @param view
	 */
	@Override
	public void initViews(View view) {
		// Every clickable row shares this fragment as its listener, and onClick tells them apart
		// by view id.
		iv_avater = (ImageView) view.findViewById(R.id.iv_avater);
		ll_iamparent = (LinearLayout) view.findViewById(R.id.ll_iamparent);
		view.findViewById(R.id.ll_personinfo).setOnClickListener(this);
		view.findViewById(R.id.iv_rightimg).setOnClickListener(this);
		ll_iamparent.setOnClickListener(this);
		view.findViewById(R.id.ll_menu1).setOnClickListener(this);
		view.findViewById(R.id.ll_menu2).setOnClickListener(this);
		view.findViewById(R.id.ll_menu3).setOnClickListener(this);
		view.findViewById(R.id.ll_menu4).setOnClickListener(this);
		view.findViewById(R.id.ll_menu5).setOnClickListener(this);
		tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
		tv_idtype = (TextView) view.findViewById(R.id.tv_idtype);
		iv_addchild = (ImageView) view.findViewById(R.id.iv_addchild);
		tv_addchild = (TextView) view.findViewById(R.id.tv_addchild);
	}

	public void notifyI() {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshing on every resume shows changes made on the login, profile or child screens
		// once the user returns here.
		checkUserId();
	}

	/**
	 * 按登录状态刷新用户信息显示
	 */
	private void checkUserId() {
		// Logged-out state shows the default avatar, a login prompt and an empty role label.
		if (MyApplication.mID.equals("0") || TextUtils.isEmpty(MyApplication.mID)) {
			Glide.with(context).load(R.drawable.def_ava).error(R.drawable.def_ava).into(iv_avater);
			tv_nickname.setText("请登录");
			tv_idtype.setText("");
		} else {
			// Cached values are shown at once, so the card is filled before the server replies.
			String nickname = (String) SpUtils.getData(context, "nickname", "");
			String avater = (String) SpUtils.getData(context, "avatar", "");
			if (TextUtils.isEmpty(nickname)) {
				tv_nickname.setText("请设置昵称");
			} else {
				tv_nickname.setText(nickname);
			}
			Glide.with(context).load(avater).error(R.drawable.def_ava).into(iv_avater);
			// A missing group_type defaults to "0", so a user with no stored role is shown as a
			// visitor with the parent-verification entry.
			String grouptype = (String) SpUtils.getData(context, "group_type", "0");
			if (grouptype.equals("0")) {
				tv_idtype.setText("游客");
				iv_addchild.setImageResource(R.drawable.p_icon_1);
				tv_addchild.setText("家长认证");
				ll_iamparent.setVisibility(View.VISIBLE);
			} else if (grouptype.equals("1")) {
				// 显示添加孩子
				ll_iamparent.setVisibility(View.VISIBLE);
				iv_addchild.setImageResource(R.drawable.addsend_icon);
				tv_addchild.setText("添加儿童");
				tv_idtype.setText("家长");
			} else if (grouptype.equals("2")) {
				// 老师
				ll_iamparent.setVisibility(View.GONE);
				tv_idtype.setText("老师");
			} else if (grouptype.equals("3")) {
				ll_iamparent.setVisibility(View.GONE);
				tv_idtype.setText("行政");
			}
			// Runs only for a logged-in user; its reply repaints the same views from the newly
			// saved data.
			getUserInfo();
		}
	}

	/**
	 * 获取当前用户信息
	 */
	private void getUserInfo() {
		// Unlike checkSatus, this request shows no loading dialog, so the cached display stays
		// visible while it runs.
		Map<String, String> params = NetConstant.getMap(MyApplication.mID);
		params.put("user_id", MyApplication.mID); // User_id
		MyHttpUtils.request(NetConstant.GETUSERINFO_URL, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.optInt("code") == 200) {
						JSONArray array = jsonObject.getJSONArray("data");
						JSONObject object = array.getJSONObject(0);
						// 保存用户信息
						MyProtocol.saveUserInfo(object);
						// Nickname and avatar are read back from SpUtils after the save, so the
						// display comes from stored values rather than straight from the JSON
						// object.
						String nickname = (String) SpUtils.getData(context, "nickname", "");
						String avater = (String) SpUtils.getData(context, "avatar", "");
						if (TextUtils.isEmpty(nickname)) {
							tv_nickname.setText("请设置昵称");
						} else {
							tv_nickname.setText(nickname);
						}
						// Loading against the activity ties the Glide request to that activity's
						// lifecycle; Glide refuses a destroyed one, and this reply can arrive
						// after the screen has closed.
						if (!context.isDestroyed()) {
							Glide.with(context).load(avater).error(R.drawable.def_ava).into(iv_avater);
						}
						// Same role mapping as in checkUserId: "0" visitor, "1" parent, "2"
						// teacher, "3" administration, using the defaulted group_type.
						String grouptype = (String) SpUtils.getData(context, "group_type", "0");
						if (grouptype.equals("0")) {
							ll_iamparent.setVisibility(View.VISIBLE);
							tv_idtype.setText("游客");
							iv_addchild.setImageResource(R.drawable.p_icon_1);
							tv_addchild.setText("家长认证");
						} else if (grouptype.equals("1")) {
							// 显示添加孩子
							ll_iamparent.setVisibility(View.VISIBLE);
							iv_addchild.setImageResource(R.drawable.addsend_icon);
							tv_addchild.setText("添加儿童");
							tv_idtype.setText("家长");
						} else if (grouptype.equals("2")) {
							// 老师
							ll_iamparent.setVisibility(View.GONE);
							tv_idtype.setText("老师");
						} else if (grouptype.equals("3")) {
							ll_iamparent.setVisibility(View.GONE);
							tv_idtype.setText("行政");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			// Failures are ignored here, so the cached values drawn by checkUserId stay on screen.
			@Override
			public void onErrorResponse(VolleyError arg0) {
			}
		});
	}
}
