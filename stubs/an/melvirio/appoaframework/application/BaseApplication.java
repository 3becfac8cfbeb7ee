/*
 * Stand-in for the outside framework an.melvirio.appoaframework, which can't be had:
 * the application base that holds the login id, the request queue and a main-thread handler.
 */
package an.melvirio.appoaframework.application;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.RequestQueue;

public class BaseApplication extends Application {
	public static String mID;
	public static Context mApplication;
	public static RequestQueue queue;
	public static Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public void onCreate() {
		super.onCreate();
		mApplication = this;
	}
}
