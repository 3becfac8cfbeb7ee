/*
 * Shows a list of news items, each with a title, date, description and an optional picture, and
 * opens NewsDetailsActivity with the item's id when a row is tapped. Rows use the listitem_news
 * layout: initItemView caches its views in a NewsViewHolder, and initItemData fills them from the
 * NewsData at the row's position.
 */
package cn.melvirio.colorfulflower.adapter;

import an.melvirio.appoaframework.adapter.BaseViewHolder;
import an.melvirio.appoaframework.adapter.MyBaseAdapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.colorfulflower.R;
import cn.melvirio.colorfulflower.activity.NewsDetailsActivity;
import cn.melvirio.colorfulflower.bean.NewsData;

import com.bumptech.glide.Glide;

import java.util.List;

public class NewsAdapter extends MyBaseAdapter<NewsData> {

	public NewsAdapter(Context ctx, List<NewsData> datas) {
		super(ctx, datas);
	}

	@Override
	public BaseViewHolder createViewHolder() {
		return new NewsViewHolder();
	}

	@Override
	public void initItemView(BaseViewHolder vh, View convertView) {
		NewsViewHolder nvh = (NewsViewHolder) vh;
		nvh.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		nvh.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
		nvh.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
		nvh.iv_imgs = (ImageView) convertView.findViewById(R.id.iv_imgs);
	}

	@Override
	public int getViewTypeCount() {
		return 6;
	}

	@Override
	public int getItemViewType(int position) {
		// Items with no image URL get type 0 and the rest get type 1, which keeps picture rows and
		// text-only rows apart. Both values stay below the count of 6 that ListView requires.
		return TextUtils.isEmpty(datas.get(position).img) ? 0 : 1;
	}

	@Override
	public void initItemData(BaseViewHolder vh, final int position) {
		NewsViewHolder nvh = (NewsViewHolder) vh;
		NewsData newsData = datas.get(position);
		nvh.tv_title.setText(newsData.title);
		nvh.tv_date.setText(newsData.date);
		nvh.tv_desc.setText(newsData.description);
		// Visibility is set in both branches because a holder keeps whatever state its previous
		// row left.
		if (TextUtils.isEmpty(newsData.img)) {
			nvh.iv_imgs.setVisibility(View.GONE);
		} else {
			nvh.iv_imgs.setVisibility(View.VISIBLE);
			Glide.with(ctx).load(newsData.img).into(nvh.iv_imgs);
		}
		// Each bind replaces the listener, so a reused row opens the item now at its position. The
		// id is read from datas at the moment of the tap.
		nvh.convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ctx.startActivity(new Intent(ctx, NewsDetailsActivity.class)
						.putExtra("id", datas.get(position).id));
			}
		});
	}

	@Override
	public View getItemView() {
		return View.inflate(ctx, R.layout.listitem_news, null);
	}

	class NewsViewHolder extends BaseViewHolder {

		TextView tv_title, tv_date, tv_desc;
		ImageView iv_imgs;
	}

}
