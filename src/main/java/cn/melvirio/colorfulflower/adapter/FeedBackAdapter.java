/*
 * Shows FeedData rows, editable or read-only, in one of two layouts chosen by index. A value of 1
 * gives the daily-feedback row; any other value gives the assessment row with a numbered area
 * label. initItemView maps either layout's four EditTexts onto the same holder slots, and
 * initItemData fills them from the row's data. In fill mode each field gets an AdapterTextWatch
 * that writes each change straight back into the shared list, finding its row through the field's
 * tag.
 */
package cn.melvirio.colorfulflower.adapter;

import an.melvirio.appoaframework.adapter.BaseViewHolder;
import an.melvirio.appoaframework.adapter.MyBaseAdapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.melvirio.colorfulflower.R;
import cn.melvirio.colorfulflower.bean.FeedData;

import java.util.List;

public class FeedBackAdapter extends MyBaseAdapter<FeedData> {
	
	/**
	 * Fixed for the adapter's life: true attaches watchers, false disables all four fields.
	 */
	private boolean isFIll;
	/**
	 * getItemView and initItemView both branch on index == 1, so the ids looked up always belong
	 * to the layout that was inflated.
	 */
	private int index;

	public FeedBackAdapter(Context ctx, List<FeedData> datas, boolean isFIll, int index) {
		super(ctx, datas);
		 this.isFIll = isFIll;
		 this.index = index;
	}

	@Override
	public BaseViewHolder createViewHolder() {
		return new FeedBackViewHolder();
	}

	@Override
	public void initItemView(BaseViewHolder vh, View convertView) {
		FeedBackViewHolder fvh = (FeedBackViewHolder) vh;
		if (index==1) {
			//日常反馈
			fvh.et_fill_1 = (EditText) convertView.findViewById(R.id.et_fill_1);
			fvh.et_fill_2 = (EditText) convertView.findViewById(R.id.et_fill_2);
			fvh.et_fill_3 = (EditText) convertView.findViewById(R.id.et_fill_3);
			fvh.et_score = (EditText) convertView.findViewById(R.id.et_score);
		}else {
			//评估
			fvh.et_fill_1 = (EditText) convertView.findViewById(R.id.et_fill_area);
			fvh.et_fill_2 = (EditText) convertView.findViewById(R.id.et_fill_nowan);
			fvh.et_fill_3 = (EditText) convertView.findViewById(R.id.et_fill_detail);
			fvh.et_score = (EditText) convertView.findViewById(R.id.et_suggestion);
			fvh.tv_position = (TextView) convertView.findViewById(R.id.tv_position);
		}
		
		fvh.et_fill_1.setTag(1);
		
	}
	
	@Override
	public int getViewTypeCount() {
		return 10;
	}
	
	/**
	 * Rows are grouped into three recycling types by position mod 3, e.g. position 4 is type 1;
	 * the count of 10 leaves room for all three.
	 */
	@Override
	public int getItemViewType(int position) {
		return position%3;
	}

	@Override
	public void initItemData(BaseViewHolder vh, final int position) {
		final FeedBackViewHolder fvh = (FeedBackViewHolder) vh;
		fvh.et_fill_1.setTag(position);
		fvh.et_fill_2.setTag(position);
		fvh.et_fill_3.setTag(position);
		fvh.et_score.setTag(position);
		if (fvh.tv_position != null) {
			// Positions start at 0, so row 0 is labelled 领域1.
			fvh.tv_position.setText("领域"+(position+1));
		}
		// The fields show the row's stored values in both modes, so a reused view never keeps
		// another row's text. The tags above already point at this row, so an old watcher writes
		// the value back to the same row.
		FeedData feedData = datas.get(position);
		fvh.et_fill_1.setText(feedData.project);
		fvh.et_fill_2.setText(feedData.number);
		fvh.et_fill_3.setText(feedData.content);
		fvh.et_score.setText(feedData.score);
		if (isFIll) {
			// Each bind drops the watcher left from the previous row and adds a fresh one, so a
			// field never has two watchers writing into the list.
			if (fvh.watch1 != null) {
				fvh.et_fill_1.removeTextChangedListener(fvh.watch1);
				fvh.watch1 = null;
			}
			if (fvh.watch1 == null) {
				fvh.watch1 = new AdapterTextWatch(fvh.et_fill_1,0);
				fvh.et_fill_1.addTextChangedListener(fvh.watch1);
			}
			if (fvh.watch2 != null) {
				fvh.et_fill_2.removeTextChangedListener(fvh.watch2);
				fvh.watch2 = null;
			}
			if (fvh.watch2 == null) {
				fvh.watch2 = new AdapterTextWatch(fvh.et_fill_2,1);
				fvh.et_fill_2.addTextChangedListener(fvh.watch2);
			}
			
			if (fvh.watch3 != null) {
				fvh.et_fill_3.removeTextChangedListener(fvh.watch3);
				fvh.watch3 = null;
			}
			if (fvh.watch3 == null) {
				fvh.watch3 = new AdapterTextWatch(fvh.et_fill_3,2);
				fvh.et_fill_3.addTextChangedListener(fvh.watch3);
			}
			
			
			if (fvh.watch4 != null) {
				fvh.et_score.removeTextChangedListener(fvh.watch4);
				fvh.watch4 = null;
			}
			if (fvh.watch4 == null) {
				fvh.watch4 = new AdapterTextWatch(fvh.et_score,3);
				fvh.et_score.addTextChangedListener(fvh.watch4);
			}
		}else {
			// In read-only mode the fields cannot be edited.
			fvh.et_fill_1.setEnabled(false);
			fvh.et_fill_2.setEnabled(false);
			fvh.et_fill_3.setEnabled(false);
			fvh.et_score.setEnabled(false);
		}
	}
	

	@Override
	public View getItemView() {
		return index == 1 ?
				View.inflate(ctx, R.layout.listitem_parentfeedback, null) :
					View.inflate(ctx, R.layout.listitem_analyticalreport, null) ;
	}
	
	class FeedBackViewHolder extends BaseViewHolder{
		EditText et_fill_1, et_fill_2, et_fill_3, et_score;
		TextView tv_position;
		TextWatcher watch1,watch2,watch3,watch4;
	}
	
	
	/**
	 * The which code picks the field to update: 0 project, 1 number, 2 content, 3 score.
	 */
	class AdapterTextWatch implements TextWatcher{
		
		EditText bindText;
		int which;
		
		public AdapterTextWatch(EditText bindText,int which) {
			super();
			this.bindText = bindText;
			this.which = which;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The tag is read when the text changes rather than captured once, so a reused view
			// writes to the row it now shows. The tag must be an Integer or this cast fails.
			int position = (Integer) bindText.getTag();
			switch (which) {
			case 0:
				// Values are stored trimmed, so leading and trailing spaces typed into a field
				// never reach the data.
				datas.get(position).project = s.toString().trim();
				break;
			case 1:
				datas.get(position).number = s.toString().trim();
				break;
			case 2:
				datas.get(position).content = s.toString().trim();
				break;
			case 3:
				datas.get(position).score = s.toString().trim();
				break;
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
		
	}

}
