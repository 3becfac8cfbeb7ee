/*
 * Stand-in for the outside framework an.melvirio.appoaframework, which can't be had:
 * toasts, screen width, dp to px and the application context.
 */
package an.melvirio.appoaframework.utils;

import android.content.Context;
import android.widget.Toast;

import an.melvirio.appoaframework.application.BaseApplication;

public class MyUtils {

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String text, int gravity) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.setGravity(gravity, 0, 0);
		toast.show();
	}

	public static int getWindowWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static Context getContext() {
		return BaseApplication.mApplication;
	}
}
