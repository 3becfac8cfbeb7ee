/*
 * Renders a questionnaire and turns the user's choices back into a JSON answer list. Rows of types
 * 1 and 2 show a ListView of options driven by SingleSelectionAdapter. Type 3 rows show a grid of
 * blanks driven by FillQuestionAdapter, followed by fixed answer text. Each nested adapter gets
 * the question's Answer list, and getAnswer later reads isSelect and extend from those same Answer
 * objects. It checks that every question is answered and then serializes one MyResponse per
 * question.
 */
package cn.melvirio.colorfulflower.adapter;

import an.melvirio.appoaframework.adapter.BaseViewHolder;
import an.melvirio.appoaframework.adapter.MyBaseAdapter;
import an.melvirio.appoaframework.utils.MyUtils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvirio.colorfulflower.R;
import cn.melvirio.colorfulflower.bean.MyResponse;
import cn.melvirio.colorfulflower.bean.Question;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

public class QuestionAdapter extends MyBaseAdapter<Question> {
	private List<QuestViewHolder> vhs = new ArrayList<QuestionAdapter.QuestViewHolder>();
	/**
	 * Passed unchanged to every nested adapter this class creates.
	 */
	private boolean justWatch;

	public QuestionAdapter(Context ctx, List<Question> datas,boolean watch) {
		super(ctx, datas);
		justWatch = watch;
	}

	@Override
	public BaseViewHolder createViewHolder() {
		return new QuestViewHolder();
	}

	@Override
	public void initItemView(BaseViewHolder vh, View convertView) {
		QuestViewHolder qvh = (QuestViewHolder) vh;
		qvh.tv_title = (TextView) convertView
				.findViewById(R.id.tv_title);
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
		// The question type is used as the view type, so it must lie between 0 and 8 to stay below
		// the count of 9 that ListView requires.
		return datas.get(position).type;
	}

	@Override
	public void initItemData(BaseViewHolder vh, final int position) {
		QuestViewHolder qvh = (QuestViewHolder) vh;
		if (!vhs.contains(qvh)) { // a holder is bound again each time its row is reused
			vhs.add(qvh);
		}
		Question question = datas.get(position);
		qvh.tv_title.setText(question.title);

		// For types other than 1, 2 and 3 neither branch runs, so the list and grid keep the
		// visibility they had before.
		if (question.type == 1 || question.type == 2) {
			qvh.lv_answerlist1.setVisibility(View.VISIBLE);
			qvh.ll_questiontype2.setVisibility(View.GONE);

			// Each holder builds its nested adapter once and afterwards only swaps in the new
			// row's answers. This setData call passes the answers but not the type.
			if (qvh.adapter1 == null) {
				qvh.adapter1 = new SingleSelectionAdapter(ctx,datas.get(position).answers,question.type,justWatch);
				qvh.lv_answerlist1.setAdapter(qvh.adapter1);
			} else {
				qvh.adapter1.setData(datas.get(position).answers);
				qvh.adapter1.notifyDataSetChanged();
			}
			
		}else if(question.type == 3){
			// 填空题
			qvh.lv_answerlist1.setVisibility(View.GONE);
			qvh.ll_questiontype2.setVisibility(View.VISIBLE);
			if (qvh.adapter2 == null) {
				qvh.adapter2 = new FillQuestionAdapter(ctx,datas.get(position).answers,justWatch);
				qvh.gv_ortherquest.setAdapter(qvh.adapter2);
			} else {
				qvh.adapter2.setData(datas.get(position).answers);
				qvh.adapter2.notifyDataSetChanged();
			}
			qvh.tv_type2answers.setText(question.answerText);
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
	 * On failure it shows a toast naming the first unanswered question and returns null. Otherwise
	 * it returns a JSON array of id, contents and extend per question, in list order. Checking
	 * runs in a first pass and building in a second, so nothing is serialized unless every
	 * question passes. Even on failure, selectid and extendC on the questions already visited have
	 * been overwritten.
	 */
	public String getAnswer() {
		for (int i = 0; i < datas.size(); i++) {
			Question question = datas.get(i);
			// These are reset so values from an earlier call are not sent again. Types other than
			// 1, 2 and 3 go out with empty contents and extend.
			question.selectid = "";
			question.extendC = "";
			if (question.type == 1 || question.type == 2) {
				for (int j = 0; j < question.answers.size(); j++) {
					if (question.answers.get(j).isSelect) {
						if (!TextUtils.isEmpty(question.selectid)) {
							question.selectid = question.selectid + ",";
						}
						// For type 2, selected ids 3 and 7 become "3,7". For type 1 the loop stops
						// at the first selected answer.
						question.selectid = question.selectid + question.answers.get(j).id;
						// 如果答案有开放错误内容就加入提交数据
						if (question.answers.get(j).is_extend) {
							question.extendC = TextUtils
									.isEmpty(question.answers.get(j).extend) ? ""
									: question.answers.get(j).extend;
						}
						if (question.type == 1) {
							break;
						}
					}
				}
				if (TextUtils.isEmpty(question.selectid)) {
					MyUtils.showToast(ctx, "请完善" + question.title + "问题");
					return null;
				}
			}else if (question.type == 3) {
				StringBuffer sbContent = new StringBuffer();
				for (int j = 0; j < question.answers.size(); j++) {
					if(TextUtils.isEmpty(question.answers.get(j).extend)){
						MyUtils.showToast(ctx, "请完善" + question.title + "问题");
						return null;
					}
					// Each blank's title must contain "_", because indexOf returns -1 otherwise
					// and substring(0, -1) throws. For a title "Age_ years" with extend "5", this
					// adds "Age5） ".
					sbContent.append(question.answers.get(j).title.substring(0,question.answers.get(j).title.indexOf("_")));
					sbContent.append(question.answers.get(j).extend);
					sbContent.append("） ");
				}
				// If answerText is null, StringBuffer appends it as the text "null".
				sbContent.append(question.answerText);
				question.selectid = sbContent.toString();
			}
		}

		List<MyResponse> responseList = new ArrayList<MyResponse>();
		for (int i = 0; i < datas.size(); i++) {
			Question question = datas.get(i);
			MyResponse res = new MyResponse();
			res.id = question.id;
			res.contents = question.selectid;
			res.extend = question.extendC;
			responseList.add(res);
		}
		return JSON.toJSONString(responseList);
	}
}
