/*
 * A GridView that is measured as if its height had no practical limit.
 */
package cn.melvirio.colorfulflower.weidgt;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在列表项里的表格：量出全部行的高度，不再自己滚动
 */
public class ExpandGridView extends GridView {

	public ExpandGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a size that still fits the 30 bits a MeasureSpec keeps for it makes the
		// grid report the full height of all its rows.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
