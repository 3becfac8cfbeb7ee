/*
 * Supplies the pages of the home-page image carousel, one centre-cropped ImageView per Ad, with
 * the image loaded by Glide from the ad's img. instantiateItem adds each new view to the container
 * and returns the view itself as the page's key. isViewFromObject then matches pages by identity,
 * and destroyItem removes that same view.
 */
package cn.melvirio.colorfulflower.adapter;

import java.util.List;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.melvirio.colorfulflower.R;
import cn.melvirio.colorfulflower.bean.Ad;

import com.bumptech.glide.Glide;

/**
 * 首页轮播图的页面
 */
public class AdAdapter extends PagerAdapter {
	private Context context;
	private List<Ad> ads;
	private View.OnClickListener onClickListener;

	/** onClickListener, when given, gets the tap on a page. */
	public AdAdapter(Context context, List<Ad> ads, View.OnClickListener onClickListener) {
		this.context = context;
		this.ads = ads;
		this.onClickListener = onClickListener;
	}

	@Override
	public int getCount() {
		return ads.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView iv = new ImageView(context);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Every page shares one listener, which receives the tapped view rather than a position.
		if (onClickListener != null) {
			iv.setOnClickListener(onClickListener);
		}
		// The load is asynchronous, so the placeholder shows until it finishes; position indexes
		// ads directly.
		Glide.with(context).load(ads.get(position).img).placeholder(R.drawable.default_img).into(iv);
		container.addView(iv);
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
