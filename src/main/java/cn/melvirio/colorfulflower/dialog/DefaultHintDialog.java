/*
 * A reusable confirm dialog. initDialog inflates the layout, keeps the title, message and two
 * button views, and wires both buttons to close the dialog. Each showHintDialog overload writes
 * its texts into those views, stores the confirm listener and then shows the dialog. Only the
 * confirm button ever reaches the listener, and any view an overload does not set keeps the text
 * it last had.
 */
package cn.melvirio.colorfulflower.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.melvirio.colorfulflower.R;

public class DefaultHintDialog extends BaseDialog {

	private TextView tv_hint_title;
	private TextView tv_hint_message;
	private TextView tv_hint_cancel;
	private TextView tv_hint_confirm;
	/**
	 * 对话框关闭监听
	 */
	private DialogInterface.OnDismissListener onDismissListener;
	/**
	 * 点击确定监听
	 */
	private HintDialogListener hintDialogListener;

	public DefaultHintDialog(Context context) {
		super(context);
	}

	@Override
	public Dialog initDialog(Context context) {
		View view = View.inflate(context, R.layout.dialog_default_hint, null);
		tv_hint_title = (TextView) view.findViewById(R.id.tv_hint_title);
		tv_hint_message = (TextView) view.findViewById(R.id.tv_hint_message);
		tv_hint_cancel = (TextView) view.findViewById(R.id.tv_hint_cancel);
		// Cancel only closes the dialog; the stored HintDialogListener is not called.
		tv_hint_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissDialog();
			}
		});
		tv_hint_confirm = (TextView) view.findViewById(R.id.tv_hint_confirm);
		tv_hint_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every show overload stores whatever listener it is passed, so null is allowed
				// here, and the dialog closes either way.
				if (hintDialogListener != null) {
					hintDialogListener.clickConfirmButton();
				}
				dismissDialog();
			}
		});
		return initMatchDialog(view, context, Gravity.CENTER, android.R.style.Animation_Toast);
	}

	/**
	 * 设置对话框关闭监听
	 *
	 * @param onDismissListener
	 */
	public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
		// Writes straight to the inherited dialog object, so that object must already exist when
		// this is called.
		this.onDismissListener = onDismissListener;
		dialog.setOnDismissListener(this.onDismissListener);
	}

	/**
	 * 显示提示对话框
	 */
	public void showHintDialog(String message, HintDialogListener hintDialogListener) {
		// Only the message changes here; the title and button texts stay as the layout or an
		// earlier call left them.
		tv_hint_message.setText(message);
		this.hintDialogListener = hintDialogListener;
		showDialog();
	}

	/**
	 * 显示提示对话框
	 */
	public void showHintDialog(String title, String message, HintDialogListener hintDialogListener) {
		tv_hint_title.setText(title);
		tv_hint_message.setText(message);
		this.hintDialogListener = hintDialogListener;
		showDialog();
	}

	/**
	 * 显示提示对话框
	 */
	public void showHintDialog(String textCancel, String textConfirm, String title, String message, HintDialogListener hintDialogListener) {
		tv_hint_cancel.setText(textCancel);
		tv_hint_confirm.setText(textConfirm);
		tv_hint_title.setText(title);
		tv_hint_message.setText(message);
		this.hintDialogListener = hintDialogListener;
		showDialog();
	}
}
