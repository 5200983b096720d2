/*
 * Shows the signed-in user's mall orders in a pull-to-refresh list, filtered by the status tab
 * picked in a radio group, and loads them from the order service in pages of `size`. Each resume
 * rebuilds the response listener and reloads page 1. getOrder sends at most one request at a time
 * by using the `loading` flag. The listener replaces or appends rows, hides the footer on the last
 * page, and swaps in the empty-tips view when a page has no orders. Each row is bound by
 * ViewHolder.reset, which picks the status text, paid amount and buttons from the order's state.
 * Pay opens PaySelDialog, and cancel asks for confirmation, calls the service and then updates the
 * order in place.
 */
package com.ixvira.fftm.mall.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;
import com.ixvira.fftm.FFApplication;
import com.ixvira.fftm.R;
import com.ixvira.fftm.ali.PayCallBack;
import com.ixvira.fftm.mall.model.OrderComState;
import com.ixvira.fftm.mall.model.OrderGoodsModel;
import com.ixvira.fftm.mall.model.OrderListResponse;
import com.ixvira.fftm.mall.model.OrderModel;
import com.ixvira.fftm.mall.model.PayStatus;
import com.ixvira.fftm.mall.service.FFMallOrderService;
import com.ixvira.fftm.model.FFResponse;
import com.ixvira.fftm.service.ServiceFactory;
import com.ixvira.fftm.ui.activity.PointsOrderListActivity;
import com.ixvira.fftm.ui.dialog.PreloadDialog;
import com.ixvira.fftm.ui.handler.ILoadingStatus;
import com.ixvira.fftm.ui.listener.BaseVollyListener;
import com.ixvira.fftm.utils.FFViewUtils;
import com.ixvira.fftm.utils.ImageLoaderUtil;
import com.ixvira.fftm.utils.JSONUtils;
import com.ixvira.fftm.utils.LogUtils;
import com.ixvira.fftm.utils.NumberUtils;
import com.ixvira.fftm.utils.TaeUtils;
import com.ixvira.fftm.utils.ToastUtils;
import com.ixvira.fftm.wechat.WechatPayUtil;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class MyOrderActivity extends Activity implements ILoadingStatus {

	/**
	 * Rebuilt on every init, so a request keeps whichever listener instance was current when it
	 * was sent.
	 */
	private BaseVollyListener ffOrderListener;
	private ListView list;
	@ViewInject(R.id.list)
	private PullToRefreshListView refList;
	/**
	 * Null until a tab is checked, and for any tab id not matched in onCheckedChanged; it is
	 * passed to getOrderList unchanged.
	 */
	private OrderComState currStatus;
	// The status the list request in flight was sent with.
	private OrderComState requestStatus;
	private MallOrderAdapter orderAdapter;
	private View mallOrderFooter;
	/**
	 * page is 1-based and holds the page last requested. totalPage comes from the latest response
	 * and stays 0 until the first response arrives.
	 */
	private int page = 1, size = 20, totalPage;
	private static final int REQ_CODE_DETAIL = 1;
	private PreloadDialog dialog;
	private FFMallOrderService ffOrderService;
	private FFApplication mContext;
	/**
	 * True while a list request is in flight; getOrder does nothing while it is set, so repeated
	 * scroll events cannot stack requests.
	 */
	private boolean loading;
	@ViewInject(R.id.tv_tips)
	private View noOrderTips;
	@ViewInject(R.id.tv_type_sub_title)
	private TextView orderTypeSubTitle;
	@ViewInject(R.id.iv_my_order_type)
	private ImageView typeChangeImage;
	@ViewInject(R.id.tv_my_order_type)
	private TextView typeChangeTitle;
	@ViewInject(R.id.tv_my_order_type_change)
	private TextView typeChangeTips;
	private PaySelDialog payDialog;
	/**
	 * Shared with the pay dialog and the page-view log so both record the same page.
	 */
	private static String pageName = "my_order";
	private static String pageType = "activity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);
		// userId and sid for every service call are read from this application object.
		mContext = (FFApplication) getApplicationContext();
		dialog = new PreloadDialog(this, true, "努力加载中...");
		// Must follow setContentView so the @ViewInject fields resolve; refList would still be
		// null on the next lines otherwise.
		ViewUtils.inject(this);
		ffOrderService = ServiceFactory.createInstance(FFMallOrderService.class);
		mallOrderFooter = View.inflate(this, R.layout.view_loading_tips, null);
		list = refList.getRefreshableView();
		// Added before setAdapter and marked not selectable, so item clicks never land on the
		// footer.
		list.addFooterView(mallOrderFooter, null, false);
		orderAdapter = new MallOrderAdapter();
		list.setAdapter(orderAdapter);

		payDialog = new PaySelDialog(this);
		payDialog.pageName = pageName;
		payDialog.pageType = pageType;
		LogUtils.writePvLog(pageName, pageType);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reload on each resume, including the return from the detail screen; if onActivityResult
		// has already started a load, the loading flag turns this call into a no-op.
		init();
	}

	private void init() {
		dialog.setMessage("努力加载中...");
		dialog.show();
		// The loading dialog shown above is dismissed only by this listener, once a response has
		// been handled.
		ffOrderListener = new BaseVollyListener(mContext, this) {

			@Override
			public void onResponse(String result) {
				// The tab changed while this request was loading, so its orders are dropped and
				// the new tab's are loaded.
				if (requestStatus != currStatus) {
					loading = false;
					getOrder(true);
					return;
				}
				// An empty body and one that is no order list both parse to null.
				OrderListResponse orderRes = JSONUtils.toObject(result,
						new TypeReference<OrderListResponse>() {
						});
				if (orderRes == null) {
					ToastUtils.showShortToast(MyOrderActivity.this.mContext, "获取订单列表失败");
					mallOrderFooter.setVisibility(View.GONE);
				} else {
					// Example: with totalPage 3 and page 3, the footer is hidden because nothing
					// more can load.
					totalPage = orderRes.totalPage;
					if (totalPage == page)
						mallOrderFooter.setVisibility(View.GONE);
					if (orderRes.result == null || orderRes.result.size() == 0) {
						noOrderTips.setVisibility(View.VISIBLE);
						refList.setVisibility(View.GONE);
					} else {
						// Page 1 replaces the adapter's rows; any later page is appended to them.
						orderAdapter
								.addData(orderRes.result, page == 1 ? true
										: false);
						// Brings the list back after an earlier empty result had hidden it behind
						// the tips view.
						if (refList.getVisibility() == View.GONE) {
							noOrderTips.setVisibility(View.GONE);
							refList.setVisibility(View.VISIBLE);
							list.setVisibility(View.VISIBLE);
						}
					}
				}
				if (dialog.isShowing())
					dialog.dismiss();
				if (refList.isRefreshing())
					refList.onRefreshComplete();
				// Cleared last, so the next getOrder can only start after this response is fully
				// applied.
				loading = false;
			}
		};
		refList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getOrder(true);
			}
		});
		list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			// Load the next page once the list is scrolled near its end
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// totalItemCount includes the footer. Example: 20 orders plus the footer gives 21,
				// so once firstVisibleItem reaches 13, 21 - 13 = 8 and page 2 is requested. Lists
				// of 8 rows or fewer, or lists still at the top, never trigger it.
				if (page != totalPage && totalItemCount > 0
						&& firstVisibleItem > 0 && totalItemCount > 8
						&& totalItemCount - firstVisibleItem <= 8) {
					getOrder(false);
				}
			}
		});
		getOrder(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQ_CODE_DETAIL:
			// The detail screen may have changed the order, so page 1 is fetched again.
			getOrder(true);
			break;
		}
	}

	private void getOrder(boolean isRefresh) {
		if (!loading) {
			loading = true;
			if (isRefresh) {
				// Jumps to the top so the reloaded first page starts in view.
				page = 1;
				list.setSelection(0);
			} else {
				page++;
			}
			// Example: with totalPage 2 and page now 3, no request is sent; the footer is hidden
			// and the flag released.
			if (!isRefresh && page > totalPage && totalPage > 0) {
				mallOrderFooter.setVisibility(View.GONE);
				loading = false;
			} else {
				// Recorded so onResponse can tell whether the tab changed while this request was
				// loading.
				requestStatus = currStatus;
				ffOrderService.getOrderList(mContext.userId, mContext.sid,
						page, size, currStatus, ffOrderListener);
			}
		}
	}

	@OnRadioGroupCheckedChange(R.id.rg_order_type)
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		// Each tab id maps to the status sent as the server-side filter.
		switch (checkedId) {
		case R.id.type_no_pay:
			currStatus = OrderComState.WAITINGFORPAY;
			break;
		case R.id.type_payed:
			currStatus = OrderComState.PAYED;
			break;
		case R.id.type_wait_rec:
			currStatus = OrderComState.SHIPPED;
			break;
		case R.id.type_done:
			currStatus = OrderComState.DONE;
			break;
		case R.id.type_cancle:
			currStatus = OrderComState.CANCEL;
			break;
		default:
			currStatus = null;
			break;
		}
		dialog.setMessage("努力加载中...");
		dialog.show();
		getOrder(true);
	}

	@OnItemClick(R.id.list)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Casts the row's item to the order whose id the detail screen opens; the footer cannot be
		// clicked, so it never reaches this.
		OrderModel order = (OrderModel) parent.getAdapter().getItem(position);
		Intent intent = new Intent(this, MallOrderDetailActivity.class);
		intent.putExtra(MallOrderDetailActivity.KEY_ORDER_ID, order.id);
		startActivityForResult(intent, REQ_CODE_DETAIL);
	}

	/**
	 * Caches one row's views. reset rebinds on every reuse, so each branch sets both buttons'
	 * visibility; a recycled row would otherwise keep the previous order's buttons.
	 */
	class ViewHolder {
		TextView shop;
		TextView status;

		ImageView goodsPic;
		TextView title;
		TextView attrs;
		TextView count;
		TextView price;

		TextView realPay;

		Button payBtn;
		Button cancleBtn;

		public void reset(final OrderModel order) {
			// Only the first goods entry is shown, and get(0) requires the order to hold at least
			// one.
			OrderGoodsModel goods = order.goodsModels.get(0);
			ImageLoaderUtil.displayImage(goods.picUrl, goodsPic,
					R.drawable.im_load_200_200);
			title.setText(goods.goodsName);
			count.setText("数量：x" + goods.goodsNumber);
			attrs.setText(goods.goodsAttr);
			FFViewUtils.setPrice(price,
					NumberUtils.toDouble(goods.goodsPrice));
			String statusStr;
			// Stays 0 for orders waiting for payment and for cancels without a refund. Every other
			// state shows orderAmount.
			double payed = 0;
			switch (order.userOrderComState) {
			case WAITINGFORPAY:
				statusStr = "等待买家付款";
				cancleBtn.setVisibility(View.VISIBLE);
				payBtn.setVisibility(View.VISIBLE);
				break;
			case SHIPPED:
				payed = NumberUtils.toDouble(order.orderAmount);
				statusStr = "卖家已发货";
				payBtn.setVisibility(View.GONE);
				cancleBtn.setVisibility(View.GONE);
				break;
			case DONE:
				statusStr = "交易成功";
				payed = NumberUtils.toDouble(order.orderAmount);
				cancleBtn.setVisibility(View.GONE);
				payBtn.setVisibility(View.GONE);
				break;
			case CANCEL:
				if (order.payStatus == PayStatus.REFUND) {
					payed = NumberUtils.toDouble(order.orderAmount);
					statusStr = "退款成功，交易取消";
				} else {
					statusStr = "交易取消";
					payed = 0;
				}
				payBtn.setVisibility(View.GONE);
				cancleBtn.setVisibility(View.GONE);
				break;
			case RETURNED:
				statusStr = "交易取消";
				payed = NumberUtils.toDouble(order.orderAmount);
				payBtn.setVisibility(View.GONE);
				cancleBtn.setVisibility(View.GONE);
				break;
			case REFUNDING:
				statusStr = "退款处理中...";
				payed = NumberUtils.toDouble(order.orderAmount);
				payBtn.setVisibility(View.GONE);
				cancleBtn.setVisibility(View.GONE);
				break;
			case PAYED:
			default:
				statusStr = "等待卖家发货";
				payBtn.setVisibility(View.GONE);
				cancleBtn.setVisibility(View.VISIBLE);
				payed = NumberUtils.toDouble(order.orderAmount);
				break;
			}
			status.setText(statusStr);
			// The double is concatenated as it stands, so 12 shows as "¥12.0" and 12.5 as "¥12.5".
			realPay.setText("¥" + payed);
			// Listeners are attached only to visible buttons; a hidden button keeps its old
			// listener but cannot be tapped.
			if (payBtn.getVisibility() == View.VISIBLE) {
				payBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// reShow stores this callback in the dialog, which calls select with the
						// type the user taps.
						payDialog.reShow(new OnPayTypeSelect(order) {

							@Override
							public void select(int type) {
								switch (type) {
								case TYPE_ALI:
									TaeUtils.pay(order, new PayCallBack(
											MyOrderActivity.this) {
										private static final long serialVersionUID = -4683429478406338248L;

										@Override
										public void onPaySuccess() {
											// The order is marked paid locally, and
											// invalidateViews reruns reset, so the pay button
											// disappears without a reload.
											order.userOrderComState = OrderComState.PAYED;
											list.invalidateViews();
										}
									});
									break;
								case TYPE_WECHAT:
									// The shared loading dialog is handed to doPay together with
									// the order.
									dialog.setMessage("正在验证支付");
									dialog.show();
									WechatPayUtil.doPay(order, dialog,
											MyOrderActivity.this);
								}
							}
						});

					}
				});
			}
			if (cancleBtn.getVisibility() == View.VISIBLE) {
				cancleBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(MyOrderActivity.this)
								.setTitle("订单取消")
								.setMessage("确定取消订单？")
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										})
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												ffOrderService.cancleOrder(
														order,
														mContext.sid,
														new BaseVollyListener() {

															@Override
															public void onResponse(
																	String result) {
																FFResponse<String> response = JSONUtils
																		.toObject(
																				result,
																				new TypeReference<FFResponse<String>>() {
																				});
																// The cancel counts as successful only when the body
																// parses and its status is "success". Otherwise the
																// toast appends the server's error, or nothing when
																// parsing failed.
																if (response != null
																		&& "success"
																				.equals(response.status)) {
																	ToastUtils.showShortToast(
																			MyOrderActivity.this.mContext,
																			"操作成功");
																	// A paid order moves to REFUNDING and an unpaid one
																	// to CANCEL. The list is then redrawn at once.
																	if (order.payStatus
																			.equals(PayStatus.PAYED))
																		order.userOrderComState = OrderComState.REFUNDING;
																	else
																		order.userOrderComState = OrderComState.CANCEL;
																	// Redraws the rows so reset shows the new status and
																	// hides the buttons.
																	orderAdapter.notifyDataSetChanged();
																} else {
																	ToastUtils
																			.showShortToast(
																					MyOrderActivity.this.mContext,
																					"操作失败，"
																							+ (response == null ? ""
																									: response.error));
																}
															}
														});
											}
										}).show();

					}
				});
			}

		}
	}

	/**
	 * Holds the orders in arrival order; addData is the only method that changes the list.
	 */
	class MallOrderAdapter extends BaseAdapter {

		private List<OrderModel> infos;

		public MallOrderAdapter() {
			infos = new ArrayList<OrderModel>();
		}

		@Override
		public int getCount() {
			return infos.size();
		}

		@Override
		public OrderModel getItem(int position) {
			return infos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the order's own id.
			return getItem(position).id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Views are looked up once per inflated row and kept in the tag; later reuses only
			// rebind.
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.item_my_order,
						null);
				holder = new ViewHolder();
				holder.shop = (TextView) convertView.findViewById(R.id.tv_shop);
				holder.status = (TextView) convertView
						.findViewById(R.id.tv_order_status);
				holder.goodsPic = (ImageView) convertView
						.findViewById(R.id.iv_goods_picture);
				holder.title = (TextView) convertView
						.findViewById(R.id.tv_goods_title);
				holder.attrs = (TextView) convertView
						.findViewById(R.id.tv_attrs);
				holder.price = (TextView) convertView.findViewById(R.id.tv_price);
				holder.count = (TextView) convertView
						.findViewById(R.id.tv_goods_num);
				holder.realPay = (TextView) convertView
						.findViewById(R.id.tv_real_pay_right);
				holder.payBtn = (Button) convertView.findViewById(R.id.btn_pay);
				holder.cancleBtn = (Button) convertView
						.findViewById(R.id.btn_cancle);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			OrderModel order = getItem(position);
			holder.reset(order);
			return convertView;
		}

		/**
		 * Example: a page-1 response clears the old rows first, and a page-2 response adds its 20
		 * orders after them.
		 */
		public void addData(List<OrderModel> orders, boolean isRefresh) {
			if (isRefresh) {
				infos.clear();
			}
			infos.addAll(orders);
			this.notifyDataSetChanged();
		}
	}

	@OnClick({ R.id.btn_back, R.id.rl_go_taobao, R.id.rl_go_points })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.rl_go_taobao:
			TaeUtils.showTaobaoOrder(this);
			break;
		case R.id.rl_go_points:
			// The points order list opens on top of this activity instead of replacing it.
			startActivity(new Intent(this, PointsOrderListActivity.class));
		}
	}

	@Override
	public void setLoading(boolean isLoading) {
		loading = isLoading;
	}

	@Override
	public boolean isLoading() {
		return loading;
	}
}
