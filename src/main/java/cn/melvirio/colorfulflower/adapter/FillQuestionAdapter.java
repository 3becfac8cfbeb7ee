/*
 * Binds Answer items to rows that pair a question with an answer field, either read-only or for
 * filling in. In fill mode the question shown is the title up to its first underscore. Each
 * keystroke is copied into the row's extend field by a watcher that finds the row through the
 * field's tag.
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
import cn.melvirio.colorfulflower.bean.Answer;

import java.util.List;

public class FillQuestionAdapter extends MyBaseAdapter<Answer> {
	
	private boolean justWatch;

	public FillQuestionAdapter(Context ctx, List<Answer> datas,boolean justWatch) {
		super(ctx, datas);
		this.justWatch = justWatch;
	}

	@Override
	public BaseViewHolder createViewHolder() {
		return new FillViewHolder();
	}

	@Override
	public void initItemView(final BaseViewHolder vh, View convertView) {
		final FillViewHolder fvh = (FillViewHolder) vh;
		fvh.tv_textquestion = (TextView) convertView.findViewById(R.id.tv_textquestion);
		fvh.tv_right = (TextView) convertView.findViewById(R.id.tv_right);
		fvh.et_fillanswer = (EditText) convertView.findViewById(R.id.et_fillanswer);
	}

	@Override
	public void initItemData(BaseViewHolder vh, int position) {
		final FillViewHolder fvh = (FillViewHolder) vh;
		Answer answer = datas.get(position);
		// Read-only rows show the full title, clear the closing mark and disable the field; the
		// answer text is not set in this mode.
		if (justWatch) {
			fvh.tv_textquestion.setText(answer.title);
			fvh.tv_right.setText("");
			fvh.et_fillanswer.setEnabled(false);
		}else {
			fvh.tv_right.setText("）");
			// The title must contain an underscore here, else indexOf gives -1 and substring
			// throws; for "Age_years" the row shows "Age".
			fvh.tv_textquestion.setText(answer.title.substring(0, answer.title.indexOf("_")));
		}
		
		
		// The previous row's watcher is detached first, so the setText below cannot write this
		// row's answer into the other row.
		if (fvh.ortherwatcher != null) {
			fvh.et_fillanswer.removeTextChangedListener(fvh.ortherwatcher);
			fvh.ortherwatcher = null;
		}
		if (!justWatch) {
			// The field shows this row's own answer, set while no watcher is attached.
			fvh.et_fillanswer.setText(answer.extend);
		}
		fvh.et_fillanswer.setTag(position);
		fvh.ortherwatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// A watcher is attached in both modes, but it stores text only in fill mode.
				if (!justWatch) {
					int pos = (Integer) fvh.et_fillanswer.getTag();
					datas.get(pos).extend = s.toString();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		};
		
		fvh.et_fillanswer.addTextChangedListener(fvh.ortherwatcher);
		
	}

	@Override
	public View getItemView() {
		return View.inflate(ctx, R.layout.griditem_fill, null);
	}
	
	class FillViewHolder extends BaseViewHolder{
		TextView tv_textquestion,tv_right;
		EditText et_fillanswer;
		TextWatcher ortherwatcher;
	}

}
