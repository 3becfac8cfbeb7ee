/*
 * Edits or shows one guardian's name, relation, workplace and phone for FillAskTableActivity1. The
 * "type" extra numbers the title and is sent back with the result. With "justwatch" true, the save
 * button stays hidden and the fields are filled read-only from the intent extras. In edit mode,
 * saving requires all four fields and returns them to the caller with result code 21 before
 * finishing.
 */
package cn.melvirio.colorfulflower.activity;

import an.melvirio.appoaframework.utils.MyUtils;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.melvirio.colorfulflower.CFBaseActivity;
import cn.melvirio.colorfulflower.R;

public class FillGuardianInfoActivity extends CFBaseActivity implements View.OnClickListener{
	
	private EditText et_guardianname;//监护人姓名
	private EditText et_connectioins;//与儿童关系
	private EditText et_company;//监护人工作单位
	private EditText et_telephone;//电话
	/**
	 * Guardian number 1 or 2 from the caller; an absent extra gives 1.
	 */
	private int type;
	private boolean watch;

	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.activity_fillguardianinfo);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		type = getIntent().getIntExtra("type", 1);
		tv_title.setText("监护人"+type+"资料");
		
		watch = getIntent().getBooleanExtra("justwatch", false);
		
		// Without the save button, a viewing screen has no path that sets a result.
		if (!watch) {
			TextView tv_righttext = (TextView) findViewById(R.id.tv_righttext);
			tv_righttext.setText("保存");
			tv_righttext.setOnClickListener(this);
			tv_righttext.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void initViews() {
		et_guardianname = (EditText) findViewById(R.id.et_guardianname);
		et_connectioins = (EditText) findViewById(R.id.et_connectioins);
		et_company = (EditText) findViewById(R.id.et_company);
		et_telephone = (EditText) findViewById(R.id.et_telephone);
	}

	@Override
	public void initData() {
		// The incoming key is "name" while the returned key is "guardianName". Edit mode reads
		// these extras but does not show them, so the form starts empty.
		String name = getIntent().getStringExtra("name");
		String connection = getIntent().getStringExtra("connection");
		String company = getIntent().getStringExtra("company");
		String mobile = getIntent().getStringExtra("mobile");
		if (watch) {
			setTextAndJustWatch(et_guardianname, name);
			setTextAndJustWatch(et_connectioins, connection);
			setTextAndJustWatch(et_company, company);
			setTextAndJustWatch(et_telephone, mobile);
		}
		
	}

	protected void setTextAndJustWatch(EditText textview, String content) {
		textview.setText(content);
		// Disabling the field keeps the shown value from being edited.
		textview.setEnabled(false);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.tv_righttext://保存
			
			String guardianName = et_guardianname.getText().toString().trim();
			String connection = et_connectioins.getText().toString().trim();
			String company = et_company.getText().toString().trim();
			String mobile = et_telephone.getText().toString().trim();
			
			// Checks run in field order and stop at the first empty trimmed value, so at most one
			// toast shows per tap.
			if(TextUtils.isEmpty(guardianName)){
				MyUtils.showToast(mActivity, "请输入监护人姓名");
				return;
			}else if(TextUtils.isEmpty(connection)){
				MyUtils.showToast(mActivity, "请输入监护人与幼儿的关系");
				return;
			}else if(TextUtils.isEmpty(company)){
				MyUtils.showToast(mActivity, "请输入监护人工作单位");
				return;
			}else if(TextUtils.isEmpty(mobile)){
				MyUtils.showToast(mActivity, "请输入监护人联系电话");
				return;
			}else{
				Intent intent = new Intent();
				intent.putExtra("guardianName", guardianName);
				intent.putExtra("connection", connection);
				intent.putExtra("company", company);
				intent.putExtra("mobile", mobile);
				intent.putExtra("type", type);
				// Result code 21 carries the four values. FillAskTableActivity1 picks the guardian
				// slot by its request code, not by the "type" extra.
				setResult(21, intent);
				finish();
			}
			break;

		default:
			break;
		}
	}
}
