/*
 * Shows a screen titled "档案资料" on the shared activity_anythingabout layout, with no views to bind
 * and no data to load.
 */
package cn.melvirio.colorfulflower.activity;

import android.widget.TextView;

import cn.melvirio.colorfulflower.CFBaseActivity;
import cn.melvirio.colorfulflower.R;

public class ChildArchiveActivity extends CFBaseActivity {

	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.activity_anythingabout);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("档案资料");
	}

	@Override
	public void initViews() {
	}

	@Override
	public void initData() {
	}
}
