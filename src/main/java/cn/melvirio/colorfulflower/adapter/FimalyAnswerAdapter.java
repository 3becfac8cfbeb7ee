/*
 * Read-only list that shows each Answer's title in a single text row. The holder keeps only that
 * TextView, found once per inflated view and set again for each position.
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

public class FimalyAnswerAdapter extends MyBaseAdapter<Answer> {

	public FimalyAnswerAdapter(Context ctx,List<Answer> datas) {
		super(ctx, datas);
	}

	@Override
	public BaseViewHolder createViewHolder() {
		return new FAViewHolder();
	}

	@Override
	public void initItemView(BaseViewHolder vh, View convertView) {
		FAViewHolder fvh = (FAViewHolder) vh;
		fvh.tv_answers = (TextView) convertView.findViewById(R.id.tv_answers);
	}

	@Override
	public void initItemData(BaseViewHolder vh, int position) {
		FAViewHolder fvh = (FAViewHolder) vh;
		Answer answer = datas.get(position);
		// Only the title is shown; the other Answer fields are not read here.
		fvh.tv_answers.setText(answer.title);
	}

	@Override
	public View getItemView() {
		return View.inflate(ctx, R.layout.listitem_justtextview, null);
	}
	
	class FAViewHolder extends BaseViewHolder{
		TextView tv_answers;
	}

}
