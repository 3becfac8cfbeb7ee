/*
 * Binds ResultTableData entries as table lines, each with a code, a name and seven data columns.
 * initItemView caches the nine TextViews, and initItemData colours them by the entry's code before
 * filling in the text. The colours are kept as hex strings and parsed through setColor on each
 * bind.
 */
package cn.melvirio.colorfulflower.adapter;

import an.melvirio.appoaframework.adapter.BaseViewHolder;
import an.melvirio.appoaframework.adapter.MyBaseAdapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import cn.melvirio.colorfulflower.R;
import cn.melvirio.colorfulflower.bean.ResultTableData;

import java.util.List;

/**
 * 结果展示表的行
 */
public class TableResultItemAdapter extends MyBaseAdapter<ResultTableData> {

	/**
	 * These are hex colour strings passed to Color.parseColor, and a value it cannot parse throws
	 * IllegalArgumentException during the bind.
	 */
	private String comcolor = "#333333";// 公共显示
	private String itemcomcolor = "#888888";// 公共显示
	private String catecolor = "#f4a141";// 分类显示颜色
	private String itemcolor = "#2fc29f";// 明细显示颜色

	public TableResultItemAdapter(Context ctx, List<ResultTableData> datas) {
		super(ctx, datas);
	}

	@Override
	public BaseViewHolder createViewHolder() {
		return new TableItemViewHolder();
	}

	@Override
	public void initItemView(BaseViewHolder vh, View convertView) {
		TableItemViewHolder tivh = (TableItemViewHolder) vh;
		tivh.tv_code = (TextView) convertView.findViewById(R.id.tv_code);
		tivh.tv_proname = (TextView) convertView.findViewById(R.id.tv_proname);
		tivh.tv_data1 = (TextView) convertView.findViewById(R.id.tv_data1);
		tivh.tv_data2 = (TextView) convertView.findViewById(R.id.tv_data2);
		tivh.tv_data3 = (TextView) convertView.findViewById(R.id.tv_data3);
		tivh.tv_data4 = (TextView) convertView.findViewById(R.id.tv_data4);
		tivh.tv_data5 = (TextView) convertView.findViewById(R.id.tv_data5);
		tivh.tv_data6 = (TextView) convertView.findViewById(R.id.tv_data6);
		tivh.tv_data7 = (TextView) convertView.findViewById(R.id.tv_data7);
	}

	/**
	 * Applies one parsed colour to each view passed in; every view must be non-null, because the
	 * loop calls setTextColor on it directly.
	 */
	private void setColor(String color, TextView... tvs) {
		if (tvs != null) {
			for (int i = 0; i < tvs.length; i++) {
				tvs[i].setTextColor(Color.parseColor(color));
			}
		}
	}

	@Override
	public void initItemData(BaseViewHolder vh, final int position) {
		final TableItemViewHolder tivh = (TableItemViewHolder) vh;
		// Each branch below sets the colour of all nine views, because a reused row would
		// otherwise keep the colours of the line it last showed.
		ResultTableData resultTableData = datas.get(position);
		// The code picks the colour scheme. 0 shows every column in the common colour, 1 marks a
		// category row, and any other value marks a detail row.
		if (resultTableData.code == 0) {
			setColor(comcolor, tivh.tv_code, tivh.tv_proname, tivh.tv_data1, tivh.tv_data2, tivh.tv_data3,
					tivh.tv_data4, tivh.tv_data5, tivh.tv_data6, tivh.tv_data7);
		} else if (resultTableData.code == 1) {
			// On a category line the code and name keep comcolor, while the seven data columns use
			// catecolor.
			setColor(comcolor, tivh.tv_code, tivh.tv_proname);
			setColor(catecolor, tivh.tv_data1, tivh.tv_data2, tivh.tv_data3,
					tivh.tv_data4, tivh.tv_data5, tivh.tv_data6, tivh.tv_data7);
		} else {
			// On a detail line, for example code 2 or -1, the code and name use itemcomcolor and
			// the data columns use itemcolor.
			setColor(itemcomcolor, tivh.tv_code, tivh.tv_proname);
			setColor(itemcolor, tivh.tv_data1, tivh.tv_data2, tivh.tv_data3,
					tivh.tv_data4, tivh.tv_data5, tivh.tv_data6, tivh.tv_data7);
		}
		// All nine columns are written on every bind, so a reused row shows none of the previous
		// line's text.
		tivh.tv_code.setText(resultTableData.programcode);
		tivh.tv_proname.setText(resultTableData.programname);
		tivh.tv_data1.setText(resultTableData.data1);
		tivh.tv_data2.setText(resultTableData.data2);
		tivh.tv_data3.setText(resultTableData.data3);
		tivh.tv_data4.setText(resultTableData.data4);
		tivh.tv_data5.setText(resultTableData.data5);
		tivh.tv_data6.setText(resultTableData.data6);
		tivh.tv_data7.setText(resultTableData.data7);
	}

	@Override
	public View getItemView() {
		return View.inflate(ctx, R.layout.listitem_showtable_item, null);
	}

	class TableItemViewHolder extends BaseViewHolder {
		public TextView tv_code;// 编码
		public TextView tv_proname;// 名称
		public TextView tv_data1;
		public TextView tv_data2;
		public TextView tv_data3;
		public TextView tv_data4;
		public TextView tv_data5;
		public TextView tv_data6;
		public TextView tv_data7;
	}

}
