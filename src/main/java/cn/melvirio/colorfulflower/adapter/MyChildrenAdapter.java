/*
 * Lists children with an avatar chosen by gender, the child's name and the school name. The holder
 * keeps the three views, found once per inflated row.
 */
package cn.melvirio.colorfulflower.adapter;

import an.melvirio.appoaframework.adapter.BaseViewHolder;
import an.melvirio.appoaframework.adapter.MyBaseAdapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.colorfulflower.R;
import cn.melvirio.colorfulflower.bean.Child;

import java.util.List;

public class MyChildrenAdapter extends MyBaseAdapter<Child> {
	

	public MyChildrenAdapter(Context ctx, List<Child> datas) {
		super(ctx, datas);
	}

	@Override
	public BaseViewHolder createViewHolder() {
		return new ChildViewHolder();
	}

	@Override
	public void initItemView(BaseViewHolder vh, View convertView) {
		ChildViewHolder cvh = (ChildViewHolder) vh;
		cvh.iv_avater = (ImageView) convertView.findViewById(R.id.iv_avater);
		cvh.tv_childname = (TextView) convertView.findViewById(R.id.tv_childname);
		cvh.tv_childbelong = (TextView) convertView.findViewById(R.id.tv_childbelong);
	}

	@Override
	public void initItemData(BaseViewHolder vh, int position) {
		ChildViewHolder cvh = (ChildViewHolder) vh;
		Child child = datas.get(position);
		// A gender of "1" selects the boy image and any other value the girl image; gender must
		// not be null, since equals is called on it.
		if (child.gender.equals("1")) {
			cvh.iv_avater.setImageResource(R.drawable.child_boy);
		}else {
			cvh.iv_avater.setImageResource(R.drawable.child_girl);
		}
		// Both texts are set on every bind, so a reused row never keeps the previous child's
		// values.
		cvh.tv_childname.setText(child.name);
		cvh.tv_childbelong.setText(child.school_name);
	}

	@Override
	public View getItemView() {
		return View.inflate(ctx, R.layout.listitem_childitem, null);
	}
	
	class ChildViewHolder extends BaseViewHolder{
		ImageView iv_avater;
		TextView tv_childname,tv_childbelong;
		
	}

}
