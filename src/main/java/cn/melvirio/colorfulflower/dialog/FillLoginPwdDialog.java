/*
 * Asks for a password. The next button trims the typed text and, if anything remains, passes it to
 * the FillFinish callback given at construction and closes the dialog; the close icon only
 * dismisses.
 */
package cn.melvirio.colorfulflower.dialog;

import an.melvirio.appoaframework.utils.MyUtils;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import cn.melvirio.colorfulflower.R;

/**
 * 登录密码
 */
public class FillLoginPwdDialog extends BaseDialog implements
		View.OnClickListener {
	private FillFinish flllistener;
	private EditText et_pwd;

	public FillLoginPwdDialog(Context context, FillFinish flllistener) {
		super(context);
		this.flllistener = flllistener;
	}

	@Override
	public Dialog initDialog(Context context) {
		View view = View.inflate(context, R.layout.popwin_enterthepwd, null);
		view.findViewById(R.id.iv_closepop).setOnClickListener(this);
		view.findViewById(R.id.tv_next).setOnClickListener(this);
		et_pwd = (EditText) view.findViewById(R.id.et_pwd);
		return initMatchDialog(view, context, Gravity.CENTER,
				android.R.style.Animation_InputMethod);
	}

	@Override
	public void showDialog() {
		super.showDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_closepop:
			dismissDialog();
			break;
		case R.id.tv_next:
			// Trimming makes input of only spaces count as empty, so typing "  " shows the toast
			// and keeps the dialog open.
			String pwd = et_pwd.getText().toString().trim();
			if (TextUtils.isEmpty(pwd)) {
				MyUtils.showToast(context,"请输入密码", Gravity.CENTER);
			} else {
				// The callback runs before the dialog is dismissed.
				flllistener.fillEnd(pwd);
				dismissDialog();
			}
			break;
		}
	}

	public interface FillFinish {
		public void fillEnd(String pwd);
	}
}
