/*
 * A two-button notice whose body is HTML rendered in a WebView instead of plain text. initDialog
 * binds the confirm button once. showHintDialog fills the title, button texts and HTML, stores the
 * confirm listener and binds cancel again on each call, so cancel closes the dialog and then
 * forwards the click to the handler passed with that call.
 */
package cn.melvirio.colorfulflower.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.melvirio.colorfulflower.R;

public class NoticeDialog extends BaseDialog {

	private TextView tv_hint_title;
	private WebView  web_content;
	private TextView tv_hint_cancel;
	private TextView tv_hint_confirm;
	/**
	 * 点击确定监听
	 */
	private HintDialogListener hintDialogListener;

	public NoticeDialog(Context context) {
		super(context);
	}

	@Override
	public Dialog initDialog(Context context) {
		View view = View.inflate(context, R.layout.dialog_notice, null);
		tv_hint_title = (TextView) view.findViewById(R.id.tv_hint_title);
		web_content = (WebView) view.findViewById(R.id.web_content);
		tv_hint_cancel = (TextView) view.findViewById(R.id.tv_hint_cancel);
		tv_hint_confirm = (TextView) view.findViewById(R.id.tv_hint_confirm);
		tv_hint_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null listener is tolerated; the dialog closes either way.
				if (hintDialogListener != null) {
					hintDialogListener.clickConfirmButton();
				}
				dismissDialog();
			}
		});
		return initMatchDialog(view, context, Gravity.CENTER, android.R.style.Animation_Toast);
	}

	/**
	 * 显示提示对话框
	 */
	public void showHintDialog(String textCancel, String textConfirm, String title, String message, HintDialogListener hintDialogListener, View.OnClickListener onclick) {
		tv_hint_cancel.setText(textCancel);
		tv_hint_confirm.setText(textConfirm);
		tv_hint_title.setText(title);
		// No base URL or history URL is given, and the message is loaded as HTML data in UTF-8.
		web_content.loadDataWithBaseURL(null, message, "text/html ","UTF-8", null);
		this.hintDialogListener = hintDialogListener;
		// This replaces the previous cancel handler on every call, so only the latest onclick
		// runs, after the dialog is dismissed.
		tv_hint_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismissDialog();
				onclick.onClick(v);
				
			}
		});
		showDialog();
	}
}
