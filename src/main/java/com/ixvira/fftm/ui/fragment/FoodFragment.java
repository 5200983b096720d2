/*
 * Shows the food tab, made of a header filled from one food-page request and a paged list of items
 * that loads more while scrolling. When a network is present, init() builds the list, shows a
 * preload dialog and fires both requests. The dialog closes only once the headerRuning and
 * bodyRuning flags are both cleared. The header data goes to the main handler as a message object,
 * and FoodHeaderAdapter builds the carousel and topic tiles from it. doHandler loads page 1 or the
 * next page, the scroll listener calls it near the end of the list, and the ids of visible items
 * are logged when scrolling stops.
 */
package com.ixvira.fftm.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.ixvira.fftm.FFApplication;
import com.ixvira.fftm.R;
import com.ixvira.fftm.model.Commodity;
import com.ixvira.fftm.model.FFResponse;
import com.ixvira.fftm.model.FoodPage;
import com.ixvira.fftm.model.PageResponse;
import com.ixvira.fftm.model.SpecialTopic;
import com.ixvira.fftm.model.enums.Category;
import com.ixvira.fftm.service.FoodTopicService;
import com.ixvira.fftm.service.ItemService;
import com.ixvira.fftm.service.ServiceFactory;
import com.ixvira.fftm.ui.activity.FoodListActivity;
import com.ixvira.fftm.ui.activity.SpecialSubjectActivity;
import com.ixvira.fftm.ui.adapter.CategoryViewAdapter;
import com.ixvira.fftm.ui.adapter.ImageViewPagerAdapter;
import com.ixvira.fftm.ui.dialog.PreloadDialog;
import com.ixvira.fftm.ui.handler.HandlerCallback;
import com.ixvira.fftm.ui.handler.MainHandler;
import com.ixvira.fftm.ui.listener.BaseVollyListener;
import com.ixvira.fftm.ui.listener.PointPageChangeListener;
import com.ixvira.fftm.utils.FFViewUtils;
import com.ixvira.fftm.utils.ImageLoaderUtil;
import com.ixvira.fftm.utils.LogUtils;
import com.ixvira.fftm.utils.TaeUtils;
import com.ixvira.fftm.utils.ToastUtils;
import com.ixvira.fftm.utils.UmengUtils;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class FoodFragment extends BaseFragment {

	public static String pageName = "food";
	public static String pageType = "fragment";
	private PreloadDialog dialog;
	/**
	 * Set while the header request is in flight; closePreloadDialog waits for it.
	 */
	private boolean headerRuning;
	/**
	 * Set while a list page is in flight. It also makes doHandler drop new calls.
	 */
	private boolean bodyRuning;
	private View headerView;
	private View footerView;
	/**
	 * Page count from the last list response. It stays 0 until one arrives, and doHandler reads 0
	 * as no limit yet.
	 */
	private int totalPage;
	/**
	 * The page last asked for. The error paths step it back after a failed next-page load.
	 */
	private int page = 1;
	private int size = 20;
	/**
	 * Mode of the request in flight. It is passed to addData and decides whether a failure steps
	 * page back.
	 */
	private boolean isRefresh;
	@ViewInject(R.id.view_no_network)
	private View noNetView;
	@ViewInject(R.id.food_go_top_btn)
	private View goTop;

	@ViewInject(R.id.food_item_view)
	private SwipeMenuListView listView;

	private ItemService itemService;
	private BaseVollyListener itemListener;
	private FoodTopicService foodService;
	private CategoryViewAdapter itemAdapter;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_food, container, false);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void init() {
		// With no network, only the retry view is shown and nothing is built. isFirstInit stays
		// true, so onHiddenChanged skips the refresh; once built, it is false, so a later resume
		// does not build again.
		if (!FFApplication.instance.buildNetWorkInfo()) {
			isFirstInit = true;
			if (noNetView.getVisibility() != View.VISIBLE) {
				noNetView.setVisibility(View.VISIBLE);
				goTop.setVisibility(View.GONE);
			}
			return;
		}
		isFirstInit = false;
		noNetView.setVisibility(View.GONE);
		goTop.setVisibility(View.VISIBLE);
		// With canFinish false, Back closes the dialog without finishing the host activity.
		dialog = new PreloadDialog(activity, false);
		dialog.show();
		headerView = View.inflate(activity, R.layout.view_food_header, null);
		// Header and footer are not selectable, so item clicks never land on them.
		listView.addHeaderView(headerView, null, false);
		footerView = View.inflate(activity, R.layout.view_loading_footer, null);
		listView.addFooterView(footerView, null, false);
		itemAdapter = new CategoryViewAdapter(activity, R.layout.item_category_goods_one, true);
		itemAdapter.pageName = pageName;
		itemAdapter.pageType = pageType;
		itemAdapter.isOne = true;
		listView.setAdapter(itemAdapter);
		FFViewUtils.createShareMenu(listView, itemAdapter, activity);
		foodService = ServiceFactory.createInstance(FoodTopicService.class);
		headerRuning = true;
		foodService.getFoodPage(new BaseVollyListener(activity) {
			@Override
			public void onErrorResponse(VolleyError err) {
				super.onErrorResponse(err);
				// Hides the header area and clears the flag so the dialog can still close.
				headerView.setVisibility(View.GONE);
				headerRuning = false;
				closePreloadDialog();
			}

			public void onResponse(String result) {
				FFResponse<FoodPage> response = FoodTopicService.toObject(result, new TypeReference<FFResponse<FoodPage>>() {
				});
				if (response != null && response.data != null) {
					// The header adapter goes to the main handler as the message object. Its refresh()
					// then calls init(), which builds the header views.
					Message msg = new Message();
					msg.what = MainHandler.MSG_WHAT_FOOD_HEADER;
					msg.obj = new FoodHeaderAdapter(response.data);
					FFApplication.mainHandler.sendMessage(msg);
				} else {
					headerView.setVisibility(View.GONE);
				}
				// Both branches clear the flag, so the dialog can close whatever the header
				// result.
				headerRuning = false;
				closePreloadDialog();
			}
		});
		itemService = ServiceFactory.createInstance(ItemService.class);
		itemListener = new BaseVollyListener(activity) {
			@Override
			public void onErrorResponse(VolleyError err) {
				super.onErrorResponse(err);
				// The failed page is asked for again by the next scroll.
				if (!isRefresh) page -= 1;
				bodyRuning = false;
				closePreloadDialog();
			}

			@Override
			public void onResponse(String result) {
				FFResponse<PageResponse<Commodity>> response = ItemService.toObject(result, new TypeReference<FFResponse<PageResponse<Commodity>>>() {
				});
				// A null parse result or a status of "error" counts as a failed load, which ends
				// as a failed request does.
				if (response == null || "error".equals(response.status)) {
					setLoadSuccess(false);
					ToastUtils.showShortToast(activity, "网络请求失败，请检查网络！");
					if (!isRefresh) page -= 1;
					bodyRuning = false;
					closePreloadDialog();
					return;
				}
				setLoadSuccess(true);
				PageResponse<Commodity> data = response.data;
				if (data != null) {
					totalPage = data.getTotalPage();
					List<Commodity> infos = data.result;
					if (isRefresh) {
						itemAdapter.addData(infos, true);
					} else {
						itemAdapter.addData(infos, false);
					}
					// At most the first two item ids are logged, so 5 results give len 2 and 1
					// result gives len 1.
					int len = (infos.size() > 2) ? 2 : infos.size();
					List<Object> list = new ArrayList<>();
					for (int i = 0; i < len; i++) {
						list.add(infos.get(i).id);
					}
					LogUtils.writePvLog(pageName, "fragment", page, size, "", LogUtils.buildFilter(new String[]{"cid"}, Category.FOOD.id), null, logCache, list);
				}
				// After the last page loads, the footer swaps its loading view for the end view;
				// for example, page 3 of 3.
				if (page == totalPage) {
					footerView.findViewById(R.id.view_loading).setVisibility(View.GONE);
					footerView.findViewById(R.id.view_end).setVisibility(View.VISIBLE);
				}
				bodyRuning = false;
				closePreloadDialog();
			}
		};
		// First page load. It must come after itemListener is assigned, because doHandler hands
		// that listener to the request.
		doHandler(true);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Kept from the last onScroll so the idle callback knows what was visible; -1 means
			// there is nothing to log.
			int firstItem = -1;
			int visibleItem = -1;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && firstItem > -1) {
					List<Object> list = new ArrayList<>();
					// visibleItem counts header rows too. For example, with first 0, 5 visible and
					// 1 header, i=0 gives -1 and i=1..4 give items 0..3.
					for (int i = 0; i < visibleItem; i++) {
						int pos = i + firstItem - listView.getHeaderViewsCount();
						// Skips the header row and stops at the end of the adapter, so neither the
						// header nor the footer row is read as an item.
						if (pos < 0) continue;
						if (pos == itemAdapter.getCount()) break;
						list.add(itemAdapter.getItem(pos).id);
					}
					LogUtils.writePvLog(pageName, pageType, page, size, "", LogUtils.buildFilter(new String[]{"cid"}, Category.FOOD.id), null, logCache, list);
					// Reset so that another idle state without a new scroll does not log again.
					firstItem = -1;
					visibleItem = -1;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// On the last page nothing is recorded or loaded.
				if (page == totalPage) return;
				firstItem = firstVisibleItem;
				visibleItem = visibleItemCount;
				// Asks for the next page once 8 or fewer rows remain from the first visible one,
				// so 42 rows with first visible 34 triggers it. doHandler drops repeat calls while
				// a load runs.
				if (totalItemCount > 0 && firstVisibleItem > 0 && totalItemCount > 8 && totalItemCount - firstVisibleItem <= 8) {
					doHandler(false);
				}
			}
		});
	}

	@OnItemClick(R.id.food_item_view)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// HeaderViewListAdapter.getItem takes the list position, header rows included, and maps it
		// into the wrapped adapter.
		Commodity com = (Commodity) ((HeaderViewListAdapter) parent.getAdapter()).getItem(position);
		TaeUtils.showItemDetail(com, this);
		LogUtils.writeButtonLog(pageName, pageType, String.valueOf(com.id), "item", com.numId);
	}

	private void closePreloadDialog() {
		// Closes only when neither request is running. The isShowing check lets the second caller
		// pass through.
		if (!headerRuning && !bodyRuning && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private void doHandler(boolean isRefresh) {
		// A call made while a page is loading is dropped, and page stays unchanged.
		if (bodyRuning) return;
		bodyRuning = true;
		if (isRefresh) {
			page = 1;
		} else {
			page += 1;
		}
		// A totalPage of 0 means unknown, so page 1 is always requested. With totalPage 3, a step
		// to page 4 is put back to 3 and no request goes out.
		if (page > totalPage && totalPage != 0) {
			page = totalPage;
			return;
		}
		// Set only when a request is really sent, so the listener sees the mode of this request.
		this.isRefresh = isRefresh;
		itemService.getCategoryItems(page, size, null, Category.FOOD.id, itemListener);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// The rows are redrawn only after a successful build, when the list has its adapter.
		if (!isFirstInit && !hidden) {
			listView.invalidateViews();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the visible rows on every resume.
		listView.invalidateViews();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@OnClick({R.id.food_go_top_btn, R.id.tv_no_net_ref})
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.food_go_top_btn:
				listView.smoothScrollToPosition(0);
				LogUtils.writeButtonLog(pageName, pageType, "go_top", "button", null);
				break;
			case R.id.tv_no_net_ref:
				// Retry runs the whole build again, and it stops early again if there is still no
				// network.
				init();
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Share sign-in results go to the Umeng SSO handler for this request code. The list is
		// redrawn either way.
		UMSsoHandler ssoHandler = UmengUtils.shareController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			Log.e("RESULT", requestCode + ",,," + resultCode + ",," + data);
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		listView.invalidateViews();
	}

	/**
	 * Holds the food page and fills the header views. The views are injected in the constructor
	 * but filled only when refresh runs init.
	 */
	class FoodHeaderAdapter implements View.OnClickListener, HandlerCallback {
		private FoodPage foodPage;
		@ViewInject(value = R.id.point_layout)
		private LinearLayout pointGroup;
		@ViewInject(value = R.id.viewpager)
		private ViewPager viewPager;
		@ViewInject(value = R.id.iv_food_header_main)
		private ImageView mainPic;
		@ViewInject(value = R.id.ll_food_topic1)
		private LinearLayout topic1;
		@ViewInject(value = R.id.ll_food_topic2)
		private LinearLayout topic2;

		static final int CLICK_TYPE_SPE_TOPIC = 1;
		static final int CLICK_TYPE_HOT_ITEM = 2;

		/**
		 * Carousel pages in pager order, including the wrap-around copies.
		 */
		private List<View> views = new ArrayList<>();

		public FoodHeaderAdapter(FoodPage foodPage) {
			this.foodPage = foodPage;
			ViewUtils.inject(this, headerView);
		}

		public void init() {
			ImageLoaderUtil.displayImage(foodPage.shufflingModel.picUrl, mainPic, R.drawable.im_load_720_200);
			// The pager holds copies for wrapping: [last, 0..len-1, 0, 1]. With 4 items that is 7
			// pages, and page 1 shows item 0. A single item fills all four pages; with none the
			// pager stays empty.
			int len = foodPage.hotItems.size();
			//轮播项
			if (len > 0) {
				addView(len - 1);
				for (int i = 0; i < len; i++) {
					addView(i);
					FFViewUtils.addPoint(pointGroup, activity, i == 0);
				}
				addView(0);
				// 1 % len picks item 1, or item 0 when there is only one item.
				addView(1 % len);
			}

			final ImageViewPagerAdapter adapter = new ImageViewPagerAdapter(views, 0.9f);
			viewPager.setAdapter(adapter);
			// Starts on page 1, the first real item, just past the leading copy of the last item.
			viewPager.setCurrentItem(1, false);
			// Receives both the padded page count and the real item count.
			viewPager.setOnPageChangeListener(new PointPageChangeListener(pointGroup, viewPager, views.size(), foodPage.hotItems.size()));

			// The rows take topics in order. For example, 3 tiles then 2 tiles use topics 0-2 and
			// 3-4, so specialTopics needs at least as many entries as there are tiles.
			int topicCount = repaintTopicView(topic1, 0);
			repaintTopicView(topic2, topicCount);
		}

		@OnClick(R.id.iv_food_header_main)
		public void onMainPicClick(View view) {
			Intent intent = new Intent(activity, SpecialSubjectActivity.class);
			// The topic path goes to SpecialSubjectActivity as an extra and is also logged as the
			// button.
			intent.putExtra("act_key_topic_path", foodPage.shufflingModel.path);
			LogUtils.writeButtonLog(pageName, pageType, foodPage.shufflingModel.path, "topic", null);
			startActivity(intent);
		}

		@Override
		public void onClick(View v) {
			// The tags are set in addView and repaintTopicView. Any type other than hot item is
			// treated as a topic.
			int type = (int) v.getTag(R.string.key_food_type);
			Object data = v.getTag(R.string.key_food_data);
			String button;
			String buttonType;
			Long numId = null;
			if (type == CLICK_TYPE_HOT_ITEM) {
				Commodity com = (Commodity) data;
				// FoodFragment.this is passed because the inner class is not itself a fragment.
				TaeUtils.showItemDetail(com, FoodFragment.this);
				button = String.valueOf(com.id);
				buttonType = "item";
				numId = com.numId;
			} else {
				//入口位
				SpecialTopic st = (SpecialTopic) data;
				// A URL with neither prefix opens nothing but is still logged.
				if (st.url.startsWith("http://")) {
					FFViewUtils.startCommonWebView(st.title, st.url, FoodFragment.this);
				} else if (st.url.startsWith("tag://")) {
					Intent intent = new Intent(activity, FoodListActivity.class);
					// Removing the prefix leaves only the tag id for the list screen.
					intent.putExtra("key_tag_id", st.url.replace("tag://", ""));
					startActivityForResult(intent, 0x04);
				}
				buttonType = "topic";
				button = st.url;
			}
			LogUtils.writeButtonLog(pageName, pageType, button, buttonType, numId);
		}

		@OnClick({R.id.tv_more_bg_meishi, R.id.tv_goto_meishi})
		public void onGoAllFoodClick(View v) {
			Intent intent = new Intent(activity, FoodListActivity.class);
			startActivityForResult(intent, 0x04);
			LogUtils.writeButtonLog(pageName, pageType, "go_cat_food", "button", null);
		}

		private int repaintTopicView(LinearLayout topic, int startIndex) {
			// Each child must be a FrameLayout holding an image first and a block of two texts
			// second.
			int len = topic.getChildCount();
			for (int i = 0; i < len; i++) {
				FrameLayout fl = (FrameLayout) topic.getChildAt(i);
				SpecialTopic st = foodPage.specialTopics.get(startIndex);
				fl.setTag(R.string.key_food_data, st);
				fl.setTag(R.string.key_food_type, CLICK_TYPE_SPE_TOPIC);
				fl.setOnClickListener(this);
				startIndex += 1;
				ImageView iv = (ImageView) fl.getChildAt(0);
				String url = st.picUrl;
				// Falls back to the big picture when the small one is empty.
				if (TextUtils.isEmpty(url)) {
					url = st.bigPicUrl;
				}
				int preRes = R.drawable.im_load_216_300;
				// In a two-tile row, the first tile gets the wide placeholder.
				if (len == 2 && i == 0) {
					preRes = R.drawable.im_load_450_300;
				}
				ImageLoaderUtil.displayImage(url, iv, preRes);
				LinearLayout titleView = (LinearLayout) fl.getChildAt(1);
				((TextView) titleView.getChildAt(0)).setText(st.title);
				((TextView) titleView.getChildAt(1)).setText(st.subTitle);
			}
			// Returns the next unused topic index for the following row.
			return startIndex;
		}

		private void addView(int index) {
			final Commodity item = foodPage.hotItems.get(index);
			View view = View.inflate(activity, R.layout.item_food_hot, null);
			ImageLoaderUtil.displayImage(item.mdpiPicUrl, (ImageView) view.findViewById(R.id.iv_meishi_item_image), R.drawable.im_load_200_200);
			((TextView) view.findViewById(R.id.tv_meishi_item_title)).setText(item.title);
			FFViewUtils.setDiscont((TextView) view.findViewById(R.id.tv_meishi_item_discount), item.ratio);
			FFViewUtils.setPrice((TextView) view.findViewById(R.id.tv_meishi_item_price_now), item.retainPrice);
			FFViewUtils.setPriceWithStrick((TextView) view.findViewById(R.id.tv_meishi_item_price_old), item.originPrice);
			((TextView) view.findViewById(R.id.tv_meishi_item_vol)).setText(item.volume + "人喜欢");
			// Appended in call order, which fixes the pager order built in init.
			views.add(view);
			view.setTag(R.string.key_food_data, item);
			// onClick reads these tags back to send a tap to the item detail.
			view.setTag(R.string.key_food_type, CLICK_TYPE_HOT_ITEM);
			view.setOnClickListener(this);
		}

		@Override
		public void refresh(Message msg) {
			init();
		}
	}
}
