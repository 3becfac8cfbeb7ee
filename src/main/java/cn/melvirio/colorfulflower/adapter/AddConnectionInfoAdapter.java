/*
 * Lists family contacts for viewing or editing, and turns the named ones into JSON. In edit mode
 * getCount reports one extra row, and initItemData draws that last position as an add button,
 * which appends a blank contact only when every existing one has a name. Other rows show title and
 * name and open FillParentsInfoActivity. In edit mode that screen is started for a result and gets
 * the row's position as the index extra, the same position setPosData uses to swap in a contact.
 * getInfoString reads the same shared list that the clicks and setPosData change.
 */
package cn.melvirio.colorfulflower.adapter;

import an.melvirio.appoaframework.adapter.BaseViewHolder;
import an.melvirio.appoaframework.adapter.MyBaseAdapter;
import an.melvirio.appoaframework.utils.MyUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvirio.colorfulflower.R;
import cn.melvirio.colorfulflower.activity.FillParentsInfoActivity;
import cn.melvirio.colorfulflower.bean.Connection;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

public class AddConnectionInfoAdapter extends MyBaseAdapter<Connection> {

	
	/**
	 * When true the list is read-only: there is no add row, and a row opens the detail screen
	 * without asking for a result.
	 */
	private boolean justwatch;
	/**
	 * Handed unchanged to the detail screen as the normal extra.
	 */
	private boolean isNormal;

	public AddConnectionInfoAdapter(Context ctx, List<Connection> datas,boolean justwatch,boolean isNormal) {
		super(ctx, datas);
		this.justwatch = justwatch;
		this.isNormal = isNormal;
	}

	@Override
	public BaseViewHolder createViewHolder() {
		return new ConnectViewHolder();
	}
	
	/**
	 * Replaces the entry at index in place and redraws, so the order of the list is kept; index
	 * must lie in 0..size-1 or remove throws.
	 */
	public void setPosData(int index, Connection conn){
		datas.remove(index);
		datas.add(index, conn);
		notifyDataSetChanged();
	}

	@Override
	public void initItemView(BaseViewHolder vh, View convertView) {
		ConnectViewHolder cvh = (ConnectViewHolder) vh;
		cvh.ll_2fill = (LinearLayout) convertView.findViewById(R.id.ll_2fill);
		cvh.ll_2add = (LinearLayout) convertView.findViewById(R.id.ll_2add);
		cvh.tv_connectiontitle = (TextView) convertView.findViewById(R.id.tv_connectiontitle);
		cvh.tv_connectionname = (TextView) convertView.findViewById(R.id.tv_connectionname);
	}
	
	/**
	 * In edit mode one more row than the base count is reported. initItemData treats position
	 * datas.size() as the add button, e.g. position 3 when three contacts are listed.
	 */
	@Override
	public int getCount() {
		if (justwatch) {
			return super.getCount();
		}else {
			return super.getCount()+1;
		}
		
	}

	@Override
	public void initItemData(BaseViewHolder vh, final int position) {
		final ConnectViewHolder cvh = (ConnectViewHolder) vh;
		
		if (!justwatch && position == datas.size()) {
			cvh.ll_2fill.setVisibility(View.GONE);
			cvh.ll_2add.setVisibility(View.VISIBLE);
			cvh.ll_2add.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					//已有联络人都填写姓名后才能继续添加
					for (int i = 0; i < datas.size(); i++) {
						if (TextUtils.isEmpty(datas.get(i).name)) {
							MyUtils.showToast(ctx, "请先完善当前联络人资料再进行添加", Gravity.CENTER);
							return;
						}
					}
					
					Connection connection = new Connection();
					// Numbered as the read-only lists number them: with father and mother only, the
					// first added contact is 其他联络人1, the next 其他联络人2.
					connection.title = "其他联络人"+(datas.size()-1);
					datas.add(connection);
					notifyDataSetChanged();
				}
			});
		}else {
			cvh.ll_2fill.setVisibility(View.VISIBLE);
			cvh.ll_2add.setVisibility(View.GONE);
			final Connection connection = datas.get(position);
			cvh.tv_connectiontitle.setText(connection.title);
			if (justwatch) {
				cvh.tv_connectionname.setText(connection.name);
			}else {
				// A reused row view may still show another contact's name, so an empty name clears
				// the text before the hint is shown.
				if (TextUtils.isEmpty(connection.name)) {
					cvh.tv_connectionname.setText("");
					cvh.tv_connectionname.setHint("未填写");
				}else {
					cvh.tv_connectionname.setText(connection.name);
				}
			}
			
			
			cvh.ll_2fill.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (justwatch) {
						ctx.startActivity(new Intent(ctx, FillParentsInfoActivity.class)
								.putExtra("data", datas.get(position))
								.putExtra("justwatch", true)
								.putExtra("normal", isNormal));
					}else {
						// Edit mode requires ctx to be an Activity, since startActivityForResult
						// is an Activity method; any other Context fails this cast.
						Activity act = (Activity) ctx;
						act.startActivityForResult(new Intent(act,FillParentsInfoActivity.class)
								.putExtra("data", datas.get(position))
								.putExtra("index", position)
								.putExtra("normal", isNormal), 0x001d);
					}
					
				}
			});
		}
		
	}
	

	@Override
	public View getItemView() {
		return View.inflate(ctx, R.layout.listitem_parentinfo, null);
	}
	
	class ConnectViewHolder extends BaseViewHolder{
		
		LinearLayout ll_2fill, ll_2add;
		TextView tv_connectiontitle, tv_connectionname;
	}
	
	/**
	 * Keeps only contacts with a name, so blank added rows are dropped. When none is named it
	 * shows a toast and returns null, which callers must check.
	 */
	public String getInfoString() {
		List<Connection> setcon = new ArrayList<Connection>();
		for (int i = 0; i < datas.size(); i++) {
			if (!TextUtils.isEmpty(datas.get(i).name)) {
				setcon.add(datas.get(i));
			}
		}
		String s;
		if (setcon.size() == 0) {
			MyUtils.showToast(ctx, "请至少完善一位家庭成员资料");
			s = null;
		}else {
			s = JSON.toJSONString(setcon);
		}
		return s;
	}

}
