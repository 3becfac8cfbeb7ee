/*
 * Base for the app's dialogs. The constructor keeps the context and calls the subclass's
 * initDialog, so that method runs before any subclass field initializer or constructor body. Its
 * Dialog is kept for showDialog and dismissDialog.
 */
package cn.melvirio.colorfulflower.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 弹窗的基类：子类在 initDialog 中建好自己的 Dialog
 */
public abstract class BaseDialog {
	protected Context context;
	protected Dialog dialog;

	public BaseDialog(Context context) {
		this.context = context;
		// A subclass field set inside initDialog keeps its value only if it has no initializer of
		// its own, since initializers run after this call returns.
		this.dialog = initDialog(context);
	}

	public abstract Dialog initDialog(Context context);

	/** A dialog without title on a transparent background, as wide as the screen. */
	protected Dialog initMatchDialog(View view, Context context, int gravity, int windowAnimStyle) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(gravity);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(windowAnimStyle);
		return dialog;
	}

	public void showDialog() {
		dialog.show();
	}

	public void dismissDialog() {
		// Dismisses only while showing, so extra calls do nothing.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
