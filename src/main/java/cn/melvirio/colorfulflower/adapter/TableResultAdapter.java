/*
 * Shows a list of DataTable entries, and each row holds its own nested ListView of result lines.
 * The holder keeps the nested TableResultItemAdapter alongside the ListView, so a reused row
 * reuses that adapter instead of building a new one.
 */
package cn.melvirio.colorfulflower.adapter;

import an.melvirio.appoaframework.adapter.BaseViewHolder;
import an.melvirio.appoaframework.adapter.MyBaseAdapter;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import cn.melvirio.colorfulflower.R;
import cn.melvirio.colorfulflower.bean.DataTable;

import java.util.List;

/**
 * 结果展示表
 */
public class TableResultAdapter extends MyBaseAdapter<DataTable> {

	public TableResultAdapter(Context ctx, List<DataTable> datas) {
		super(ctx, datas);
	}

	@Override
	public BaseViewHolder createViewHolder() {
		return new TableViewHolder();
	}

	@Override
	public void initItemView(BaseViewHolder vh, View convertView) {
		final TableViewHolder tvh = (TableViewHolder) vh;
		tvh.lv_tablelist = (ListView) convertView
				.findViewById(R.id.lv_tablelist);
	}

	@Override
	public void initItemData(BaseViewHolder vh, final int position) {
		final TableViewHolder tvh = (TableViewHolder) vh;
		DataTable tableData = datas.get(position);
		// A reused row already has an adapter bound to its ListView, so it only receives this
		// table's itemDataList and redraws; a new row creates and attaches an adapter once.
		if (tvh.adapter != null) {
			tvh.adapter.setData(tableData.itemDataList);
			tvh.adapter.notifyDataSetChanged();
		} else {
			tvh.adapter = new TableResultItemAdapter(ctx,
					tableData.itemDataList);
			tvh.lv_tablelist.setAdapter(tvh.adapter);
		}
	}

	@Override
	public View getItemView() {
		return View.inflate(ctx, R.layout.listitem_showtable, null);
	}

	class TableViewHolder extends BaseViewHolder {
		public TableResultItemAdapter adapter;
		public ListView lv_tablelist;
	}

}
