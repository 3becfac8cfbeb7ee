/*
 * Adapter for a FeedData list that inflates one report row layout per item but binds nothing. The
 * holder has no fields and both init methods are empty, so each row shows the layout as inflated,
 * whatever its data.
 */
package cn.melvirio.colorfulflower.adapter;

import an.melvirio.appoaframework.adapter.BaseViewHolder;
import an.melvirio.appoaframework.adapter.MyBaseAdapter;

import android.content.Context;
import android.view.View;

import cn.melvirio.colorfulflower.R;
import cn.melvirio.colorfulflower.bean.FeedData;

import java.util.List;

public class AnalyticalReportAdapter extends MyBaseAdapter<FeedData> {
	
	public AnalyticalReportAdapter(Context ctx, List<FeedData> datas) {
		super(ctx, datas);
	}

	@Override
	public BaseViewHolder createViewHolder() {
		return new FeedBackViewHolder();
	}

	@Override
	public void initItemView(BaseViewHolder vh, View convertView) {
	}

	@Override
	public void initItemData(BaseViewHolder vh, int position) {
		
	}
	

	@Override
	public View getItemView() {
		return View.inflate(ctx, R.layout.listitem_analyticalreport, null);
	}
	
	class FeedBackViewHolder extends BaseViewHolder{
		
	}

}
