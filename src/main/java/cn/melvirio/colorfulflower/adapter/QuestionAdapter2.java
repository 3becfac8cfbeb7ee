/*
 * Renders questions much like QuestionAdapter, but every row goes through a SingleSelectionAdapter
 * list, and the answer JSON is built in a single pass. Each fill-in (type 3) question yields one
 * response per blank, keyed by the Answer's id, with the typed text as contents. Every other
 * question yields one response keyed by the question id.
 */
package cn.melvirio.colorfulflower.adapter;

import an.melvirio.appoaframework.adapter.BaseViewHolder;
import an.melvirio.appoaframework.adapter.MyBaseAdapter;
import an.melvirio.appoaframework.utils.MyUtils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvirio.colorfulflower.R;
import cn.melvirio.colorfulflower.bean.Answer;
import cn.melvirio.colorfulflower.bean.MyResponse;
import cn.melvirio.colorfulflower.bean.Question;
import cn.melvirio.colorfulflower.utils.MyHttpUtils;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

public class QuestionAdapter2 extends MyBaseAdapter<Question> {
	private boolean justwatch;

	/**
	 * The Boolean is unboxed into the field, so passing null throws a NullPointerException.
	 */
	public QuestionAdapter2(Context ctx, List<Question> datas, Boolean justwatch) {
		super(ctx, datas);
		this.justwatch = justwatch;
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
		qvh.ll_questiontype2 = (LinearLayout) convertView
				.findViewById(R.id.ll_questiontype2);
		qvh.gv_ortherquest = (GridView) convertView
				.findViewById(R.id.gv_ortherquest);
		qvh.tv_type2answers = (TextView) convertView
				.findViewById(R.id.tv_type2answers);
	}

	@Override
	public int getViewTypeCount() {
		return 9;
	}

	@Override
	public int getItemViewType(int position) {
		// The question type is the view type, so it must lie between 0 and 8 to stay below the
		// count of 9.
		return datas.get(position).type;
	}

	@Override
	public void initItemData(BaseViewHolder vh, final int position) {
		QuestViewHolder qvh = (QuestViewHolder) vh;
		Question question = datas.get(position);
		qvh.tv_title.setText(question.title);
		// The title background and the visibilities are reset on each bind because holders are
		// reused. The grid area stays hidden for every type here.
		qvh.tv_title.setBackgroundColor(Color.WHITE);

		qvh.lv_answerlist1.setVisibility(View.VISIBLE);
		qvh.ll_questiontype2.setVisibility(View.GONE);
		MyHttpUtils.log("type:::" + question.type);
		if (qvh.adapter1 == null) {
			qvh.adapter1 = new SingleSelectionAdapter(ctx,
					datas.get(position).answers, question.type, justwatch);
			qvh.lv_answerlist1.setAdapter(qvh.adapter1);
		} else {
			// Unlike in QuestionAdapter, the row's type goes along with the answers, so a reused
			// nested adapter also receives the new row's type.
			qvh.adapter1.setData(datas.get(position).answers, question.type);
			qvh.adapter1.notifyDataSetChanged();
		}

	}

	@Override
	public View getItemView() {
		return View.inflate(ctx, R.layout.listitem_question, null);
	}

	class QuestViewHolder extends BaseViewHolder {

		TextView tv_title, tv_type2answers;
		ListView lv_answerlist1;
		LinearLayout ll_questiontype2;
		GridView gv_ortherquest;
		SingleSelectionAdapter adapter1;
		FillQuestionAdapter adapter2;
	}

	/**
	 * At the first incomplete question it shows a toast and returns null, dropping any responses
	 * built so far. Otherwise it returns the whole JSON array, in question order, with a type 3
	 * question's blanks kept in their own order.
	 */
	public String getAnswer() {
		List<MyResponse> responseList = new ArrayList<MyResponse>();

		for (int i = 0; i < datas.size(); i++) {
			Question question = datas.get(i);
			question.selectid = "";
			question.extendC = "";
			if (question.type == 1) {
				for (int j = 0; j < question.answers.size(); j++) {
					if (question.answers.get(j).isSelect) {
						// Type 1 keeps only the first selected answer. Its extra text is taken
						// from that answer when the answer allows it.
						question.selectid = question.answers.get(j).id;
						// 如果答案有开放错误内容就加入提交数据
						if (question.answers.get(j).is_extend) {
							question.extendC = TextUtils
									.isEmpty(question.answers.get(j).extend) ? ""
									: question.answers.get(j).extend;
						}
						break;
					}
				}
				if (TextUtils.isEmpty(question.selectid)) {
					MyUtils.showToast(ctx, "请完善" + question.title + "问题");
					return null;
				}
			} else if (question.type == 2) {
				for (int j = 0; j < question.answers.size(); j++) {
					if (question.answers.get(j).isSelect) {
						if(!TextUtils.isEmpty(question.selectid)){
							question.selectid = question.selectid + ",";
						}
						// Selected ids are joined with commas, so 4 and 9 give "4,9". When several
						// selected answers allow extra text, the last one's text is kept.
						question.selectid = question.selectid + question.answers.get(j).id;
						// 如果答案有开放错误内容就加入提交数据
						if (question.answers.get(j).is_extend) {
							question.extendC = TextUtils
									.isEmpty(question.answers.get(j).extend) ? ""
									: question.answers.get(j).extend;
						}
					}
				}
				if (TextUtils.isEmpty(question.selectid)) {
					MyUtils.showToast(ctx, "请完善" + question.title + "问题");
					return null;
				}
			} 
			
			// This is a separate if, so types 1 and 2 fall to the else below and are added with
			// the selectid they just got. Types other than 1, 2 and 3 are added with empty
			// contents and extend.
			if (question.type == 3) {
				// 填空题：一个题有多个填空
				for (int j = 0; j < question.answers.size(); j++) {
					Answer answer = question.answers.get(j);
					MyResponse res = new MyResponse();
					res.id = answer.id;
					res.contents = answer.extend;
					// The check runs after the response is built but before it is added, so an
					// empty blank never reaches the list.
					if(TextUtils.isEmpty(answer.extend)){
						MyUtils.showToast(ctx, "请完善" + question.title + "问题");
						return null;
					}
					res.extend = "";
					responseList.add(res);
				}
			} else {
				MyResponse res = new MyResponse();
				res.id = question.id;
				res.contents = question.selectid;
				res.extend = question.extendC;
				responseList.add(res);
			}
		}
		return JSON.toJSONString(responseList);
	}
}
