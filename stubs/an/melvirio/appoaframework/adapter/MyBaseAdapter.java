/*
 * Stand-in for the outside framework an.melvirio.appoaframework, which can't be had:
 * a list adapter that builds each row through its subclass's four hooks.
 */
package an.melvirio.appoaframework.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class MyBaseAdapter<T> extends BaseAdapter {
	protected Context ctx;
	protected List<T> datas;

	public MyBaseAdapter(Context ctx, List<T> datas) {
		this.ctx = ctx;
		this.datas = datas;
	}

	public void setData(List<T> datas) {
		this.datas = datas;
	}

	public List<T> getData() {
		return datas;
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas != null && position < datas.size() ? datas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseViewHolder vh;
		if (convertView == null) {
			convertView = getItemView();
			vh = createViewHolder();
			vh.convertView = convertView;
			initItemView(vh, convertView);
			convertView.setTag(vh);
		} else {
			vh = (BaseViewHolder) convertView.getTag();
		}
		initItemData(vh, position);
		return convertView;
	}

	public abstract BaseViewHolder createViewHolder();

	public abstract void initItemView(BaseViewHolder vh, View convertView);

	public abstract void initItemData(BaseViewHolder vh, int position);

	public abstract View getItemView();
}
