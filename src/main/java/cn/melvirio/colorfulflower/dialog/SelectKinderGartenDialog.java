/*
 * Shows Kindergarten entries in a list and reports the tapped position through the listener; the
 * close icon only dismisses. It shares its layout with SelectGradeDialog but keeps the layout's
 * own header text. The constructor fills the list after super(context), so lv_kindergarten must
 * already be set by initDialog by then.
 */
package cn.melvirio.colorfulflower.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.melvirio.colorfulflower.R;
import cn.melvirio.colorfulflower.adapter.KindergartenAdapter;
import cn.melvirio.colorfulflower.bean.Kindergarten;

import java.util.List;

public class SelectKinderGartenDialog extends BaseDialog implements View.OnClickListener {

	private OnKindergartenSelectListener onKindergartenSelectListener;
	private ListView lv_kindergarten;

	public SelectKinderGartenDialog(Context context, OnKindergartenSelectListener onKindergartenSelectListener, List<Kindergarten> kinderList) {
		super(context);
		this.onKindergartenSelectListener = onKindergartenSelectListener;
		setListViewData(kinderList);
	}

	private void setListViewData(List<Kindergarten> kinderList) {
		// The adapter is built from the inherited context and the given list, so list positions
		// map one to one onto kinderList.
		lv_kindergarten.setAdapter(new KindergartenAdapter(context, kinderList));
		lv_kindergarten.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dismisses before reporting; position 0 means the first entry of kinderList.
				dismissDialog();
				onKindergartenSelectListener.onSelect(position);
			}
		});
	}

	@Override
	public Dialog initDialog(Context context) {
		View view = View.inflate(context, R.layout.popwin_selectkindergarten, null);
		view.findViewById(R.id.iv_closepop).setOnClickListener(this);
		lv_kindergarten = (ListView)  view.findViewById(R.id.lv_kindergarten);
		return initMatchDialog(view, context, Gravity.CENTER, android.R.style.Animation_InputMethod);
	}


	public interface OnKindergartenSelectListener {
		public void onSelect(int index);
	}

	@Override
	public void showDialog() {

		super.showDialog();
	}

	@Override
	public void onClick(View v) {
		// Only the close icon is wired to this handler, so every call here just dismisses.
		dismissDialog();
		switch (v.getId()) {
			case R.id.iv_closepop:
				break;
		}
	}
}
