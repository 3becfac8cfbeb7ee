/*
 * Shows message items with title, content and time, and opens MsgContentActivity with the item's
 * id when a row is tapped. setData replaces the list through the base class and then redraws, so
 * callers need not notify separately.
 */
package cn.melvirio.colorfulflower.adapter;

import an.melvirio.appoaframework.adapter.BaseViewHolder;
import an.melvirio.appoaframework.adapter.MyBaseAdapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import cn.melvirio.colorfulflower.R;
import cn.melvirio.colorfulflower.activity.MsgContentActivity;
import cn.melvirio.colorfulflower.bean.MsgItem;

import java.util.List;

public class MsgListAdapter extends MyBaseAdapter<MsgItem> {

	public MsgListAdapter(Context ctx, List<MsgItem> datas) {
		super(ctx, datas);
	}

	@Override
	public BaseViewHolder createViewHolder() {
		return new MsgViewHolder();
	}
	
	@Override
	public void setData(List<MsgItem> datas) {
		super.setData(datas);
		notifyDataSetChanged();
	}

	@Override
	public void initItemView(BaseViewHolder vh, View convertView) {
		MsgViewHolder mvh = (MsgViewHolder) vh;
		mvh.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		mvh.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
		mvh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
	}

	@Override
	public void initItemData(BaseViewHolder vh, int position) {
		MsgViewHolder mvh = (MsgViewHolder) vh;
		final MsgItem msg = datas.get(position);
		mvh.tv_title.setText(msg.title);
		mvh.tv_content.setText(msg.contents);
		mvh.tv_time.setText(msg.add_time);
		// The listener is replaced on each bind and captures this item, so a reused row opens the
		// message it now shows. It is set on the whole row view, not on one text field.
		mvh.convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the id is passed, so the content screen works from the message id alone.
				ctx.startActivity(new Intent(ctx,MsgContentActivity.class)
					.putExtra("id", msg.id));
			}
		});
	}

	@Override
	public View getItemView() {
		return View.inflate(ctx, R.layout.listitem_msgitem, null);
	}
	
	private void deleteMsg(final int position,MsgItem msg){
	}
	
	class MsgViewHolder extends BaseViewHolder{
		
		TextView tv_title,tv_content,tv_time;
	}

}
