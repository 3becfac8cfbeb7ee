/*
 * Menu for one child, whose id comes from ChildListActivity; the first two entries open the
 * archive and assessment screens with that id, and the third only shows a toast.
 */
package cn.melvirio.colorfulflower.activity;

import an.melvirio.appoaframework.utils.MyUtils;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.melvirio.colorfulflower.CFBaseActivity;
import cn.melvirio.colorfulflower.R;

public class ChildMenuActivity extends CFBaseActivity implements
		View.OnClickListener {

	private String id;
	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.activity_childmenu);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("儿童信息");
	}

	@Override
	public void initViews() {
		findViewById(R.id.ll_menu1).setOnClickListener(this);
		findViewById(R.id.ll_menu2).setOnClickListener(this);
		findViewById(R.id.ll_menu3).setOnClickListener(this);
		id = getIntent().getStringExtra("id");
	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_menu1:
			// Appending "" makes a missing id arrive as the text "null" instead of a null extra.
			startActivity(new Intent(mActivity,ArchiveInfoActiviyt.class).putExtra("id",id+""));
			break;
		case R.id.ll_menu2:
			startActivity(new Intent(mActivity,AssessResultActivity.class).putExtra("id",id+""));
			break;
		case R.id.ll_menu3:
			MyUtils.showToast(mActivity, "研发中");
			break;
		default:
			break;
		}
	}

}
