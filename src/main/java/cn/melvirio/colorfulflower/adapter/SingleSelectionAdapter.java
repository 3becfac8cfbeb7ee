/*
 * Binds a list of Answer rows for one question in one of three modes, chosen by type: 1 and 2 show
 * options the user can pick, and 3 shows one free-text box per row. initItemView caches each row's
 * views in an AnswerViewHolder and initItemData reads them, so a holder must be filled before it
 * is bound. User input is written back into the shared datas list, with clicks changing isSelect
 * and typing writing extend, unless justWatch makes the rows read-only. setData swaps the list and
 * the mode without redrawing.
 */
package cn.melvirio.colorfulflower.adapter;

import an.melvirio.appoaframework.adapter.BaseViewHolder;
import an.melvirio.appoaframework.adapter.MyBaseAdapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvirio.colorfulflower.R;
import cn.melvirio.colorfulflower.bean.Answer;

import java.util.List;

/**
 * 单题选择题答案Adapter
 */
public class SingleSelectionAdapter extends MyBaseAdapter<Answer> {

	/**
	 * When true, clicks are ignored, the watchers stop writing text back, and any edit box shown
	 * is disabled.
	 */
	private boolean justWatch;// 只做查看
	private int type;// 1单选2多选3填空

	public SingleSelectionAdapter(Context ctx, List<Answer> datas, int type,
			boolean justWatch) {
		super(ctx, datas);
		this.type = type;
		this.justWatch = justWatch;
	}

	@Override
	public BaseViewHolder createViewHolder() {
		return new AnswerViewHolder();
	}

	@Override
	public void initItemView(BaseViewHolder vh, View convertView) {
		final AnswerViewHolder qvh = (AnswerViewHolder) vh;
		qvh.ll_selection = (LinearLayout) convertView
				.findViewById(R.id.ll_selection);
		qvh.iv_selecttionimg = (ImageView) convertView
				.findViewById(R.id.iv_selecttionimg);
		qvh.tv_selectiontext = (TextView) convertView
				.findViewById(R.id.tv_selectiontext);
		qvh.et_orthercontent = (EditText) convertView
				.findViewById(R.id.et_orthercontent);
		qvh.ll_selections = (LinearLayout) convertView
				.findViewById(R.id.ll_selections);
		qvh.et_justedit = (EditText) convertView.findViewById(R.id.et_justedit);
	}

	@Override
	public void initItemData(BaseViewHolder vh, final int position) {
		final AnswerViewHolder qvh = (AnswerViewHolder) vh;
		final Answer answer = datas.get(position);

		// Fill-in mode hides the option row and shows only et_justedit, whose text is kept in
		// answer.extend.
		if (type == 3) {
			qvh.ll_selections.setVisibility(View.GONE);
			qvh.et_justedit.setVisibility(View.VISIBLE);
			qvh.et_justedit.setHint(answer.hint);
			if (justWatch) {
				qvh.et_justedit.setEnabled(false);
			} else {
				qvh.et_justedit.setMinLines(2);
			}
			// Without removing it, setText below would fire the old watcher while the tag still
			// holds the previous row's position, copying this row's text into that row.
			if (qvh.editwatcher != null) {
				qvh.et_justedit.removeTextChangedListener(qvh.editwatcher);
				qvh.editwatcher = null;
			}
			// The box shows this row's own text, set while no watcher is attached.
			qvh.et_justedit.setText(answer.extend);
			// When the watcher fires it reads this tag, not the captured position, to find the row
			// the box is bound to at that moment.
			qvh.et_justedit.setTag(position);
			qvh.editwatcher = new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					if (!justWatch) {
						int position = (Integer) (qvh.et_justedit.getTag());
						datas.get(position).extend = s.toString();
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}

			};
			qvh.et_justedit.addTextChangedListener(qvh.editwatcher);
		} else {
			qvh.ll_selections.setVisibility(View.VISIBLE);
			qvh.et_justedit.setVisibility(View.GONE);

			// The icon is set on every bind because a reused row may still show the previous row's
			// icon.
			if (answer.isSelect) {
				qvh.iv_selecttionimg.setImageResource(R.drawable.is_select);
			} else {
				qvh.iv_selecttionimg.setImageResource(R.drawable.no_select);
			}
			if (answer.is_extend) {
				qvh.et_orthercontent.setVisibility(View.VISIBLE);
				qvh.et_orthercontent.setHint(answer.hint);
				if (justWatch) {
					qvh.et_orthercontent.setEnabled(false);
				}
				// This is the same reset as for the fill-in box, so setText below cannot write
				// into the row this view showed before.
				if (qvh.ortherwatcher != null) {
					qvh.et_orthercontent.removeTextChangedListener(qvh.ortherwatcher);
					qvh.ortherwatcher = null;
				}
				qvh.et_orthercontent.setText(answer.extend);
				qvh.et_orthercontent.setTag(position);
				qvh.ortherwatcher = new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						if (!justWatch) {
							int position = (Integer) (qvh.et_orthercontent
									.getTag());
							datas.get(position).extend = s.toString();
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {

					}

				};
				qvh.et_orthercontent.addTextChangedListener(qvh.ortherwatcher);
			} else {
				qvh.et_orthercontent.setVisibility(View.GONE);
			}
			// Options are numbered from one: position 0 with title A shows 1、A.
			qvh.tv_selectiontext
					.setText((position + 1) + "、" + answer.title);
			qvh.ll_selection.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!justWatch) {
						// Clearing every row before marking this one leaves exactly one row
						// selected, and notifyDataSetChanged redraws all the icons. For example,
						// clicking the third of four rows leaves only index 2 true.
						if (type == 1) {// 单选
							for (int i = 0; i < datas.size(); i++) {
								datas.get(i).isSelect = false;
							}
							datas.get(position).isSelect = true;
							notifyDataSetChanged();
						} else if (type == 2) {// 多选
							datas.get(position).isSelect = !datas.get(position).isSelect;
							qvh.iv_selecttionimg
									.setImageResource(datas.get(position).isSelect ? R.drawable.is_select
											: R.drawable.no_select);
						}
					}
				}
			});
		}
	}

	@Override
	public View getItemView() {
		return View.inflate(ctx, R.layout.listitem_answer_selection, null);
	}

	class AnswerViewHolder extends BaseViewHolder {
		public LinearLayout ll_selection;
		public ImageView iv_selecttionimg;
		public TextView tv_selectiontext;
		public EditText et_orthercontent;
		public LinearLayout ll_selections;
		public EditText et_justedit;
		public TextWatcher ortherwatcher;
		public TextWatcher editwatcher;
	}

	/**
	 * This replaces the list and the mode but does not notify; the list shows the new data only
	 * after notifyDataSetChanged.
	 */
	public void setData(List<Answer> answers, int type) {
		datas = answers;
		this.type = type;
	}
}
