/*
 * Shows one points-mall item and starts its redemption. onCreate reads the item id from the
 * launching intent, and each onStart fetches the item detail, stores it in itemInfo and fills the
 * image, title, price and HTML description. Tapping buy-now needs a logged-in user; without one a
 * tips dialog offers LoginActivity, whose successful result in onActivityResult resumes the
 * purchase. preBuy then fetches the current balance, compares it with itemInfo.points and either
 * shows a not-enough-points dialog or forwards itemInfo to PointsOrderConfirmActivity.
 */
package com.ixvira.fftm.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvira.fftm.FFApplication;
import com.ixvira.fftm.R;
import com.ixvira.fftm.constant.UserConstant;
import com.ixvira.fftm.model.FFResponse;
import com.ixvira.fftm.model.FreeItemDetailModel;
import com.ixvira.fftm.service.CheckService;
import com.ixvira.fftm.service.PointsGoodsService;
import com.ixvira.fftm.ui.dialog.PointsTipsDialog;
import com.ixvira.fftm.ui.dialog.PreloadDialog;
import com.ixvira.fftm.ui.listener.BaseVollyListener;
import com.ixvira.fftm.utils.FFViewUtils;
import com.ixvira.fftm.utils.ImageLoaderUtil;
import com.ixvira.fftm.utils.JSONUtils;
import com.ixvira.fftm.utils.LogUtils;
import com.ixvira.fftm.utils.ToastUtils;

import org.codehaus.jackson.type.TypeReference;

public class PointsMallGoodsDetailActivity extends Activity {

	@ViewInject(R.id.iv_goods_img)
	private ImageView goodsImage;
	@ViewInject(R.id.tv_goods_title)
	private TextView goodsName;
	@ViewInject(R.id.tv_goods_price)
	private TextView goodsPrice;
	@ViewInject(R.id.wv_desc)
	private WebView descView;
	@ViewInject(R.id.tv_need)
	private TextView pointsNeedView;

	private PreloadDialog dialog;
	/**
	 * Reused for both the login prompt and the not-enough-points prompt; each use sets message and
	 * buttons again before show.
	 */
	private PointsTipsDialog tipsDialog;
	/**
	 * Taken from the KEY_ITEM_ID intent extra, or -1 when the extra is absent.
	 */
	private long itemId;
	/**
	 * Null until the detail request succeeds; preBuy checks it before comparing points.
	 */
	private FreeItemDetailModel itemInfo;
	private FFApplication mContext;

	private static final String pageName = "points_goods_list";
	private static final String pageType = "activity";
	/**
	 * Request code for LoginActivity; onActivityResult resumes buying only for this code.
	 */
	private static final int REQ_LOGIN = 1;
	/**
	 * Intent extra key, also used by the list screen, for the long item id.
	 */
	public static final String KEY_ITEM_ID = "itemId";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_points_goods_detail);

		dialog = new PreloadDialog(this, true);
		tipsDialog = new PointsTipsDialog(this);
		// Hides the btn_buy view in this layout; this screen's purchase button is btn_buy_now.
		findViewById(R.id.btn_buy).setVisibility(View.GONE);
		ViewUtils.inject(this);
		// Runs after injection because descView is an injected field; the preload dialog is handed
		// to the WebView helper.
		FFViewUtils.initHtmlDataWebView(descView, dialog);
		mContext = (FFApplication) getApplicationContext();
		// Shown before the detail request that onStart sends.
		dialog.show();
		itemId = getIntent().getExtras().getLong(KEY_ITEM_ID, -1);
	}

	@OnClick({ R.id.btn_back, R.id.btn_buy_now ,R.id.tv_get_points })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
		// Both back and get-points simply close the screen.
		case R.id.tv_get_points:
			finish();
			break;
		case R.id.btn_buy_now:
			LogUtils.writeButtonLog(pageName, pageType, "go_buy_points_goods",
					"button", null);
			// A positive userId counts as logged in, the same test the list screen uses.
			if (mContext.userId > 0) {
				preBuy();
			} else {
				tipsDialog.setMessage("请先登陆，才能兑换商品。");
				tipsDialog.setCancleButton("稍后登陆");
				tipsDialog.setConfirmButton("马上登陆",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										PointsMallGoodsDetailActivity.this,
										LoginActivity.class);
								// Started for a result so that a successful login returns here and
								// continues the purchase without another tap.
								PointsMallGoodsDetailActivity.this
										.startActivityForResult(intent,
												REQ_LOGIN);
								tipsDialog.dismiss();
							}
						});
				tipsDialog.show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request code or result code, such as a cancelled login, leaves the screen
		// unchanged.
		if (requestCode == REQ_LOGIN
				&& resultCode == UserConstant.ACTIVITY_RES_CODE_LOGIN_SUCC) {
			preBuy();
		}
	}

	/**
	 * Fetches a fresh balance on every attempt. Without itemInfo from the detail request in onStart
	 * the purchase stops with a toast.
	 */
	private void preBuy() {
		dialog.show();
		CheckService.totalPoints(mContext.userId, mContext.sid,
				new BaseVollyListener(mContext) {
					@Override
					public void onErrorResponse(VolleyError err) {
						super.onErrorResponse(err);
						dialog.dismiss();
					}

					@Override
					public void onResponse(String result) {
						FFResponse<Integer> data = JSONUtils.toObject(result,
								new TypeReference<FFResponse<Integer>>() {
								});
						if (data == null) {
							ToastUtils.showShortToast(mContext, "获取用户积分失败");
						} else if ("success".equals(data.status)) {
							if (itemInfo == null) {
								ToastUtils.showShortToast(mContext, "获取商品信息失败");
							} else if (data.data < itemInfo.points) {
								tipsDialog
										.setMessage("您当前积分不足，赚积分再来参加活动吧！");
								tipsDialog.setCancleButton("取消");
								tipsDialog.setConfirmButton("积分说明",
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												FFViewUtils.startCommonWebView("积分说明", "http://topic.points-mall.example/score.htm", PointsMallGoodsDetailActivity.this);
												tipsDialog.dismiss();
											}
										});
								tipsDialog.show();
							} else {
								Intent intent = new Intent(
										PointsMallGoodsDetailActivity.this,
										PointsOrderConfirmActivity.class);
								// itemInfo is passed whole as an extra, so the confirm screen
								// shows the item without another detail request.
								intent.putExtra(
										PointsOrderConfirmActivity.KEY_POINTS_GOODS_ITEM,
										itemInfo);
								startActivity(intent);
							}
						} else {
							ToastUtils.showShortToast(mContext,
									"获取用户积分失败，" + data.error);
						}
						// Closes the dialog after every parsed response, including the toast and
						// tips-dialog branches.
						dialog.dismiss();
					}
				});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so coming back from the order screen refetches the item and
		// replaces itemInfo.
		PointsGoodsService.detail(itemId, new BaseVollyListener(mContext) {
			@Override
			public void onErrorResponse(VolleyError err) {
				super.onErrorResponse(err);
				dialog.dismiss();
			}

			@Override
			public void onResponse(String result) {
				FFResponse<FreeItemDetailModel> data = JSONUtils.toObject(
						result,
						new TypeReference<FFResponse<FreeItemDetailModel>>() {
						});
				if (data == null) {
					ToastUtils.showShortToast(mContext, "获取商品信息失败");
					dialog.dismiss();
				} else if ("success".equals(data.status)) {
					// itemInfo is set before the views are filled, and from here on preBuy can use
					// it.
					itemInfo = data.data;
					ImageLoaderUtil.displayImage(itemInfo.mainPicUrl,
							goodsImage, R.drawable.im_load_134_89);
					goodsName.setText(itemInfo.title);
					goodsPrice.setText(String.valueOf(itemInfo.points));
					pointsNeedView.setText(String.valueOf(itemInfo.points)
							+ "分");
					FFViewUtils.loadHtmlData(descView, itemInfo.desc);
				} else {
					ToastUtils.showShortToast(mContext, "获取商品信息失败，" + data.error);
					dialog.dismiss();
				}
			}
		});
	}
}
