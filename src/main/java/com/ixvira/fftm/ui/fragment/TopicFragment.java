/*
 * Loads topics one page at a time from TopicSetService into a list that has a title header and a
 * loading footer, and opens a topic's page when it is tapped. doHandler starts each request and is
 * guarded by bodyRuning, so only one request runs at a time. itemListener parses the reply, adds
 * rows to the adapter, updates totalPage and the header title, then clears the flag and closes the
 * preload dialog. The scroll listener asks for the next page once the last row is visible, and it
 * logs the visible topic paths when the scroll state changes. Showing the fragment again reloads
 * from page 1.
 */
package com.ixvira.fftm.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvira.fftm.R;
import com.ixvira.fftm.model.FFResponse;
import com.ixvira.fftm.model.PageResponse;
import com.ixvira.fftm.model.TopicData;
import com.ixvira.fftm.model.TopicItem;
import com.ixvira.fftm.service.ItemService;
import com.ixvira.fftm.service.ServiceFactory;
import com.ixvira.fftm.service.TopicSetService;
import com.ixvira.fftm.ui.activity.SpecialSubjectActivity;
import com.ixvira.fftm.ui.adapter.TopicViewAdapter;
import com.ixvira.fftm.ui.dialog.PreloadDialog;
import com.ixvira.fftm.ui.listener.BaseVollyListener;
import com.ixvira.fftm.utils.LogUtils;
import com.ixvira.fftm.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * 专题列表类
 * 
 */
public class TopicFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	private TopicSetService topicService;
	@ViewInject(R.id.lv_topic_set)
	private ListView topicList;
	private TopicViewAdapter topicAdapter;
	// 专题列表头部
	private View headerView;
	private TextView titleView;
	private BaseVollyListener itemListener;

	private PreloadDialog dialog;

	private int page = 1;
	/**
	 * True from doHandler until the listener finishes; it blocks new requests and keeps the
	 * preload dialog open.
	 */
	private boolean bodyRuning;
	/**
	 * Stays zero until the first reply, and doHandler treats zero as no known limit.
	 */
	private int totalPage;
	private static final String pageName = "topic_list";
	private static final String pageType = "fragment";

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_topic_set, container, false);
		ViewUtils.inject(this, view);
		LogUtils.writePvLog(pageName, pageType);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			doHandler(true);
		}
	}

	@Override
	public void init() {
		dialog = new PreloadDialog(activity, false);
		topicAdapter = new TopicViewAdapter(activity);
		// 头部
		headerView = View.inflate(activity, R.layout.view_topic_set_header,
				null);
		titleView = (TextView) headerView.findViewById(R.id.tv_title);
		// The header and footer are added as not selectable, so taps on them never reach
		// onItemClick.
		topicList.addHeaderView(headerView, null, false);
		// 底部加载框
		topicList.addFooterView(View.inflate(activity, R.layout.view_bottom,
				null), null, false);
		topicList.setAdapter(topicAdapter);
		topicService = ServiceFactory.createInstance(TopicSetService.class);
		itemListener = new BaseVollyListener(activity) {
			@Override
			public void onErrorResponse(VolleyError err) {
				super.onErrorResponse(err);
				// The failed page is asked for again by the next scroll.
				if (page > 1) {
					page--;
				}
				bodyRuning = false;
				closePreloadDialog();
			}

			@Override
			public void onResponse(String response) {
				FFResponse<TopicData> result = ItemService.toObject(response,
						new TypeReference<FFResponse<TopicData>>() {

						});
				if (result == null || "error".equals(result.status)) {
					setLoadSuccess(false);
					ToastUtils.showShortToast(TopicFragment.this.activity, "网络请求失败，请检查网络！");
					if (page > 1) {
						page--;
					}
					bodyRuning = false;
					closePreloadDialog();
				} else {
					setLoadSuccess(true);
					TopicData topicSet = result.data;
					// This local shadows the page field, which is why the adapter call reaches the
					// field through TopicFragment.this.
					PageResponse<TopicItem> page = topicSet.topics;
					if (page != null) {
						totalPage = page.totalPage;
						// The second argument is true only for the first page, which is the case a
						// refresh or first load produces.
						topicAdapter.addData(page.result,
								TopicFragment.this.page == 1);

						// write the log
						int length = 3;
						if (page.result.size() > 3) {
							length = 3;
						} else {
							length = page.result.size();
						}
						ArrayList<Object> topics = new ArrayList<Object>();
						for (int i = 0; i < length; i++) {
							topics.add(page.result.get(i).path);
						}

						LogUtils.writePvLog(pageName, pageType, 1,
								topicAdapter.getCount(), "", null, null,
								logCache, topics);
					}
					titleView.setText(topicSet.title);
					bodyRuning = false;
					closePreloadDialog();
				}
			}
		};
		doHandler(true);
		topicList.setOnItemClickListener(this);
		topicList.setOnScrollListener(new AbsListView.OnScrollListener() {
			int firstItem = -1;
			int visibleItem = -1;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				List<Object> list = new ArrayList<Object>();
				// Uses the positions saved by the last onScroll. After the reset below,
				// visibleItem is -1, so a state change with no scroll in between logs an empty
				// list.
				for (int i = 0; i < visibleItem; i++) {
					int pos = i + firstItem - topicList.getHeaderViewsCount();
					// Skips the header row and stops before reading past the adapter's last item.
					if (pos < 0) {
						continue;
					}
					if (pos == topicAdapter.getCount()) {
						break;
					}
					list.add(topicAdapter.getItem(pos).path);
				}
				LogUtils.writePvLog(pageName, pageType, page, page, "", null,
						null, logCache, list);
				firstItem = -1;
				visibleItem = -1;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				firstItem = firstVisibleItem;
				visibleItem = visibleItemCount;
				// Fires once the last row, footer included, is visible: with first 10, visible 5
				// and total 15, the sum 15 >= 15 triggers a load. Repeat calls while a request
				// runs are dropped by bodyRuning.
				if (page < totalPage && firstVisibleItem + visibleItemCount >= totalItemCount) {
					doHandler(false);
				}
			}
		});
	}

	/**
	 * 关闭dialog
	 */
	protected void closePreloadDialog() {
		// Both callbacks clear bodyRuning first, so the dialog closes only after the request has
		// ended.
		if (!bodyRuning && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private void doHandler(boolean isRefresh) {
		if (bodyRuning) {
			return;
		}
		dialog.show();
		bodyRuning = true;
		if (isRefresh) {
			page = 1;
			topicList.setSelection(0);
		} else {
			page++;
		}
		// Stops past the last page without sending a request: with totalPage 3 and page 3, the
		// increment gives 4, which is clamped back to 3.
		if (page > totalPage && totalPage != 0) {
			page = totalPage;
			return;
		}
		// 获得专题列表
		topicService.getTopicSetPage(page, itemListener);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list's adapter here wraps the header, so position counts the header row and getItem
		// maps it to the right topic.
		String path = ((TopicItem) parent.getAdapter().getItem(position)).path;
		Intent intent = new Intent(activity, SpecialSubjectActivity.class);
		intent.putExtra("act_key_topic_path", path);
		startActivity(intent);
		LogUtils.writeButtonLog(pageName, pageType, path, "topic", null);
	}
}
