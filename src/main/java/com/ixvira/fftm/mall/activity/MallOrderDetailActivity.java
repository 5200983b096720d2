/*
 * Shows one mall order and lets the user act on it according to its state. onCreate shows the
 * loading dialog and builds the order service, the QQ chat helper and the payment-type dialog.
 * onStart reads the order id from the intent, fetches the order, then fills in the goods row, the
 * address and info fields and the status-specific buttons. Cancel, refund and Alipay success
 * change orderInfo's state locally and rerun initStatus instead of fetching the order again.
 */
package com.ixvira.fftm.mall.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvira.fftm.FFApplication;
import com.ixvira.fftm.R;
import com.ixvira.fftm.ali.PayCallBack;
import com.ixvira.fftm.mall.adapter.MallOrderGoodsAdapter;
import com.ixvira.fftm.mall.model.OrderComState;
import com.ixvira.fftm.mall.model.OrderModel;
import com.ixvira.fftm.mall.model.PayStatus;
import com.ixvira.fftm.mall.service.FFMallOrderService;
import com.ixvira.fftm.model.FFResponse;
import com.ixvira.fftm.service.ServiceFactory;
import com.ixvira.fftm.ui.dialog.PreloadDialog;
import com.ixvira.fftm.ui.listener.BaseVollyListener;
import com.ixvira.fftm.utils.DateUtil;
import com.ixvira.fftm.utils.JSONUtils;
import com.ixvira.fftm.utils.LogUtils;
import com.ixvira.fftm.utils.NumberUtils;
import com.ixvira.fftm.utils.TaeUtils;
import com.ixvira.fftm.utils.ToastUtils;
import com.ixvira.fftm.wechat.WechatPayUtil;
import com.tencent.open.wpa.WPA;
import com.tencent.tauth.Tencent;

import org.codehaus.jackson.type.TypeReference;

public class MallOrderDetailActivity extends Activity{

	public static final String PAGE_NAME = "mall_order_detail";
	public static final String PAGE_TYPE = "activity";
	/**
	 * Application object; its userId and sid go into the order requests.
	 */
	private FFApplication mContext;
	/**
	 * Set only by a successful fetch in onStart; initAddressAndInfo, initStatus, the payment
	 * callback and the cancel/refund requests all read it.
	 */
	private OrderModel orderInfo;
	/**
	 * Intent extra holding the order id as a long; a missing extra reads as -1.
	 */
	public static String KEY_ORDER_ID = "order_id";
	private PreloadDialog preload;
	private FFMallOrderService orderService;
	private WPA qqWpa;
	@ViewInject(R.id.bt_mall_pay)
	private View payBtn;
	@ViewInject(R.id.ll_user_operation)
	private View userOperationView;
	@ViewInject(R.id.bt_mall_check_logistical)
	private View checkLogisBtn;
	@ViewInject(R.id.bt_mall_cancle_order)
	private View cancleBtn;
	@ViewInject(R.id.btn_apply_reback)
	private View rebackBtn;
	@ViewInject(R.id.btn_reback_success)
	private View rebackSucc;
	@ViewInject(R.id.bt_mall_confirm_rec)
	private View confirmRecBtn;
	@ViewInject(R.id.btn_apply_after_sales)
	private View afterSalesBtn;
	@ViewInject(R.id.tv_trade_status)
	private TextView statusText;
	@ViewInject(R.id.tv_my_order_goods_num)
	private TextView goodsCount;
	@ViewInject(R.id.rl_mall_order_adress)
	private View adressView;

	@ViewInject(R.id.tv_my_order_goods_real_pay_right)
	private TextView totalMoney;

	@ViewInject(R.id.tv_order_num)
	private TextView orderNum;
	
	@ViewInject(R.id.tv_order_total_price)
	private TextView orderMoneyText;
	
	@ViewInject(R.id.tv_order_concat_phone)
	private TextView phoneText;
	
	@ViewInject(R.id.tv_order_concat_adress)
	private TextView adressText;

	@ViewInject(R.id.tv_order_concat_user)
	private TextView userText;
	
	@ViewInject(R.id.tv_payed_money)
	private TextView payedText;

	@ViewInject(R.id.mall_order_create_time)
	private TextView createTime;
	
	@ViewInject(R.id.tv_remark)
	private TextView remarkText;
	
	@ViewInject(R.id.tv_ex_com)
	private TextView postComText;
	
	@ViewInject(R.id.tv_ex_number)
	private TextView postIdText;
	
	/**
	 * Formatted order amount, set in initAddressAndInfo and appended to the paid/payable texts in
	 * initStatus.
	 */
	private String totalOrderPrice;
	
	/**
	 * Its mOnPay is assigned only in initStatus's WAITINGFORPAY branch.
	 */
	private PaySelDialog payDialog;
	/**
	 * Passed to the pay dialog and to the page-view log in onCreate; the fetch callback logs
	 * PAGE_NAME and PAGE_TYPE instead.
	 */
	private static String pageName = "mall_order_deatil";
	private static String pageType = "activity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mall_order_detail);
		mContext = (FFApplication) getApplicationContext();
		// Shown here and dismissed in onStart, either when the id is rejected or after the
		// response arrives.
		preload = new PreloadDialog(this, true);
		preload.show();
		orderService = ServiceFactory.createInstance(FFMallOrderService.class);
		// WPA is built from the QQ token of a Tencent instance created for this app id.
		qqWpa = new WPA(mContext, Tencent.createInstance("YOUR_QQ_APP_ID", mContext).getQQToken());
		payDialog = new PaySelDialog(this);
		payDialog.pageName = pageName;
		payDialog.pageType = pageType;
		LogUtils.writePvLog(pageName, pageType);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Views and @OnClick handlers are bound here, after setContentView, and again on every
		// start.
		ViewUtils.inject(this);
		// Ids of zero or below, including the -1 default, are rejected and the activity closes.
		long orderId = this.getIntent().getExtras().getLong(KEY_ORDER_ID, -1);
		if (orderId <= 0) {
			ToastUtils.showShortToast(mContext, "错误的订单id");
			preload.dismiss();
			this.finish();
		} else {
			// Every start fetches the order again with the order id, userId and sid.
			orderService.getOrder(orderId, mContext.userId, mContext.sid,
					new BaseVollyListener(mContext) {

						@Override
						public void onResponse(String result) {
							// The null check guards against a missing parse result before the
							// status is compared.
							FFResponse<OrderModel> response = JSONUtils.toObject(result, new TypeReference<FFResponse<OrderModel>>() {});
							if (response != null && "success".equals(response.getStatus())) {
								orderInfo = response.data;
								// Only the first goods model is shown.
								new MallOrderGoodsAdapter(MallOrderDetailActivity.this, orderInfo
										.getGoodsModels().get(0)).init();
								// Must run before initStatus, because it sets totalOrderPrice; if
								// the order were reversed, the status texts would read "null".
								initAddressAndInfo();
								initStatus();
							} else {
								ToastUtils.showShortToast(context, "请求出错");
								if (response != null) {
									LogUtils.postErrorLog(response.getError());
								}
							}
							// Runs on both success and error, so the loading dialog always closes
							// once a response arrives.
							LogUtils.writePvLog(PAGE_NAME, PAGE_TYPE);
							preload.dismiss();
						}
					});
		}
	}

	/**
	 * 初始化订单状态
	 */
	private void initStatus() {
		// Each branch sets only some views, so visibility left by an earlier call or by the layout
		// stays. For example, after an Alipay success the state becomes PAYED, which has no case
		// and falls to default: the operation bar is hidden and the refund button is shown.
		switch (orderInfo.userOrderComState) {
		case WAITINGFORPAY:
			statusText.setText("等待买家付款");
			payedText.setText("应付款：¥" + totalOrderPrice);
			// 显示操作栏
			userOperationView.setVisibility(View.VISIBLE);
			cancleBtn.setVisibility(View.VISIBLE);
			payBtn.setVisibility(View.VISIBLE);
			// Tapping the pay button opens the dialog, and the chosen type arrives here.
			payDialog.mOnPay = new OnPayTypeSelect(orderInfo) {
				@Override
				public void select(int type) {
					switch (type) {
					// TYPE_ALI pays through TaeUtils and TYPE_WECHAT through WechatPayUtil. Any other
					// value only closes the dialog.
					case TYPE_ALI:
						// On success the state is set to PAYED locally and initStatus reruns.
						TaeUtils.pay(orderInfo, new PayCallBack(MallOrderDetailActivity.this) {

							private static final long serialVersionUID = -4683429478406338248L;
							@Override
							public void onPaySuccess() {
								orderInfo.userOrderComState = OrderComState.PAYED;
								initStatus();
							}
						});
						break;
					case TYPE_WECHAT:
						// The WeChat path gets the loading dialog and this activity; no local
						// state change is made here.
						WechatPayUtil.doPay(orderInfo, preload, MallOrderDetailActivity.this);
						break;
					}
					// Runs for every type, including unknown ones.
					payDialog.dismiss();
				}
			};
			break;
		// Cancel, refund and after-sales are hidden; the other operation buttons keep the
		// visibility they already had.
		case SHIPPED:
			statusText.setText("卖家已发货");
			payedText.setText("实付款：¥" + totalOrderPrice);
			userOperationView.setVisibility(View.VISIBLE);
			cancleBtn.setVisibility(View.GONE);
			rebackBtn.setVisibility(View.GONE);
			afterSalesBtn.setVisibility(View.GONE);
			break;
		case DONE:
			statusText.setText("交易成功");
			payedText.setText("实付款：¥" + totalOrderPrice);
			// 隐藏操作栏
			userOperationView.setVisibility(View.GONE);
			cancleBtn.setVisibility(View.GONE);
			rebackBtn.setVisibility(View.GONE);
			break;
		case CANCEL:
			statusText.setText("交易取消");
			// A cancelled order that was refunded shows the full amount and the refund-success
			// marker; any other cancelled order shows 0.00 paid.
			if(orderInfo.payStatus == PayStatus.REFUND){
				payedText.setText("实付款：¥" + totalOrderPrice);
				rebackSucc.setVisibility(View.VISIBLE);
				rebackBtn.setVisibility(View.GONE);
			} else {
				payedText.setText("实付款：¥0.00");
				rebackSucc.setVisibility(View.GONE);
			}
			userOperationView.setVisibility(View.GONE);
			break;
		// The operation bar is left as it was.
		case RETURNED:
			statusText.setText("交易取消");
			payedText.setText("实付款：¥" + totalOrderPrice);
			// 显示退款成功
			rebackSucc.setVisibility(View.VISIBLE);
			break;
		case REFUNDING:
			statusText.setText("退款处理中...");
			payedText.setText("实付款：¥" + totalOrderPrice);
			rebackBtn.setVisibility(View.GONE);
			break;
		// Covers every state without its own case, PAYED among them.
		default:
			statusText.setText("等待卖家发货");
			payedText.setText("实付款：¥" + totalOrderPrice);
			userOperationView.setVisibility(View.GONE);
			rebackBtn.setVisibility(View.VISIBLE);
			break;
		}
		// The courier rows are shown only when a tracking number exists and are never hidden again
		// here.
		if(!TextUtils.isEmpty(orderInfo.postId)){
			findViewById(R.id.rl_ex_com).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_ex_number).setVisibility(View.VISIBLE);
			postComText.setText(orderInfo.postComTxt);
			postIdText.setText(orderInfo.postId);
		}
	}

	/**
	 * 初始化地址和信息
	 */
	private void initAddressAndInfo() {
		// Formatted once and reused by every status text.
		totalOrderPrice = NumberUtils.formatPrice(orderInfo.orderAmount);
		orderMoneyText.setText("订单金额(含运费)：¥" + totalOrderPrice);
		goodsCount.setText("数量：x"
				+ orderInfo.getGoodsModels().get(0).goodsNumber);
		totalMoney.setText(totalOrderPrice);
		orderNum.setText(orderInfo.orderSN);
		createTime.setText(DateUtil.getDateTime(orderInfo.createDate));
		phoneText.setText(orderInfo.address.mobile);
		userText.setText(orderInfo.address.consignee);
		// The parts are joined with no separators, and "市" is appended after the city.
		adressText.setText(orderInfo.address.province
				+ orderInfo.address.city + "市"
				+ orderInfo.address.district + orderInfo.address.address);
		remarkText.setText(orderInfo.remark);
	}
	
	@OnClick({R.id.btn_back,R.id.btn_contact,R.id.btn_apply_reback,
		R.id.btn_apply_after_sales,R.id.bt_mall_cancle_order,
		R.id.bt_mall_check_logistical,R.id.bt_mall_confirm_rec,R.id.bt_mall_pay})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_contact:
			// A non-zero result is treated as failure and shown as a toast.
			int ret = qqWpa.startWPAConversation(this, "1000000000", "");
			if (ret != 0) {
				ToastUtils.showShortToast(mContext, "发起会话失败");
			}
			break;
		case R.id.btn_apply_reback:
			// 申请退款
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("退款申请");
			builder.setMessage("确定申请退款？")
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								// 取消按钮事件
								public void onClick(DialogInterface dialog,
										int which) {

								}
							})
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								// 确定按钮事件
								public void onClick(DialogInterface dialog,
										int which) {
									// Refund confirmation sends the same cancleOrder request as
									// order cancellation. On success the state becomes REFUNDING,
									// so initStatus shows the processing text and hides the refund
									// button. A failed response shows nothing.
									orderService.cancleOrder(orderInfo, mContext.sid, new BaseVollyListener() {

										@Override
										public void onResponse(String result) {
											FFResponse<String> response = JSONUtils.toObject(result, new TypeReference<FFResponse<String>>() {});
											if(response != null && "success".equals(response.status)){
												ToastUtils.showShortToast(mContext, "操作成功");
												orderInfo.userOrderComState = OrderComState.REFUNDING;
												initStatus();
											}
										}
									});
								}
							}).show();
			break;
		case R.id.btn_apply_after_sales:
			// 申请售后
			builder = new AlertDialog.Builder(this);
			builder.setTitle("申请售后");
			builder.setMessage("确定申请售后？")
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								// 取消按钮事件
								public void onClick(DialogInterface dialog,
										int which) {

								}
							})
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								// 确定按钮事件
								public void onClick(DialogInterface dialog,
										int which) {
									// Confirming only shows a toast; no request is sent.
									ToastUtils.showShortToast(mContext, "确定成功");
								}
							}).show();
			break;
		case R.id.bt_mall_cancle_order:
			// 取消订单
			new AlertDialog.Builder(this)
					.setTitle("订单取消")
					.setMessage("确定取消订单？")
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								// 取消按钮事件
								public void onClick(DialogInterface dialog,
										int which) {

								}
							})
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								// 确定按钮事件
								public void onClick(DialogInterface dialog,
										int which) {
									// On success the state becomes CANCEL, so initStatus shows
									// 0.00 paid unless payStatus is REFUND. A failed response
									// shows nothing.
									orderService.cancleOrder(orderInfo, mContext.sid, new BaseVollyListener() {

										@Override
										public void onResponse(String result) {
											FFResponse<String> response = JSONUtils.toObject(result, new TypeReference<FFResponse<String>>() {});
											if(response != null && "success".equals(response.status)){
												ToastUtils.showShortToast(mContext, "取消成功");
												orderInfo.userOrderComState = OrderComState.CANCEL;
												initStatus();
											}
										}
									});
								}
							}).show();
			break;
		case R.id.bt_mall_pay:
			// 付款
			payDialog.show();
			break;
		}
	}
}
