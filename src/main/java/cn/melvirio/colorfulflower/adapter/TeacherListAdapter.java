/*
 * Shows each Teacher as a row with an avatar image, a name and a school name. initItemView caches
 * the three views in the holder, and initItemData fills them for the item at the given position,
 * loading the avatar asynchronously through Glide.
 */
package cn.melvirio.colorfulflower.adapter;

import an.melvirio.appoaframework.adapter.BaseViewHolder;
import an.melvirio.appoaframework.adapter.MyBaseAdapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.colorfulflower.R;
import cn.melvirio.colorfulflower.bean.Teacher;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 教师展示Adapter
 */
public class TeacherListAdapter extends MyBaseAdapter<Teacher> {

	public TeacherListAdapter(Context ctx, List<Teacher> datas) {
		super(ctx, datas);
	}

	@Override
	public BaseViewHolder createViewHolder() {
		return new ClassViewHolder();
	}

	@Override
	public void initItemView(BaseViewHolder vh, View convertView) {
		final ClassViewHolder cvh = (ClassViewHolder) vh;
		cvh.iv_avater = (ImageView) convertView.findViewById(R.id.iv_avater);
		cvh.tv_textname = (TextView) convertView.findViewById(R.id.tv_textname);
		cvh.tv_kinderparten = (TextView) convertView
				.findViewById(R.id.tv_kinderparten);
	}

	@Override
	public void initItemData(BaseViewHolder vh, final int position) {
		ClassViewHolder cvh = (ClassViewHolder) vh;
		Teacher teacher = datas.get(position);
		// Glide is started with the adapter's context, and it puts ic_launcher in the image view
		// if loading teacher.avater fails.
		Glide.with(ctx).load(teacher.avater).error(R.drawable.ic_launcher)
				.into(cvh.iv_avater);
		cvh.tv_textname.setText(teacher.name);
		cvh.tv_kinderparten.setText(teacher.schoolname);
	}

	@Override
	public View getItemView() {
		// Rows are inflated from listitem_teacherlistitem, which must hold the three ids that
		// initItemView looks up.
		return View.inflate(ctx, R.layout.listitem_teacherlistitem, null);
	}

	class ClassViewHolder extends BaseViewHolder {
		public ImageView iv_avater;
		public TextView tv_textname;
		public TextView tv_kinderparten;
	}

}
