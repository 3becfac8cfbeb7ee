/*
 * Application entry point that, on startup, restores the stored user id (defaulting to "0") and
 * creates the shared Volley request queue.
 */
package cn.melvirio.colorfulflower.application;

import an.melvirio.appoaframework.application.BaseApplication;

import cn.melvirio.colorfulflower.utils.SpUtils;

import com.android.volley.toolbox.Volley;

public class MyApplication extends BaseApplication {
	public static boolean isdebug = true;
    /**
     * CSS that limits images to their container's width and keeps their proportions through auto
     * height.
     */
    public static String add = "<style> img { max-width:100% ; height:auto;}  </style>";

	@Override
	public void onCreate() {
		super.onCreate();
		mID = (String) SpUtils.getData(mApplication, "user_id", "0");
		queue = Volley.newRequestQueue(this);
	}

}
