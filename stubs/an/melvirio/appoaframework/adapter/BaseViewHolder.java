/*
 * Stand-in for the outside framework an.melvirio.appoaframework, which can't be had:
 * the holder of one list row's views.
 */
package an.melvirio.appoaframework.adapter;

import android.view.View;

public class BaseViewHolder {
	public View convertView;
}
