/*
 * Offers two image sources and reports the choice as a code through the listener: 1 for
 * tv_selectphotocamera and 2 for tv_selectphotonative.
 */
package cn.melvirio.colorfulflower.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import cn.melvirio.colorfulflower.R;

public class UploadImgDialog extends BaseDialog implements View.OnClickListener {

	private OnUploadImgListener onUploadImgListener;

	public UploadImgDialog(Context context, OnUploadImgListener onUploadImgListener) {
		super(context);
		this.onUploadImgListener = onUploadImgListener;
	}

	@Override
	public Dialog initDialog(Context context) {
		View view = View.inflate(context, R.layout.popwin_selectpic, null);
		view.findViewById(R.id.tv_selectphotocamera).setOnClickListener(this);
		view.findViewById(R.id.tv_selectphotonative).setOnClickListener(this);
		return initMatchDialog(view, context, Gravity.CENTER, android.R.style.Animation_InputMethod);
	}


	public interface OnUploadImgListener {
		public void onUploadImg(int index);
	}

	@Override
	public void onClick(View v) {
		// With no listener set, a click neither reports nor dismisses; otherwise the dialog closes
		// after reporting.
		if (onUploadImgListener != null) {
			if (v.getId() == R.id.tv_selectphotocamera) {
				onUploadImgListener.onUploadImg(1);
			}
			if (v.getId() == R.id.tv_selectphotonative) {
				onUploadImgListener.onUploadImg(2);
			}
			dismissDialog();
		}
	}
}
