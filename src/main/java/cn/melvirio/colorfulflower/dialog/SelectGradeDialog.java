/*
 * Lists grade options from a list of Answer objects and reports the tapped position; the close
 * icon only dismisses. The constructor fills the list right after super(context), so
 * lv_kindergarten must already be assigned by initDialog at that point.
 */
package cn.melvirio.colorfulflower.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvirio.colorfulflower.R;
import cn.melvirio.colorfulflower.adapter.SelectGradeAdapter;
import cn.melvirio.colorfulflower.bean.Answer;

import java.util.List;

public class SelectGradeDialog extends BaseDialog implements View.OnClickListener {

	private EdGradeSelectListener onGradeSelectListener;
	private ListView lv_kindergarten;

	public SelectGradeDialog(Context context, EdGradeSelectListener onGradeSelectListener, List<Answer> gradeList) {
		super(context);
		this.onGradeSelectListener = onGradeSelectListener;
		setListViewData(gradeList);
	}

	/**
	 * A tap closes the dialog and then passes the row's position as an index into gradeList; the
	 * third row gives 2.
	 */
	private void setListViewData(List<Answer> gradeList) {
		lv_kindergarten.setAdapter(new SelectGradeAdapter(context, gradeList));
		lv_kindergarten.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismissDialog();
				onGradeSelectListener.onSelect(position);
			}
		});
	}

	@Override
	public Dialog initDialog(Context context) {
		View view = View.inflate(context, R.layout.popwin_selectkindergarten, null);
		view.findViewById(R.id.iv_closepop).setOnClickListener(this);
		((TextView) view.findViewById(R.id.tv_toptext)).setText("选择文化程度");
		lv_kindergarten = (ListView) view.findViewById(R.id.lv_kindergarten);
		return initMatchDialog(view, context, Gravity.CENTER, android.R.style.Animation_InputMethod);
	}

	@Override
	public void showDialog() {

		super.showDialog();
	}

	@Override
	public void onClick(View v) {
		// Dismisses for any clicked view; the close case needs no further work.
		dismissDialog();
		switch (v.getId()) {
			case R.id.iv_closepop:
				break;
		}
	}

	public interface EdGradeSelectListener {
		public void onSelect(int index);
	}
}
