/*
 * Shows each TClass as a row holding only its name: initItemView caches the name TextView in a
 * ClassViewHolder, and initItemData writes the name of the item at that position into it.
 */
package cn.melvirio.colorfulflower.adapter;

import an.melvirio.appoaframework.adapter.BaseViewHolder;
import an.melvirio.appoaframework.adapter.MyBaseAdapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.melvirio.colorfulflower.R;
import cn.melvirio.colorfulflower.bean.TClass;

import java.util.List;

/**
 * 课程展示Adapter
 */
public class TClassAdapter extends MyBaseAdapter<TClass> {

	public TClassAdapter(Context ctx, List<TClass> datas) {
		super(ctx, datas);
	}

	@Override
	public BaseViewHolder createViewHolder() {
		return new ClassViewHolder();
	}

	@Override
	public void initItemView(BaseViewHolder vh, View convertView) {
		final ClassViewHolder cvh = (ClassViewHolder) vh;
		cvh.tv_textname = (TextView) convertView.findViewById(R.id.tv_textname);
	}

	@Override
	public void initItemData(BaseViewHolder vh, final int position) {
		ClassViewHolder cvh = (ClassViewHolder) vh;
		TClass tClass = datas.get(position);
		cvh.tv_textname.setText(tClass.name);
	}

	@Override
	public View getItemView() {
		// Each row is inflated from listitem_classitem with no parent, and that layout must
		// contain tv_textname for initItemView to find.
		return View.inflate(ctx, R.layout.listitem_classitem, null);
	}

	class ClassViewHolder extends BaseViewHolder {
		public TextView tv_textname;
	}

}
