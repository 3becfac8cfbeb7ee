/*
 * Lists kindergartens as two labelled lines, name and address, taken from the shared list. The
 * views are looked up once into the holder and refilled for each position.
 */
package cn.melvirio.colorfulflower.adapter;

import an.melvirio.appoaframework.adapter.BaseViewHolder;
import an.melvirio.appoaframework.adapter.MyBaseAdapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.melvirio.colorfulflower.R;
import cn.melvirio.colorfulflower.bean.Kindergarten;

import java.util.List;

public class KindergartenAdapter extends MyBaseAdapter<Kindergarten> {

	public KindergartenAdapter(Context ctx, List<Kindergarten> datas) {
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
	public void initItemData(BaseViewHolder vh, int position) {
		KindergartenViewHolder kvh = (KindergartenViewHolder) vh;
		// String concatenation prints a null name or address as the text null after the label. The
		// labels stay even when a value is empty.
		kvh.tv_name.setText("名称："+datas.get(position).name);
		kvh.tv_address.setText("地址："+datas.get(position).address);
		
	}

	@Override
	public View getItemView() {
		return View.inflate(ctx, R.layout.listitem_kindergarten, null);
	}
	
	class KindergartenViewHolder extends BaseViewHolder{
		TextView tv_name,tv_address;
	}

}
