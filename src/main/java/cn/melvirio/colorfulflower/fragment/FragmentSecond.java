/*
 * Builds a news screen with two rows of category tabs above a paged news list. initData fetches
 * the main categories and initMainCateViews turns them into tabs, then select(0) starts a chain:
 * select rebuilds the sub-category row through selectItemCateI, which calls selectItem(0), which
 * loads the first news page for that sub-category. currentSelect and itemId stop a repeated tap on
 * the same tab from rebuilding or reloading anything. pageIndex is shared by pull-to-refresh,
 * getNews and its callbacks, and newsList is the single list that initList hands to the adapter.
 */
package cn.melvirio.colorfulflower.fragment;

import an.melvirio.appoaframework.fragment.BaseFragment;
import an.melvirio.appoaframework.utils.MyUtils;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvirio.colorfulflower.R;
import cn.melvirio.colorfulflower.adapter.NewsAdapter;
import cn.melvirio.colorfulflower.bean.CateItem;
import cn.melvirio.colorfulflower.bean.NewsCate;
import cn.melvirio.colorfulflower.bean.NewsData;
import cn.melvirio.colorfulflower.constant.NetConstant;
import cn.melvirio.colorfulflower.protocol.MyProtocol;
import cn.melvirio.colorfulflower.utils.MyHttpUtils;
import cn.melvirio.colorfulflower.weidgt.WRefreshListView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSecond extends BaseFragment implements OnClickListener {
	private HorizontalScrollView hsv_title;
	private LinearLayout ll_categorylist;
	private HorizontalScrollView hsv_title_item;
	private LinearLayout ll_categoryitemlist;
	/**
	 * Starts at -1 so the first select(0) differs from it and runs.
	 */
	private int currentSelect = -1;
	/**
	 * Id of the selected sub-category; it is sent as category_id, and selectItem reloads only when
	 * a tapped item's id differs from it.
	 */
	private String itemId = "";

	private WRefreshListView lv_newslist;
	private NewsAdapter adapter;
	// 新闻
	private List<NewsCate> newsCateList;
	private List<CateItem> itemList;
	/**
	 * The same list object is kept for the adapter; page 1 clears it, and later pages append to
	 * it.
	 */
	private List<NewsData> newsList = new ArrayList<NewsData>();

	/**
	 * Page number starting at 1: pull-down resets it, pull-up increments it, and a failed request
	 * moves it back.
	 */
	private int pageIndex = 1;

	@Override
	public View onCreateThisFragment(LayoutInflater inflater,
			ViewGroup container) {
		return View.inflate(context, R.layout.fragment_2, null);
	}

	@Override
	public void onClick(View v) {

	}

	public void notifyAllList() {
	}

	@Override
	public void initViews(View view) {
		view.findViewById(R.id.iv_back).setVisibility(View.GONE);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText("全纳资讯");
		hsv_title = (HorizontalScrollView) view.findViewById(R.id.hsv_title);
		ll_categorylist = (LinearLayout) view.findViewById(R.id.ll_categorylist);

		hsv_title_item = (HorizontalScrollView) view
				.findViewById(R.id.hsv_title_item);
		ll_categoryitemlist = (LinearLayout) view
				.findViewById(R.id.ll_categoryitemlist);

		lv_newslist = (WRefreshListView) view.findViewById(R.id.lv_newslist);
		lv_newslist.setMode(Mode.BOTH);
		lv_newslist.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The shown header means a pull-down, which reloads from page 1; otherwise the
				// footer was pulled, which asks for the next page.
				if (lv_newslist.isHeaderShown()) {
					pageIndex = 1;
				} else {
					pageIndex++;
				}
				getNews();
			}
		});
	}

	@Override
	public void initData() {
		Map<String, String> param = NetConstant.getMap("News01_GetNewsCategory");
		ShowDialog("");
		MyHttpUtils.request(NetConstant.GETNEWCATELIST_URL, param,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						dismissDialog();
						try {
							JSONObject jsonObject = new JSONObject(response);
							int code = jsonObject.optInt("code");
							// Only code 200 builds the tabs; any other code or a parse error just
							// leaves the dialog closed with no tabs.
							if (code == 200) {
								JSONArray jsonArray = jsonObject.getJSONArray("data");
								newsCateList = MyProtocol.parseNewsCateList(jsonArray);
								initMainCateViews();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						dismissDialog();
						MyUtils.showToast(context, "获取新闻分类列表失败，请检查网络");
					}
				});
	}

	// 加载顶部主分类
	protected void initMainCateViews() {

		ll_categorylist.removeAllViews();
		for (int i = 0; i < newsCateList.size(); i++) {
			View v = getView(newsCateList.get(i));
			ll_categorylist.addView(v);
			// The layout params are read after addView because the LinearLayout assigns its own
			// LayoutParams on add, which makes the cast valid.
			LayoutParams params = (LayoutParams) v.getLayoutParams();
			// Each main tab is a third of the window width, e.g. 360 px on a 1080 px screen, so
			// three tabs are visible at a time.
			params.width = (int) (MyUtils.getWindowWidth(context) / 3f);
			params.height = LayoutParams.MATCH_PARENT;
			v.setLayoutParams(params);
			// The tag stores the tab's index, so the shared click handler knows which category to
			// select.
			v.setTag(i);
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					int i = (Integer) view.getTag();
					select(i);
				}
			});
		}
		// Selecting the first category runs the whole chain down to loading its first news page.
		select(0);
	}

	private void select(int i) {
		if (currentSelect != i) {
			currentSelect = i;
			for (int j = 0; j < ll_categorylist.getChildCount(); j++) {
				View child = ll_categorylist.getChildAt(j);
				TextView tv_titletext = (TextView) child
						.findViewById(R.id.tv_catename1);
				View v_titleline = child.findViewById(R.id.v_v1);
				if (i == j) {
					v_titleline.setVisibility(View.VISIBLE);
					tv_titletext.setTextColor(ContextCompat.getColor(context, R.color.themeColor));
				} else {
					v_titleline.setVisibility(View.INVISIBLE);
					tv_titletext.setTextColor(Color.BLACK);
				}
			}
			// A zero width means the row has not been laid out yet, so scrolling and building the
			// sub-row wait for the first layout pass. The listener removes itself so this runs
			// once.
			if (ll_categorylist.getWidth() == 0) {
				ViewTreeObserver mViewTreeObserver = ll_categorylist
						.getViewTreeObserver();
				mViewTreeObserver
						.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								ll_categorylist.getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);
								// This offset puts the selected tab in the middle of three, e.g. i
								// = 3 and width 1080 gives 720, which shows tabs 2, 3 and 4.
								int leftSX = (i - 1) * MyUtils.getWindowWidth(context) / 3;
								hsv_title.smoothScrollTo(leftSX, 0);
								selectItemCateI(i);
							}
						});
			} else {
				int leftSX = (i - 1) * MyUtils.getWindowWidth(context) / 3;
				hsv_title.smoothScrollTo(leftSX, 0);
				selectItemCateI(i);
			}
		}
	}

	protected void selectItemCateI(int mainSelect) {
		// The sub-items of the chosen category replace itemList, which selectItem indexes into.
		itemList = newsCateList.get(mainSelect).items;

		ll_categoryitemlist.removeAllViews();
		for (int i = 0; i < itemList.size(); i++) {
			View v = getView(itemList.get(i));
			ll_categoryitemlist.addView(v);
			LayoutParams params = (LayoutParams) v.getLayoutParams();
			// Sub-tabs are a quarter of the window width, so four are visible at a time.
			params.width = (int) (MyUtils.getWindowWidth(context) / 4f);
			params.height = LayoutParams.MATCH_PARENT;
			v.setLayoutParams(params);
			v.setTag(i);
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					int i = (Integer) view.getTag();
					selectItem(i);
				}
			});
		}
		// If the new category's first item has the same id as the current itemId, selectItem
		// neither re-highlights nor reloads.
		selectItem(0);
	}

	// 选中子分类并加载其新闻
	private void selectItem(int i) {
		// The comparison is by id, not by index, so reselecting the current sub-category does
		// nothing.
		if (!itemId.equals(itemList.get(i).id)) {
			itemId = itemList.get(i).id;
			for (int j = 0; j < ll_categoryitemlist.getChildCount(); j++) {
				View child = ll_categoryitemlist.getChildAt(j);
				TextView tv_titletext = (TextView) child
						.findViewById(R.id.tv_catename1);
				View v_titleline = child.findViewById(R.id.v_v1);
				if (i == j) {
					v_titleline.setVisibility(View.VISIBLE);
					tv_titletext.setTextColor(ContextCompat.getColor(context, R.color.themeColor));
				} else {
					v_titleline.setVisibility(View.INVISIBLE);
					tv_titletext.setTextColor(Color.BLACK);
				}
			}
			if (ll_categoryitemlist.getWidth() == 0) {
				ViewTreeObserver mViewTreeObserver = ll_categoryitemlist
						.getViewTreeObserver();
				mViewTreeObserver
						.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

							@Override
							public void onGlobalLayout() {
								ll_categoryitemlist.getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);
								// This offset centres the selected sub-tab, e.g. i = 3 and width
								// 1080 gives 405: the view then spans 405 to 1485, and the tab at
								// 810 to 1080 sits in its middle.
								int leftSX = (int) ((i - 1.5f)
										* MyUtils.getWindowWidth(context) / 4f);
								hsv_title_item.smoothScrollTo(leftSX, 0);

								// Resetting to page 1 makes the response replace the old
								// category's news instead of appending to it.
								pageIndex = 1;
								getNews();
							}
						});
			} else {
				int leftSX = (int) ((i - 1.5f)
						* MyUtils.getWindowWidth(context) / 4f);
				hsv_title_item.smoothScrollTo(leftSX, 0);
				pageIndex = 1;
				getNews();
			}
		}
	}

	protected void getNews() {
		// The request is for page pageIndex of 20 items in the category itemId.
		Map<String, String> param = NetConstant.getMap(itemId);
		param.put("category_id", itemId);
		param.put("page_index", pageIndex + "");
		param.put("page_size", 20 + "");
		ShowDialog("");
		MyHttpUtils.request(NetConstant.GETNEWSLIST_URL, param,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						dismissDialog();
						MyHttpUtils.log(response);
						// The pull indicator is closed before parsing, so it also closes when the
						// JSON is bad.
						lv_newslist.onRefreshComplete();
						try {
							JSONObject jsonObject = new JSONObject(response);
							int code = jsonObject.optInt("code");
							if (code == 200) {
								JSONArray jsonArray = jsonObject.getJSONArray("data");
								// On page 1 the list is replaced; on later pages new items are
								// appended to the existing ones.
								if (pageIndex == 1) {
									newsList.clear();
								}
								newsList.addAll(MyProtocol.parseNewsList(jsonArray));
							} else {
								if (pageIndex == 1) {
									newsList.clear();
								}
								// A later page with items already shown reports that everything is
								// loaded; an empty first page reports that there is no data.
								if (newsList.size() > 0 && pageIndex > 1) {
									MyUtils.showToast(context, "已加载全部");
								} else {
									MyUtils.showToast(context, "暂无数据");
								}
							}
							// This runs on both branches, so a cleared list also clears the
							// visible rows.
							initList();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						lv_newslist.onRefreshComplete();
						dismissDialog();
						// The failed page is asked for again by the next pull-up.
						if (pageIndex > 1) {
							pageIndex--;
						}
						MyUtils.showToast(context, "获取数据失败，请检查网络稍后重试");
					}
				});
	}

	protected void initList() {
		// The adapter is created on the first response, and later calls hand it the same list
		// again before refreshing it.
		if (adapter == null) {
			adapter = new NewsAdapter(context, newsList);
			lv_newslist.setAdapter(adapter);

		} else {
			adapter.setData(newsList);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Builds a main-category tab in black text with its underline GONE; select later switches the
	 * underline between VISIBLE and INVISIBLE.
	 */
	private View getView(NewsCate newscate) {
		View v = View.inflate(context, R.layout.cateitem_scroll, null);
		TextView tv_titletext = (TextView) v.findViewById(R.id.tv_catename1);
		tv_titletext.setText(newscate.name);
		tv_titletext.setTextColor(Color.BLACK);
		v.findViewById(R.id.v_v1).setVisibility(View.GONE);
		return v;
	}

	/**
	 * Builds a sub-category tab the same way as a main-category tab; only the type that supplies
	 * the name differs.
	 */
	private View getView(CateItem cateItem) {
		View v = View.inflate(context, R.layout.cateitem_scroll, null);
		TextView tv_titletext = (TextView) v.findViewById(R.id.tv_catename1);
		tv_titletext.setText(cateItem.name);
		tv_titletext.setTextColor(Color.BLACK);
		v.findViewById(R.id.v_v1).setVisibility(View.GONE);
		return v;
	}

}
