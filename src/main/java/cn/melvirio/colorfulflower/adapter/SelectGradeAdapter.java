/*
 * Lists Answer items, showing each item's title in the name field of the listitem_kindergarten
 * layout and hiding the address field. The holder looks up both TextViews once in initItemView, so
 * initItemData only sets text and visibility.
 */
package cn.melvirio.colorfulflower.adapter;

import an.melvirio.appoaframework.adapter.BaseViewHolder;
import an.melvirio.appoaframework.adapter.MyBaseAdapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.melvirio.colorfulflower.R;
import cn.melvirio.colorfulflower.bean.Answer;

import java.util.List;

public class SelectGradeAdapter extends MyBaseAdapter<Answer> {

	public SelectGradeAdapter(Context ctx, List<Answer> datas) {
		super(ctx, datas);
	}

	@Override
	public BaseViewHolder createViewHolder() {
		return new KindergartenViewHolder();
	}

	@Override
	public void initItemView(BaseViewHolder vh, View convertView) {
		KindergartenViewHolder kvh = (KindergartenViewHolder) vh;
		kvh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		kvh.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
	}

	@Override
	public void initItemData(BaseViewHolder vh, final int position) {
		KindergartenViewHolder kvh = (KindergartenViewHolder) vh;
		// The text comes from the Answer's title field, the same field the question adapters use
		// for option text.
		kvh.tv_name.setText(datas.get(position).title);
		// Only the title is shown, so the address view is always hidden.
		kvh.tv_address.setVisibility(View.GONE);
	}

	@Override
	public View getItemView() {
		return View.inflate(ctx, R.layout.listitem_kindergarten, null);
	}

	class KindergartenViewHolder extends BaseViewHolder {
		TextView tv_name, tv_address;
	}

}
