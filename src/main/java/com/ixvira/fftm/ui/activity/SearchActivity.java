/*
 * Keyword search screen with two lists. The top list shows saved search history, filtered as the
 * user types. The bottom list shows paged results from the item service. Searching from the button
 * or a history row restarts at page 1. Scrolling near the end of the results asks for the next
 * page through the same doHandler path, and isLoading keeps at most one request pending. The
 * shared listener parses each page, passes it to the result adapter, switches which list is
 * visible and updates the footer. page, totalPage and currKeyword are shared by these steps.
 * History is kept as a JSON list in preferences under "search_history", with the latest search
 * moved to the front. Page views and item clicks are logged with the current keyword as the
 * filter.
 */
package com.ixvira.fftm.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.ixvira.fftm.FFApplication;
import com.ixvira.fftm.R;
import com.ixvira.fftm.model.Commodity;
import com.ixvira.fftm.model.FFResponse;
import com.ixvira.fftm.model.PageResponse;
import com.ixvira.fftm.service.CheckService;
import com.ixvira.fftm.service.ItemService;
import com.ixvira.fftm.service.ServiceFactory;
import com.ixvira.fftm.ui.adapter.CategoryViewAdapter;
import com.ixvira.fftm.ui.adapter.SearchAutoAdapter;
import com.ixvira.fftm.ui.adapter.SearchAutoData;
import com.ixvira.fftm.ui.dialog.PreloadDialog;
import com.ixvira.fftm.ui.handler.ILoadingStatus;
import com.ixvira.fftm.ui.listener.BaseVollyListener;
import com.ixvira.fftm.utils.CollectionsUtils;
import com.ixvira.fftm.utils.JSONUtils;
import com.ixvira.fftm.utils.LogUtils;
import com.ixvira.fftm.utils.PhoneUtils;
import com.ixvira.fftm.utils.TaeUtils;
import com.ixvira.fftm.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class SearchActivity extends Activity implements ILoadingStatus {

	// data
	private int page = 1;
	private int size = 20;
	/**
	 * Overwritten by every non-empty reply. While it is 0, doHandler skips its range check.
	 */
	private int totalPage = 0;
	private boolean isLoading;
	private String currKeyword;

	private static final String pageName = "search";
	private static final String pageType = "activity";
	/**
	 * Passed to every writePvLog call in this activity, so all page-view logs share one cache.
	 */
	private HashSet<Object> logCache = new HashSet<Object>();

	// context
	private FFApplication mContext;
	private ItemService service;
	private SearchAutoAdapter adapter;
	private CategoryViewAdapter resAdapter;
	private PreloadDialog preload;
	private BaseVollyListener listener;

	// view
	private View itemFoot;
	@ViewInject(R.id.tv_search_input)
	private EditText searchText;
	@ViewInject(R.id.btn_clear_input)
	private View clearInput;
	@ViewInject(R.id.btn_footer_clear_search)
	private View clearSearch;
	@ViewInject(R.id.btn_search)
	private Button searchBtn;
	@ViewInject(R.id.auto_listview)
	private ListView searchlistView;
	@ViewInject(R.id.result_listview)
	private ListView reslistView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		this.mContext = (FFApplication) getApplicationContext();
		ViewUtils.inject(this);
		this.preload = new PreloadDialog(this, true);
		init();
	}

	@Override
	protected void onStart() {
		super.onStart();
		reslistView.invalidateViews();
	}

	private void init() {
		adapter = new SearchAutoAdapter(mContext, -1);
		service = ServiceFactory.createInstance(ItemService.class);
		adapter.initSearchHistory(getHistory());
		buildHeaderAndFooter();
		searchlistView.setAdapter(adapter);

		// The footer is added before setAdapter is called on reslistView, which older ListView
		// versions require. Passing false for isSelectable keeps it from being clicked as an item.
		itemFoot = getLayoutInflater().inflate(R.layout.view_loading_footer,
				reslistView, false);
		reslistView.addFooterView(itemFoot, null, false);

		resAdapter = new CategoryViewAdapter(this,
				R.layout.item_category_goods_one, true);
		reslistView.setAdapter(resAdapter);
		searchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each keystroke filters the history rows through the adapter.
				adapter.performFiltering(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String val = s.toString();
				if (TextUtils.isEmpty(val)) {
					clearInput.setVisibility(View.INVISIBLE);
				} else {
					clearInput.setVisibility(View.VISIBLE);
				}
			}
		});

		// Uses a null default, so a missing key counts as no history and the history list starts
		// hidden.
		if (TextUtils.isEmpty(PhoneUtils.getPreferences(mContext).getString(
				"search_history", null))) {
			searchlistView.setVisibility(View.GONE);
		} else {
			searchlistView.setVisibility(View.VISIBLE);
		}

		listener = new BaseVollyListener(mContext, this) {
			@Override
			public void onErrorResponse(VolleyError err) {
				super.onErrorResponse(err);
				preload.dismiss();
				// The failed page is asked for again by the next scroll.
				if (page > 1) {
					--page;
				}
			}

			public void onResponse(String result) {
				// An empty body counts as no results. page and totalPage keep their values.
				if (TextUtils.isEmpty(result)) {
					ToastUtils.showShortToast(SearchActivity.this, "未找到商品");
					preload.dismiss();
					isLoading = false;
				} else {
					FFResponse<PageResponse<Commodity>> res = ItemService
							.toObject(result,
									new TypeReference<FFResponse<PageResponse<Commodity>>>() {
									});
					totalPage = res.data.totalPage;
					if (totalPage != 0) { // 找到商品
						// page == 1 tells the adapter whether this is the first page of a new
						// search or a follow-up page.
						resAdapter.addData(res.data.result, page == 1);
						reslistView.setVisibility(View.VISIBLE);
						searchlistView.setVisibility(View.GONE);
						int len = res.data.result.size();
						// Only the first four ids are logged on arrival. For example, 20 results
						// give 4 ids and 3 results give 3.
						len = len > 4 ? 4 : len;
						List<Object> ids = new ArrayList<Object>();
						for (int i = 0; i < len; i++) {
							ids.add(res.data.result.get(i).id);
						}
						LogUtils.writePvLog(pageName, pageType, 1,
								res.data.result.size(), "",
								LogUtils.buildFilter(new String[] { "keyword" },
										currKeyword), null, logCache, ids);
					} else { // 未找到相关商品
						reslistView.setVisibility(View.GONE);
						ToastUtils
								.showShortToast(SearchActivity.this, "未找到相关商品");
					}
					reshowFoot();
					preload.dismiss();
					isLoading = false;
				}
			}
		};

		reslistView.setOnScrollListener(new AbsListView.OnScrollListener() {

			int firstItem = -1;
			int visibleItem = -1;

			// Logs the ids of the rows last reported by onScroll, stopping at the adapter count
			// because the visible rows can include the footer. For example, firstItem 18,
			// visibleItem 5 and 20 items log positions 18 and 19. Resetting both to -1 means a
			// state change with no onScroll in between logs an empty list.
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				List<Object> list = new ArrayList<Object>();
				for (int i = 0; i < visibleItem; i++) {
					int pos = i + firstItem;
					if (pos >= resAdapter.getCount()) {
						break;
					}
					list.add(resAdapter.getItem(pos).id);
				}
				LogUtils.writePvLog(pageName, pageType, page, size, "",
						LogUtils.buildFilter(new String[] { "keyword" },
								currKeyword), null, logCache, list);
				firstItem = -1;
				visibleItem = -1;
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				firstItem = firstVisibleItem;
				visibleItem = visibleItemCount;
				// Loads the next page once 8 or fewer rows remain from the first visible row. This
				// requires more than 8 rows and a scroll past row 0; for example, 20 rows with row
				// 12 at the top triggers it. doHandler ignores calls while loading, so repeated
				// callbacks do not stack requests.
				if (totalItemCount > 0 && firstVisibleItem > 0
						&& totalItemCount > 8
						&& totalItemCount - firstVisibleItem <= 8) {
					doHandler(false);
				}
			}
		});
	}

	@OnClick({ R.id.btn_clear_input, R.id.btn_search, R.id.btn_back })
	public void onBtnClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_clear_input:
			searchText.setText("");
			break;
		case R.id.btn_search:
			String text = searchText.getText().toString();
			// History is saved, and the adapter reloaded with it, before the request is sent.
			if (!TextUtils.isEmpty(text)) { // 当搜索框不为空时
				LinkedList<String> old = saveSearchHistory();
				adapter.initSearchHistory(old);
				currKeyword = text;
				doHandler(true);
				LogUtils.writeButtonLog(pageName, pageType, "search", "button",
						null);
			}
			break;
		}
	}

	@OnItemClick(R.id.auto_listview)
	public void onSearchItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The header sits at position 0, so list positions are one ahead of adapter positions.
		SearchAutoData data = (SearchAutoData) adapter.getItem(position - 1); // 去除点headerview的那一次
		searchText.setText(data.content);
		currKeyword = data.content;
		doHandler(true);
	}

	@OnItemClick(R.id.result_listview)
	public void onResultItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The parent's adapter is used because the added footer makes the list wrap resAdapter.
		// The footer itself is not selectable.
		Commodity commodity = (Commodity) parent.getAdapter()
				.getItem(position);
		TaeUtils.showItemDetail(commodity, this);
		LogUtils.writeItemLog(pageName, pageType, this.page, LogUtils
				.buildFilter(new String[] { "keyword" }, currKeyword), null,
				commodity.id, commodity.numId);
	}

	/**
	 * A refresh starts a new search at page 1 and scrolls to the top. Otherwise it advances to
	 * the next page.
	 */
	private void doHandler(boolean isRefresh) {
		if (isLoading)
			return;
		if (isRefresh) {
			page = 1;
			preload.show();
			reslistView.setSelection(0);
		} else {
			++page;
		}
		// Stops past the last page. For example, with totalPage 3 a scroll raises page to 4, which
		// is put back to 3 and sends nothing. Before any reply, or after a reply with no results,
		// totalPage is 0 and the check is skipped.
		if (page > totalPage && totalPage > 0) {
			if (page > 1) {
				--page;
			}
			return;
		}
		// Set only when a request is actually sent. The listener clears it on every non-error
		// reply.
		isLoading = true;
		service.getCategoryItemsByKeyword(page, size, currKeyword, listener);
		// Called once per page request, including each scroll-triggered page.
		CheckService.questPoints("QUERY", mContext);
	}

	private void reshowFoot() {
		// The end marker replaces the loading spinner while the last page is shown, and gives way
		// again on a new search with more pages.
		boolean end = page == totalPage;
		itemFoot.findViewById(R.id.view_loading).setVisibility(end ? View.GONE : View.VISIBLE);
		itemFoot.findViewById(R.id.view_end).setVisibility(end ? View.VISIBLE : View.GONE);
	}

	private void buildHeaderAndFooter() {
		View header = View.inflate(this, R.layout.view_search_header_history,
				null);
		searchlistView.addHeaderView(header, null, false);
		View footer = View.inflate(this, R.layout.view_search_footer_history,
				null);
		// Removes the preference key, empties the adapter and hides the list. After this,
		// getHistory reads its "" default.
		footer.findViewById(R.id.btn_footer_clear_search).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PhoneUtils.getEditor(mContext)
								.remove("search_history").commit();
						adapter.clearData();
						searchlistView.setVisibility(View.GONE);
					}
				});
		searchlistView.addFooterView(footer, null, false);

	}

	/**
	 * Returns null when the text is blank after trimming. Otherwise the text is moved to the
	 * front: "shoes" in [a, shoes, b] gives [shoes, a, b]. The list is written back with commit,
	 * which blocks until stored.
	 */
	private LinkedList<String> saveSearchHistory() {
		String text = searchText.getText().toString().trim();
		if (text.length() < 1) {
			return null;
		}
		LinkedList<String> history = getHistory();
		// When no saved entries are found, a fresh list is started instead of removing from the
		// old one.
		if (!CollectionsUtils.isEmpty(history)) {
			history.remove(text);
		} else {
			history = new LinkedList<String>();
		}
		history.addFirst(text);
		String historyStr = JSONUtils.toString(history);
		PhoneUtils.getEditor(mContext).putString("search_history", historyStr)
				.commit();
		return history;
	}

	private LinkedList<String> getHistory() {
		// Reads the same key that saveSearchHistory writes and the footer button removes.
		String historyStr = PhoneUtils.getPreferences(mContext).getString(
				"search_history", "");
		return JSONUtils.toObject(historyStr,
				new TypeReference<LinkedList<String>>() {
				});
	}

	@Override
	public void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}

	@Override
	public boolean isLoading() {
		return isLoading;
	}
}
