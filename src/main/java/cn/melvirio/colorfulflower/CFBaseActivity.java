/*
 * Gives the app's activities a helper that shows a text in a TextView and disables the view.
 */
package cn.melvirio.colorfulflower;

import an.melvirio.appoaframework.activity.BaseActivity;

import android.widget.TextView;

public abstract class CFBaseActivity extends BaseActivity {
	protected void setTextAndJustWatch(TextView tv, String text) {
		tv.setText(text);
		tv.setEnabled(false);
	}
}
