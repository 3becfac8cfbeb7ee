/*
 * Shows a full-screen splash image, then sends the user on after about three seconds. One second
 * in, it requests seven runtime permissions, each with its own request code from 98 to 104. A
 * worker thread waits three seconds, then on the UI thread picks the next screen. Login is chosen
 * when no first-open flag is stored or the saved user id is "0" or empty; otherwise Main opens.
 * The splash then finishes with a fade.
 */
package cn.melvirio.colorfulflower.activity;

import an.melvirio.appoaframework.activity.BaseActivity;
import cn.melvirio.colorfulflower.utils.ThreadUtils;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.melvirio.colorfulflower.MainActivity;
import cn.melvirio.colorfulflower.R;
import cn.melvirio.colorfulflower.application.MyApplication;
import cn.melvirio.colorfulflower.utils.AtyUtils;

/**
 * 启动界面
 */
public class LaActivity extends BaseActivity {

	@Override
	public void onCreateThisActivity() {
	    ImageView iv = new ImageView(mActivity);
	    iv.setScaleType(ImageView.ScaleType.FIT_XY);
	    iv.setBackgroundColor(Color.WHITE);
	    iv.setImageResource(R.drawable.qisehua_start);
	    setContentView(iv);
	}

	@Override
	public void initViews() {
	}

	@Override
	public void initData() {
		// Runs on MyApplication's handler one second after start; the routing below does not wait
		// for the permission answers.
		MyApplication.handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				AtyUtils.requestPermission(mActivity, Manifest.permission.INTERNET, 98);
				AtyUtils.requestPermission(mActivity, Manifest.permission.CALL_PHONE, 100);
				AtyUtils.requestPermission(mActivity, Manifest.permission.READ_PHONE_STATE, 99);
				AtyUtils.requestPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION, 101);
				AtyUtils.requestPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION, 102);
				AtyUtils.requestPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE, 103);
				AtyUtils.requestPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE, 104);
			}
		},1000);
		ThreadUtils.runInThread(new Runnable() {
			
			@Override
			public void run() {
				// The sleep runs on a worker thread so the UI thread stays free while the splash
				// is shown.
				SystemClock.sleep(3000);
				ThreadUtils.runUIThread(new Runnable() {
					
					@Override
					public void run() {
						// An empty value under "isfist" in preferences "FIRSTOPEN_KEY_SP2" means
						// the first-open flag was never stored, so the user goes to login.
						String isfrist = getSharedPreferences("FIRSTOPEN_KEY_SP2", 0)
								.getString("isfist", "");
						if (TextUtils.isEmpty(isfrist)) {
							startActivity(new Intent(LaActivity.this,LoginActivity.class));
						} else {
							// A user id of "0" or an empty one counts as not logged in.
							if(MyApplication.mID.equals("0") || TextUtils.isEmpty(MyApplication.mID)){
								startActivity(new Intent(LaActivity.this,LoginActivity.class));
							}else{
								startActivity(new Intent(mActivity, MainActivity.class));
							}
						}
						// Finishing removes the splash from the back stack; the transition
						// override must follow finish() to fade it out.
						finish();
						overridePendingTransition(R.anim.start_alpha, R.anim.end_alpha);
					}
				});
			}
		});
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
}
