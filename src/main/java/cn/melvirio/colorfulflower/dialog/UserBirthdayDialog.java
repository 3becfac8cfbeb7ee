/*
 * Picks a date on a DateWheelView in a dialog placed at the bottom of the screen. On confirm it
 * reads the age, year, month and day from the wheel and passes them to the listener set through
 * setOnGetBirthdayListener; cancel only closes. The listener is optional and can be set after
 * construction.
 */
package cn.melvirio.colorfulflower.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.melvirio.colorfulflower.R;
import cn.melvirio.colorfulflower.weidgt.date.DateWheelView;

import java.util.Calendar;

public class UserBirthdayDialog extends BaseDialog implements View.OnClickListener {

	private DateWheelView mDateWheelView;
	private TextView tv_dialog_cancel;
	private TextView tv_dialog_confirm;
	private OnGetBirthdayListener listener;

	public UserBirthdayDialog(Context context) {
		super(context);
	}

	@Override
	public Dialog initDialog(Context context) {
		View view = View.inflate(context, R.layout.dialog_user_birthday, null);
		tv_dialog_cancel = (TextView) view.findViewById(R.id.tv_dialog_cancel);
		tv_dialog_cancel.setOnClickListener(this);
		tv_dialog_confirm = (TextView) view.findViewById(R.id.tv_dialog_confirm);
		tv_dialog_confirm.setOnClickListener(this);
		mDateWheelView = (DateWheelView) view.findViewById(R.id.mDateWheelView);
		// Passes the current calendar year minus ten, so a current year Y gives Y - 10.
		mDateWheelView.setToday(true, Calendar.getInstance().get(Calendar.YEAR) - 10);
		return initMatchDialog(view, context, Gravity.BOTTOM, android.R.style.Animation_InputMethod);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_dialog_cancel:
				dismissDialog();
				break;
			case R.id.tv_dialog_confirm:
				// With no listener set, confirm still closes the dialog but the selection is
				// discarded.
				if (listener != null) {
					listener.onGetBirthday(mDateWheelView.getAge(), mDateWheelView.getYear(), mDateWheelView.getMonth(), mDateWheelView.getDay());
				}
				dismissDialog();
				break;
		}
	}

	/**
	 * Can be called any time before confirm; the most recent listener is the one used.
	 */
	public void setOnGetBirthdayListener(OnGetBirthdayListener listener) {
		this.listener = listener;
	}

	public interface OnGetBirthdayListener {
		public void onGetBirthday(int age, int year, int month, int day);
	}
}
