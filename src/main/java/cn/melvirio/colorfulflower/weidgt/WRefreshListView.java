package cn.melvirio.colorfulflower.weidgt;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 上下拉刷新的列表，可知本次刷新是否来自下拉
 */
public class WRefreshListView extends PullToRefreshListView {

	public WRefreshListView(Context context) {
		super(context);
	}

	public WRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** True when the current refresh came from pulling down, so the header shows. */
	public boolean isHeaderShown() {
		return getCurrentMode() == Mode.PULL_FROM_START;
	}
}
