/*
 * Loads pages of commodities for one category through ItemService and shows the same data in a
 * single-column list and a two-column grid, with only the view chosen by isOne visible. doInit
 * must run after construction and before any load, because it creates the service, the dialog,
 * both adapters, the response listener and all view listeners. doHandler picks the page and sends
 * the request. onResponse stores the page and posts callBack to FFApplication.mainHandler, whose
 * refresh adds the items to both adapters and updates the footers. Scrolling the visible view
 * keeps the hidden one at the same position, loads the next page near the end and logs which item
 * ids were shown.
 */
package com.ixvira.fftm.ui.handler;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridViewWithHeaderFooter;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;
import com.ixvira.fftm.FFApplication;
import com.ixvira.fftm.R;
import com.ixvira.fftm.model.Commodity;
import com.ixvira.fftm.model.FFResponse;
import com.ixvira.fftm.model.PageResponse;
import com.ixvira.fftm.service.ItemService;
import com.ixvira.fftm.service.ServiceFactory;
import com.ixvira.fftm.ui.adapter.CategoryViewAdapter;
import com.ixvira.fftm.ui.dialog.PreloadDialog;
import com.ixvira.fftm.ui.fragment.BaseFragment;
import com.ixvira.fftm.ui.listener.BaseVollyListener;
import com.ixvira.fftm.utils.FFViewUtils;
import com.ixvira.fftm.utils.LogUtils;
import com.ixvira.fftm.utils.TaeUtils;
import com.ixvira.fftm.utils.ToastUtils;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * 基类的handler，提供了修改显示模式，以及上，下拉，滑动时的网络请求
 * 
 */
public class CategoryHandler extends BaseViewHandler implements ILoadingStatus,
		AdapterView.OnItemClickListener {

	/**
	 * 分类的ID
	 */
	private Integer cid;

	/**
	 * Created in doInit, so doHandler called before doInit throws a NullPointerException.
	 */
	protected ItemService service;

	/**
	 * 当前呈现模式是否是一行一条,如果不是则显示一行两条
	 */
	protected boolean isOne = true;

	/**
	 * 用于显示内容的ListView
	 */
	protected SwipeMenuListView singleColumnView;
	/**
	 * Pull-to-refresh wrapper whose inner list is singleColumnView, both set by initView from the
	 * constructor.
	 */
	protected PullToRefreshSwipeListView refListView;
	/**
	 * 用于显示内容的GridView
	 */
	protected GridViewWithHeaderAndFooter doubleColumnView;

	protected PullToRefreshGridViewWithHeaderFooter refGridView;
	/**
	 * 预加载显示的界面
	 */
	protected PreloadDialog preloadDialog;
	/**
	 * 当前显示的页码
	 */
	protected int page = 1;
	/**
	 * 每页加载的数量
	 */
	protected int size = 20;
	/**
	 * 筛选的最高价格
	 */
	protected Double price;
	/**
	 * 排序是否递减
	 */
	protected Boolean isDesc;
	/**
	 * 排序字段
	 */
	protected String order;
	/**
	 * Taken from each successful response; 0 means no page has arrived yet, and doHandler then
	 * sets no upper limit on page.
	 */
	private int totalPage = 0;

	/**
	 * Copied into both adapters in doInit, so it must be set before doInit; it also goes into
	 * every log written here.
	 */
	public String pageName;
	public String pageType;

	/**
	 * Two-column adapter, fed the same items as listAdapter so switching modes shows the same
	 * content.
	 */
	CategoryViewAdapter gridAdapter;
	/**
	 * 显示条目的适配器
	 */
	CategoryViewAdapter listAdapter;

	/**
	 * Latest successful page, written in onResponse and read later when callBack runs on the main
	 * handler.
	 */
	private PageResponse<Commodity> responseData;

	private BaseVollyListener resListener;

	/**
	 * Header and footer views come in pairs because one inflated View can have only one parent, so
	 * the list and the grid each need their own.
	 */
	public View singleColumnHeader;
	public View singleColumnFooter;

	public View doubleColumnFooter;
	public View doubleColumnHeader;
	/**
	 * Set by doHandler just before a request and cleared through setLoading(false) by the response
	 * listener.
	 */
	private boolean isLoading;


	/**
	 * The same set is passed to every writePvLog call of this handler, both on load and on scroll.
	 */
	public HashSet<Object> logCache = new HashSet<Object>();

	/**
	 * Run by MainHandler, whose default branch calls refresh on the HandlerCallback found in
	 * msg.obj.
	 */
	private HandlerCallback callBack = new HandlerCallback() {

		@Override
		public void refresh(Message msg) {
			if (responseData != null) {
				totalPage = responseData.getTotalPage();
				List<Commodity> infos = responseData.getResult();
				// The flag page == 1 tells each adapter whether this is the first page or a later
				// one being appended.
				listAdapter.addData(infos, page == 1);
				gridAdapter.addData(infos, page == 1);
			}

			resetFoot();
			// Only page-1 loads come from a refresh request, so only they end the pull-to-refresh
			// state here.
			if(page == 1){
				refListView.onRefreshComplete();
				refGridView.onRefreshComplete();
			}
			if (preloadDialog.isShowing()) {
				preloadDialog.dismiss();
			}
			
		}
	};
	


	public CategoryHandler(Activity activity,PullToRefreshSwipeListView oneLineView ,PullToRefreshGridViewWithHeaderFooter twoLineView) {
		super(activity);
		initView(oneLineView,twoLineView);
	}
	
	public CategoryHandler(BaseFragment fragment,PullToRefreshSwipeListView oneLineView ,PullToRefreshGridViewWithHeaderFooter twoLineView) {
		super(fragment);
		initView(oneLineView,twoLineView);
	}

	/**
	 * 设置排序
	 * 
	 * @param order
	 * @param isDesc
	 */
	public void order(String order, Boolean isDesc) {
		this.order = order;
		this.isDesc = isDesc;
	}

	/**
	 * 添加头部
	 * 
	 * @param layoutId
	 */
	public void addHeader(int layoutId,Object data,boolean isSelected) {

		// Inflated twice so the list and the grid each get their own copy of the layout.
		singleColumnHeader = View.inflate(parent, layoutId, null);
		doubleColumnHeader = View.inflate(parent, layoutId, null);
		singleColumnView.addHeaderView(singleColumnHeader,data,isSelected);
		doubleColumnView.addHeaderView(doubleColumnHeader,data,isSelected);

	}

	public void addHeader(int layoutId) {

		addHeader(layoutId,null,false);

	}

	/**
	 * 增加Footer
	 * 
	 * @param layoutId
	 */
	public void addFooter(int layoutId,Object data ,boolean isSelected) {
		singleColumnFooter = View.inflate(parent, layoutId, null);
		doubleColumnFooter = View.inflate(parent, layoutId, null);
		singleColumnView.addFooterView(singleColumnFooter ,data,isSelected);
		doubleColumnView.addFooterView(doubleColumnFooter,data,isSelected);
	}
	
	/**
	 * Keeps both wrappers and takes their inner list and grid, which every other method works on.
	 */
	private void initView(PullToRefreshSwipeListView oneLineView ,PullToRefreshGridViewWithHeaderFooter twoLineView){
		this.refListView = oneLineView;
		this.refGridView = twoLineView;
		singleColumnView = refListView.getRefreshableView();
		doubleColumnView = refGridView.getRefreshableView();
	}
	
	public void addFooter(int layoutId){
		addFooter(layoutId, null, false);
	}

	/**
	 * 打开预加载界面
	 */
	public void openPreloadViewStatus() {
		if (!preloadDialog.isShowing()) {
			preloadDialog.show();
		}
	}

	/**
	 * 初始化显示的ListView和GridView及其他
	 */
	public void doInit() {
		
		service =
		ServiceFactory.createInstance(ItemService.class);
		preloadDialog = new PreloadDialog(parent);
		// Shown at once and dismissed by callBack or a failure path, so it stays up until the
		// first doHandler call finishes.
		preloadDialog.show();
		
		listAdapter = new CategoryViewAdapter(parent, R.layout.item_category_goods_one, true);
		gridAdapter = new CategoryViewAdapter(parent, R.layout.item_category_goods_two, false);
		listAdapter.pageName = pageName;
		listAdapter.pageType = pageType;
		gridAdapter.pageName = pageName;
		gridAdapter.pageType = pageType;
		
		singleColumnView.setAdapter(listAdapter);
		doubleColumnView.setAdapter(gridAdapter);
		// The share menu is only attached to the single-column list.
		FFViewUtils.createShareMenu(singleColumnView, listAdapter, parent);

		// Passes this handler as the loading-status target, so the listener works with the same
		// isLoading flag that doHandler checks.
		resListener = new BaseVollyListener(parent,this) {

			@Override
			public void onErrorResponse(VolleyError err) {
				super.onErrorResponse(err);
				// The failed page is asked for again by the next scroll.
				if (page > 1) {
					page--;
				}
				refListView.onRefreshComplete();
				refGridView.onRefreshComplete();
				preloadDialog.dismiss();
			}

			@Override
			public void onResponse(String jsonStr) {
				FFResponse<PageResponse<Commodity>> res = ItemService.toObject(
						jsonStr, new TypeReference<FFResponse<PageResponse<Commodity>>>() {
						});

				// A null result or an "error" status counts as a failed load, which ends as a failed
				// request does; the response data is left unchanged.
				if (res == null || "error".equals(res.status)) {
					setLoadSuccess(false);
					ToastUtils.showShortToast(CategoryHandler.this.parent, "网络请求失败，请检查网络！");
					CategoryHandler.this.setLoading(false);
					if (page > 1) {
						page--;
					}
					refListView.onRefreshComplete();
					refGridView.onRefreshComplete();
					preloadDialog.dismiss();
					return;
				}
				setLoadSuccess(true);
				responseData = res.data;

				// The message's what stays 0, which matches no MainHandler case, so it reaches the
				// default branch and runs callBack.refresh.
				Message msg = new Message();
				msg.obj = callBack;
				FFApplication.mainHandler.sendMessage(msg);
				// Cleared right after posting, so a new request may start before refresh has added
				// this page.
				CategoryHandler.this.setLoading(false);
				
				// 只记录前4条的曝光
				int len = responseData.result.size();
				if(len > 4){
					len = 4;
				}
				List<Object> ids = new ArrayList<Object>();
				for(int i=0;i<len;i++){
					ids.add(responseData.result.get(i).id);
				}
				// The filter keys maxprice and cid are paired in order with price and cid.
				LogUtils.writePvLog(pageName, pageType, page, size, "", LogUtils.buildFilter(new String[]{"maxprice","cid"}, price,cid), LogUtils.buildSort(order, isDesc), logCache, ids);
				
			}

		};
		initListener();

	}

	/**
	 * 重置现实模式
	 */
	public void resetVisibility() {
		// Both the wrapper and its inner view are switched, and INVISIBLE keeps their layout
		// space; changeShow only sets isOne, so this must be called to show the change.
		if (isOne) {
			refListView.setVisibility(View.VISIBLE);
			singleColumnView.setVisibility(View.VISIBLE);
			refGridView.setVisibility(View.INVISIBLE);
			doubleColumnView.setVisibility(View.INVISIBLE);
			singleColumnView.invalidateViews();
		} else {
			doubleColumnView.setVisibility(View.VISIBLE);
			refGridView.setVisibility(View.VISIBLE);
			singleColumnView.setVisibility(View.INVISIBLE);
			refListView.setVisibility(View.INVISIBLE);
			doubleColumnView.invalidateViews();
		}

	}

	/**
	 * 初始化监听
	 */
	public void initListener() {
		singleColumnView.setOnItemClickListener(this);
		doubleColumnView.setOnItemClickListener(this);
		
		singleColumnView.setOnScrollListener(new AbsListView.OnScrollListener(){
			// Both -1 means no scroll position has been recorded since the last log.
			int firstItem = -1,visibleItem = -1;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Logs only when list mode is active, scrolling has stopped and a position was
				// recorded.
				if(!isOne || scrollState != SCROLL_STATE_IDLE || firstItem < 0){
					return;
				}
				List<Object> ids = new ArrayList<Object>();
				// The loop stops when the position reaches the adapter count: with firstItem 18,
				// visibleItem 4 and 20 items, only positions 18 and 19 are logged.
				for(int i=0;i<visibleItem;i++){
					int pos = i + firstItem;
					if(pos == listAdapter.getCount()){
						break;
					}
					ids.add(listAdapter.getItem(pos).id);
				}
				LogUtils.writePvLog(pageName, pageType, page, size, "", LogUtils.buildFilter(new String[]{"maxprice","cid"}, price,cid), LogUtils.buildSort(order, isDesc), logCache, ids);
				// Reset so a later idle state without new scrolling does not log the same items
				// again.
				firstItem = -1;
				visibleItem = -1;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// A position of 0 is not recorded, so returning to the top logs nothing and never
				// loads.
				if (!isOne || firstVisibleItem == 0) {
					return;
				}
				firstItem = firstVisibleItem;
				visibleItem = visibleItemCount;
				// Moves the hidden grid along with the list so switching modes keeps a similar
				// place.
				doubleColumnView.smoothScrollToPosition(firstVisibleItem);
				// Loads the next page when 8 or fewer items remain below the first visible one:
				// with 20 items and first visible 12, 20 - 12 = 8, so it loads; lists of 8 items
				// or fewer never load here.
				if (totalPage != page && totalItemCount > 0
						&& firstVisibleItem > 0 && totalItemCount > 8
						&& totalItemCount - firstVisibleItem <= 8) {
					doHandler(false);
				}
			}
		});

		doubleColumnView.setOnScrollListener(new AbsListView.OnScrollListener() {
			int firstItem = -1,visibleItem = -1;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Same as the list's firstItem < 0 check, with isOne inverted for grid mode.
				if(isOne || scrollState != SCROLL_STATE_IDLE || firstItem <= -1){
					return;
				}
				List<Object> ids = new ArrayList<Object>();
				for(int i=0;i<visibleItem;i++){
					int pos = i + firstItem;
					if(pos == gridAdapter.getCount()){
						break;
					}
					ids.add(gridAdapter.getItem(pos).id);
				}
				LogUtils.writePvLog(pageName, pageType, page, size, "", LogUtils.buildFilter(new String[]{"maxprice","cid"}, price,cid), LogUtils.buildSort(order, isDesc), logCache, ids);
				firstItem = -1;
				visibleItem = -1;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Position 0 is recorded here, unlike in the list, but the load check below still
				// needs a first visible item above 0.
				if (isOne) {
					return;
				}
				firstItem = firstVisibleItem;
				visibleItem = visibleItemCount;
				singleColumnView.smoothScrollToPosition(firstVisibleItem);
				if (totalPage != page && totalItemCount > 0
						&& firstVisibleItem > 0 && totalItemCount > 8
						&& totalItemCount - firstVisibleItem <= 8) {
					doHandler(false);
				}
			}
		});
		
		// A pull on either view reloads from page 1.
		refListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>(){
			@Override
			public void onRefresh(
					PullToRefreshBase<SwipeMenuListView> refreshView) {
				doHandler(true);
			}
			
		});
		
		refGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridViewWithHeaderAndFooter>(){
			@Override
			public void onRefresh(
					final PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
				doHandler(true);
			}
		});

	}

	@Override
	public void doHandler(Boolean isRefresh) {
		// Prevents overlapping requests; the flag is cleared when the response or the error arrives.
		if (isLoading) {
			return;
		}
		// Example: with totalPage 3 and page 3, a scroll makes page 4, which is over 3, so page
		// goes back to 3 and no request is sent; a refresh always restarts at 1.
		if (isRefresh) {
			page = 1;
		} else {
			page++;
		}
		if (page > totalPage && totalPage != 0) {
			page = totalPage;
			return;
		}
		// Set before the call so scroll events during the request are turned away at the check
		// above.
		isLoading = true;
		service.getCategoryItems(page, size, order, isDesc,price,cid, resListener);
	}

	/**
	 * Needs a footer layout that contains view_loading and view_end.
	 */
	private void resetFoot() {
		// Checks only the single-column footer, because addFooter always sets both footers
		// together. The end marker shows on the last page, the loading view otherwise.
		if (singleColumnFooter != null) {
			boolean last = page == totalPage;
			singleColumnFooter.findViewById(R.id.view_loading).setVisibility(last ? View.GONE : View.VISIBLE);
			doubleColumnFooter.findViewById(R.id.view_loading).setVisibility(last ? View.GONE : View.VISIBLE);
			singleColumnFooter.findViewById(R.id.view_end).setVisibility(last ? View.VISIBLE : View.GONE);
			doubleColumnFooter.findViewById(R.id.view_end).setVisibility(last ? View.VISIBLE : View.GONE);
		}
	}


	public Integer getCid() {
		return cid;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Reads the item through the clicked view's own adapter, so one handler serves both the
		// list and the grid.
		Commodity info = (Commodity) parent.getAdapter().getItem(position);
		// Opens the detail from the fragment when there is one, else from the activity.
		if(parentFragment == null){
			TaeUtils.showItemDetail(info, this.parent);
		}
		else{
			TaeUtils.showItemDetail(info, parentFragment);
		}
		
		LogUtils.writeItemLog(pageName, pageType, page, LogUtils.buildFilter(new String[]{"maxprice","cid"}, price,cid), LogUtils.buildSort(order, isDesc),info.id, info.numId);
	}

	/**
	 * 当前呈现模式是否是一行一条,如果不是则显示一行两条
	 * 
	 * @return 返回true为一行一条 false是一行两条
	 */
	public boolean isOne() {
		return isOne;
	}

	/**
	 * 直接改变现实模式
	 */
	public void changeShow() {
		// Only flips the flag; the views change when resetVisibility is called.
		changeShow(!isOne);
	}

	/**
	 * 改变现实模式
	 * 
	 * @param isOne
	 *            是否为一行显示一条
	 */
	public void changeShow(boolean isOne) {
		this.isOne = isOne;
	}

	public boolean loadSuccess() {
		// Valid only after doInit has created resListener.
		return resListener.isLoadSuccess();
	}

	/**
	 * 设置类别的ID
	 * @param cid
	 */
	public void setCid(int cid) {
		this.cid = cid;
	}

	/**
	 * 设置最大考虑的价格
	 * @param price
	 */
	public void filterPrice(Double price) {
		this.price = price;
	}

	@Override
	public void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}

	@Override
	public boolean isLoading() {
		return false;
	}
	
	
	

}
