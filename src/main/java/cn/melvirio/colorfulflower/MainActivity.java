/*
 * Hosts three tab fragments in one container and switches between them from a bar of three
 * icon-and-label tabs. setTabSelection hides every created fragment and resets all tab styling. It
 * then either creates the chosen fragment on its first visit or shows and refreshes it later. The
 * field which records the selected index, and callers set it themselves. onActivityResult and
 * onResume use which to pass results or refreshes to the visible fragment. Startup also schedules
 * a batch of runtime permission requests and registers a local broadcast receiver that onDestroy
 * unregisters.
 */
package cn.melvirio.colorfulflower;

import an.melvirio.appoaframework.utils.MyUtils;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvirio.colorfulflower.fragment.FragmentFirst;
import cn.melvirio.colorfulflower.fragment.FragmentSecond;
import cn.melvirio.colorfulflower.fragment.FragmentThird;
import cn.melvirio.colorfulflower.utils.SafeUtils;

public class MainActivity extends CFBaseActivity implements View.OnClickListener {

	public static final String ACTION_GET_UN_READ_COUNT = "cn.melvirio.casemana.get.un.read.count";

	/**
	 * Set to the running instance in onCreateThisActivity and cleared in onDestroy, so readers
	 * must expect null once the activity is gone.
	 */
	public static MainActivity activity;

	private FragmentManager fm = getSupportFragmentManager();

	private Handler handler;

	private boolean isFous;

	public static boolean hasInitSuccess;

	private int count1, count2, count3;

	private TextView tv1, tv2, tv3;

	private LinearLayout ll_tab1, ll_tab2, ll_tab3;

	private ImageView iv_tab1, iv_tab2, iv_tab3;

	public FragmentFirst fragmentFirst;

	public FragmentThird fragmentThird;
	private FragmentSecond fragmentSecond;

	/**
	 * Registered for ACTION_GET_UN_READ_COUNT with LocalBroadcastManager in onCreateThisActivity;
	 * onDestroy unregisters it, so both calls must stay paired.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if (TextUtils.equals(intent.getAction(),
						ACTION_GET_UN_READ_COUNT)) {
				}
			}
		}
	};
	/**
	 * Index of the selected tab: 0, 1 or 2. setTabSelection does not change it, so every caller
	 * sets it before switching.
	 */
	public int which = 0;

	@SuppressLint("InlinedApi")
	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.activity_main);
		activity = this;

		setStatusBearColor(ContextCompat.getColor(mActivity,
				R.color.themeColor));
		// The handler ignores the message code and requests the whole permission list whenever any
		// message arrives; only the single delayed message below triggers it.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				SafeUtils.requestPermission(mActivity, "android.permission.INTERNET", 1);
				SafeUtils.requestPermission(mActivity, "android.permission.WRITE_EXTERNAL_STORAGE", 2);
				SafeUtils.requestPermission(mActivity, "android.permission.MOUNT_UNMOUNT_FILESYSTEMS", 3);
				SafeUtils.requestPermission(mActivity, "android.permission.READ_EXTERNAL_STORAGE", 4);
				SafeUtils.requestPermission(mActivity, "android.permission.CAMERA", 5);
				SafeUtils.requestPermission(mActivity, "android.permission.READ_PHONE_STATE", 100);
				SafeUtils.requestPermission(mActivity, "android.permission.ACCESS_FINE_LOCATION", 101);
				SafeUtils.requestPermission(mActivity, "android.permission.ACCESS_COARSE_LOCATION", 102);
				SafeUtils.requestPermission(mActivity, "android.permission.WRITE_EXTERNAL_STORAGE", 104);
			}
		};
		
		SharedPreferences sp = getSharedPreferences("FIRSTOPEN_KEY_SP2",
	             Context.MODE_PRIVATE);		
		// commit writes synchronously, so the value is stored before startup continues.
		sp.edit().putString("isfist","123").commit();
		
		// Defers the permission requests by one second after creation; the what value 2 is never
		// read by the handler.
		handler.sendEmptyMessageDelayed(2, 1000);

		getUp();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_GET_UN_READ_COUNT);
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
				filter);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// which is 2 only after setTabSelection(2) has run, and that call creates fragmentThird,
		// so the refresh here finds it set.
		if(which == 2) {
			fragmentThird.notifyI();
		}
	}

	private void getUp() {

	}

	@Override
	public void initViews() {
		ll_tab1 = (LinearLayout) findViewById(R.id.ll_tab1);
		ll_tab2 = (LinearLayout) findViewById(R.id.ll_tab2);
		ll_tab3 = (LinearLayout) findViewById(R.id.ll_tab3);

		iv_tab1 = (ImageView) findViewById(R.id.iv_tab1);
		iv_tab2 = (ImageView) findViewById(R.id.iv_tab2);
		iv_tab3 = (ImageView) findViewById(R.id.iv_tab3);

		tv1 = (TextView) findViewById(R.id.tv_tab1);
		tv2 = (TextView) findViewById(R.id.tv_tab2);
		tv3 = (TextView) findViewById(R.id.tv_tab3);

		ll_tab1.setOnClickListener(this);
		ll_tab2.setOnClickListener(this);
		ll_tab3.setOnClickListener(this);

		setTabSelection(0);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Resets all three tabs to the unselected icon and color; setTabSelection then highlights just
	 * the chosen one.
	 */
	private void unselect_img() {
		iv_tab1.setImageResource(R.drawable.main_c1);
		iv_tab2.setImageResource(R.drawable.main_c2);
		iv_tab3.setImageResource(R.drawable.main_c3);
		tv1.setTextColor(ContextCompat.getColor(mActivity,R.color.tabunSelect));
		tv2.setTextColor(ContextCompat.getColor(mActivity,R.color.tabunSelect));
		tv3.setTextColor(ContextCompat.getColor(mActivity,R.color.tabunSelect));
	}

	@Override
	public void initData() {

	}
	

	@Override
	public void onClick(View v) {
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		hideFragments(fragmentTransaction);
		// Clicking the tab that is already selected leaves the tabs as they are, since the which
		// check skips setTabSelection.
		switch (v.getId()) {
		case R.id.ll_tab1:
			if(which != 0){
				which = 0;
				setTabSelection(0);
			}
			break;
		case R.id.ll_tab2:
			if(which != 1){
				which = 1;;
				setTabSelection(1);
			}
			break;
		case R.id.ll_tab3:
			if(which != 2){
				which = 2;
				setTabSelection(2);
			}
			break;
		}
	}

	/**
	 * 
	 * @param fragmentTransaction
	 *            隐藏
	 */
	private void hideFragments(FragmentTransaction fragmentTransaction) {
		if (fragmentFirst != null) {
			fragmentTransaction.hide(fragmentFirst);
		}
		if (fragmentThird != null) {
			fragmentTransaction.hide(fragmentThird);
		}
		if(fragmentSecond != null){
			fragmentTransaction.hide(fragmentSecond);
		}
	}

	/**
	 * Hides every created fragment, then adds the chosen one on its first visit or shows and
	 * refreshes it on later visits. An index other than 0 to 2 leaves all fragments hidden and all
	 * tabs unselected.
	 */
	public void setTabSelection(int tab) {
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		hideFragments(fragmentTransaction);
		unselect_img();
		switch (tab) {
		case 0:

			if (fragmentFirst == null) {
				fragmentFirst = new FragmentFirst();
				fragmentTransaction.add(R.id.ll_container, fragmentFirst);
			} else {
				fragmentTransaction.show(fragmentFirst);
				fragmentFirst.notifyAllList();

			}
			iv_tab1.setImageResource(R.drawable.main_s1);
			tv1.setTextColor(ContextCompat.getColor(mActivity, R.color.appstyle_textcolor));
			break;
		case 1:
			if(fragmentSecond == null){
				fragmentSecond = new FragmentSecond();
				fragmentTransaction.add(R.id.ll_container, fragmentSecond);
			}else{
				fragmentTransaction.show(fragmentSecond);
				fragmentSecond.notifyAllList();
			}
			iv_tab2.setImageResource(R.drawable.main_s2);
			tv2.setTextColor(ContextCompat.getColor(mActivity, R.color.appstyle_textcolor));
			break;
		case 2:

			if (fragmentThird == null) {
				fragmentThird = new FragmentThird();
				fragmentTransaction.add(R.id.ll_container, fragmentThird);
			} else {
				fragmentTransaction.show(fragmentThird);
				fragmentThird.notifyI();
			}
			iv_tab3.setImageResource(R.drawable.main_s3);
			tv3.setTextColor(ContextCompat.getColor(mActivity, R.color.appstyle_textcolor));
			break;
		}
		// commitAllowingStateLoss lets the switch happen even after the activity state has been
		// saved, at the cost that the change may be lost when state is restored.
		fragmentTransaction.commitAllowingStateLoss();
	}

	long waitTime = 2000;
	long touchTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			long currentTime = System.currentTimeMillis();
			// Back must be pressed twice within waitTime ms to exit. A press at 10000 with
			// touchTime 0 shows the toast and stores 10000. A press at 11500 differs by 1500 and
			// finishes. One at 12500 differs by 2500 and restarts the wait.
			if ((currentTime - touchTime) >= waitTime) {
				MyUtils.showToast(mActivity, "再按一次，退出程序");
				touchTime = currentTime;
			} else {
				this.finish();
			}
			// Returning true consumes the back key, so this path never reaches onBackPressed;
			// other keys return false as unhandled.
			return true;

		} else {
			return false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result codes are checked before the request code, so a request 52 that returns result 63
		// with data takes the first branch. Anything unmatched goes to the fragment of the current
		// tab.
		if (resultCode == 63 && data != null) {
			fragmentFirst.notiyOnce();
		} else if (resultCode == 13 && data != null) {
		
		} else if (requestCode == 52) {
			if (fragmentFirst != null) {
				fragmentFirst.notifyAllList();
			}
		} else {
			if (which == 1) {
				if (fragmentSecond != null) {
					fragmentSecond.onActivityResult(requestCode, resultCode,
							data);
				}
			} else if (which == 0) {
				if (fragmentFirst != null) {
					fragmentFirst.onActivityResult(requestCode, resultCode,
							data);
				}
			} else if (which == 2) {
				if (fragmentThird != null) {
					fragmentThird.onActivityResult(requestCode, resultCode,
							data);
				}
			}
		}
	}

	public void toFirtFragment() {
		which = 0;
		setTabSelection(0);
	}

	/**
	 * Sets which from the argument before switching, so later results and resumes are routed to
	 * that tab.
	 */
	public void toOrtherFragment(int which) {
		this.which = which;
		setTabSelection(which);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Clears the static reference before teardown so it no longer points at a destroyed
		// activity.
		activity = null;
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onDestroy();
	}
}
