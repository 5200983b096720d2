/*
 * Shows the user's points-mall orders in a pull-to-refresh list, loaded one page at a time from
 * FFMallOrderService. onStart asks for page 1, and scrolling to the last row asks for the next
 * page until totalPage is reached. Both paths go through getOrders, where the isLoading flag
 * allows one request at a time. Each response is parsed with JSONUtils, fed to MyAdapter, and
 * switches between the list and the empty-order view. OrderHolder binds one order row.
 */
package com.ixvira.fftm.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvira.fftm.FFApplication;
import com.ixvira.fftm.R;
import com.ixvira.fftm.mall.service.FFMallOrderService;
import com.ixvira.fftm.model.FFResponse;
import com.ixvira.fftm.model.FreeItemOrderListModel;
import com.ixvira.fftm.model.PageResponse;
import com.ixvira.fftm.ui.dialog.PreloadDialog;
import com.ixvira.fftm.ui.handler.ILoadingStatus;
import com.ixvira.fftm.ui.holder.ViewHolderBase;
import com.ixvira.fftm.ui.listener.BaseVollyListener;
import com.ixvira.fftm.utils.DateUtil;
import com.ixvira.fftm.utils.ImageLoaderUtil;
import com.ixvira.fftm.utils.JSONUtils;
import com.ixvira.fftm.utils.LogUtils;
import com.ixvira.fftm.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class PointsOrderListActivity extends Activity implements ILoadingStatus {

	/**
	 * Page identifiers passed to LogUtils.writePvLog when the screen is created.
	 */
	private static final String pageName = "points_order_list";
	private static final String pageType = "activity";
	
	private FFApplication mContext;
	private PreloadDialog dialog;
	private MyAdapter adapter;
	private ListView listView;
	/**
	 * Set before a request is sent, and cleared in onResponse or through setLoading. While it is
	 * true, getOrders returns at once, so scroll events during a request don't stack up page
	 * requests.
	 */
	private boolean isLoading;
	/**
	 * Page last requested, starting at 1. With totalPage 3, a refresh sets 1 and each scroll to
	 * the end raises it to 2, then 3. Once it equals totalPage, further scroll loads are skipped.
	 */
	private int pageNo = 1;
	/**
	 * Sent unchanged as the status argument of every pointsOrders request; nothing in this class
	 * changes it.
	 */
	private int status = -1;
	/**
	 * Zero until the first response, so a scroll load is refused before page 1 has arrived: pageNo
	 * 1 >= 0 returns early.
	 */
	private int totalPage = 0;

	@ViewInject(R.id.list)
	private PullToRefreshListView refListView;
	@ViewInject(R.id.no_order)
	private View noOrderView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_points_order_list);
		mContext = (FFApplication) getApplicationContext();
		// Shown here and dismissed when a response or an error arrives.
		dialog = new PreloadDialog(this, true);
		dialog.show();
		adapter = new MyAdapter();

		// Injection fills refListView and noOrderView, so it has to run before refListView is used
		// below.
		ViewUtils.inject(this);
		listView = refListView.getRefreshableView();
		listView.setAdapter(adapter);
		refListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Fires once the last row is visible. The totalItemCount check keeps an empty list
				// from asking for more, and getOrders drops the call while a load runs or after
				// the last page.
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount)
					getOrders(false);
			}
		});
		
		LogUtils.writePvLog(pageName, pageType);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the screen becomes visible, including on return from the goods screen, so
		// page 1 is fetched again and replaces the rows.
		getOrders(true);
	}

	private void getOrders(boolean isRefresh) {

		// A refresh passes unless a load is running; a next-page load also needs pageNo below
		// totalPage.
		if (isLoading || !isRefresh && pageNo >= totalPage)
			return;

		isLoading = true;
		if (isRefresh) {
			pageNo = 1;
		} else {
			pageNo++;
		}

		if (isRefresh || pageNo <= totalPage) {
			FFMallOrderService.pointsOrders(mContext.userId, status, pageNo, mContext.sid, new BaseVollyListener(mContext, this) {

				@Override
				public void onResponse(String result) {

					// The TypeReference lets Jackson keep the nested generic page type. A null
					// result is treated as failure.
					FFResponse<PageResponse<FreeItemOrderListModel>> response = JSONUtils.toObject(result,
							new TypeReference<FFResponse<PageResponse<FreeItemOrderListModel>>>() {
							});

					if (response == null) {
						ToastUtils.showShortToast(mContext, "获取积分订单失败");
					} else if ("error".equals(response.status)) {
						ToastUtils.showShortToast(mContext, "获取积分订单失败, " + response.error);
					} else {

						PageResponse<FreeItemOrderListModel> page = response.data;

						// Stored before the empty check so later scroll loads know where paging
						// stops.
						totalPage = page.totalPage;
						if (page.total == 0) { // 无订单

							noOrderView.setVisibility(View.VISIBLE);

							// 无订单状态
							noOrderView.setVisibility(View.VISIBLE);
							refListView.setVisibility(View.GONE);
						} else {

							// pageNo == 1 marks a refresh, so the adapter replaces its rows; later
							// pages are appended.
							adapter.addData(page.result, pageNo == 1 ? true : false);

							// 有订单状态
							noOrderView.setVisibility(View.GONE);
							refListView.setVisibility(View.VISIBLE);
						}
					}
					dialog.dismiss();
					isLoading = false;
				}

				@Override
				public void onErrorResponse(VolleyError err) {
					super.onErrorResponse(err);
					dialog.dismiss();
				}
			});
		}

	}

	@OnClick({ R.id.btn_back, R.id.btn_get })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_get:
			startActivity(new Intent(this, PointsMallGoodsActivity.class));
			break;

		}

	}

	@Override
	public void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}

	@Override
	public boolean isLoading() {
		return isLoading;
	}

	/**
	 * Holds the accumulated order rows in the order they arrived, and recycles row views through
	 * OrderHolder tags.
	 */
	class MyAdapter extends BaseAdapter {

		ArrayList<FreeItemOrderListModel> datas = new ArrayList<FreeItemOrderListModel>();

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public FreeItemOrderListModel getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the order's own id as the row id.
			return datas.get(position).id;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			OrderHolder holder;
			// A new row is inflated and its child views looked up once; a recycled row reuses the
			// holder stored in its tag.
			if (view == null) {
				view = View.inflate(mContext, R.layout.item_points_order, null);
				holder = new OrderHolder();
				holder.image = (ImageView) view.findViewById(R.id.iv_goods_img);
				holder.title = (TextView) view.findViewById(R.id.tv_name);
				holder.price = (TextView) view.findViewById(R.id.tv_price);
				holder.createTime = (TextView) view.findViewById(R.id.tv_time);
				holder.status = (TextView) view.findViewById(R.id.tv_status);

				view.setTag(holder);
			} else {
				holder = (OrderHolder) view.getTag();
			}

			holder.reset(getItem(position));

			return view;
		}

		/**
		 * With isRefresh the old rows are dropped first, otherwise the page is appended;
		 * notifyDataSetChanged then redraws the list.
		 */
		public void addData(List<FreeItemOrderListModel> datas, boolean isRefresh) {

			if (isRefresh && this.datas.size() > 0) {
				this.datas.clear();
			}
			this.datas.addAll(datas);
			notifyDataSetChanged();
		}

	}

	/**
	 * Adds time and status views to the image, title and price fields inherited from
	 * ViewHolderBase, and fills them all from one order.
	 */
	class OrderHolder extends ViewHolderBase {

		TextView createTime;
		TextView status;

		public void reset(FreeItemOrderListModel model) {

			title.setText(model.title);
			createTime.setText(DateUtil.getDateTime(model.createTime));
			ImageLoaderUtil.displayImage(model.thumbPic, image, R.drawable.im_load_134_89);
			// The price view shows the order's points value, not a money amount.
			price.setText(String.valueOf(model.points));
			// 0-待处理 其他-已完成
			if (model.status == 0) {
				status.setText("待处理");
			} else {
				status.setText("已完成");
			}

		}

	}
}
