/*
 * Shows Question rows, each a title above a nested list of answers rendered by
 * FimalyAnswerAdapter, using the listitem_fimaly layout. Each holder creates its nested adapter
 * once and afterwards only swaps in the answers of the row it is bound to. Every row except the
 * last shows the ll_lastgone section.
 */
package cn.melvirio.colorfulflower.adapter;

import an.melvirio.appoaframework.adapter.BaseViewHolder;
import an.melvirio.appoaframework.adapter.MyBaseAdapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvirio.colorfulflower.R;
import cn.melvirio.colorfulflower.bean.Question;
import cn.melvirio.colorfulflower.utils.MyHttpUtils;

import java.util.List;

public class QuestionAdapter3 extends MyBaseAdapter<Question> {

	public QuestionAdapter3(Context ctx, List<Question> datas) {
		super(ctx, datas);
	}

	@Override
	public BaseViewHolder createViewHolder() {
		return new QuestViewHolder();
	}

	@Override
	public void initItemView(BaseViewHolder vh, View convertView) {
		QuestViewHolder qvh = (QuestViewHolder) vh;
		qvh.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		qvh.lv_answerlist1 = (ListView) convertView
				.findViewById(R.id.lv_answerlist1);
		qvh.ll_lastgone = (LinearLayout) convertView
				.findViewById(R.id.ll_lastgone);
	}

	@Override
	public int getViewTypeCount() {
		return 9;
	}

	@Override
	public int getItemViewType(int position) {
		// The question type is the view type and must stay between 0 and 8 to fit the count of 9.
		return datas.get(position).type;
	}

	@Override
	public void initItemData(BaseViewHolder vh, final int position) {
		QuestViewHolder qvh = (QuestViewHolder) vh;
		Question question = datas.get(position);
		qvh.tv_title.setText(question.title);
		qvh.tv_title.setBackgroundColor(Color.WHITE);
		MyHttpUtils.log("type:::" + question.type);
		// Nothing is passed but the answers, both when the nested adapter is created and when it
		// is refilled.
		if (qvh.adapter1 == null) {
			qvh.adapter1 = new FimalyAnswerAdapter(ctx,datas.get(position).answers);
			qvh.lv_answerlist1.setAdapter(qvh.adapter1);
		} else {
			qvh.adapter1.setData(datas.get(position).answers);
			qvh.adapter1.notifyDataSetChanged();
		}
		// Both branches are needed because a reused holder may come from another position. With 4
		// questions, only position 3 hides the section.
		if(position == datas.size() - 1){
			qvh.ll_lastgone.setVisibility(View.GONE);
		}else{
			qvh.ll_lastgone.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public View getItemView() {
		return View.inflate(ctx, R.layout.listitem_fimaly, null);
	}

	class QuestViewHolder extends BaseViewHolder {

		TextView tv_title;
		ListView lv_answerlist1;
		LinearLayout ll_lastgone;
		FimalyAnswerAdapter adapter1;
	}
}
