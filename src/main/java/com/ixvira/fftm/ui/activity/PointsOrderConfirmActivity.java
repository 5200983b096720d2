/*
 * Collects contact details for redeeming a points-mall item and submits the order. onCreate takes
 * the FreeItemDetailModel passed by the detail screen, shows it, decides whether the Alipay
 * account row is needed and pre-fills the phone with the app's stored userPhone. On buy-now the
 * inputs are checked in order into a fresh FreeItemOrderModel, stopping at the first invalid field
 * with a toast. Only a fully valid form is sent through FFMallOrderService.newPointsOrder. A
 * successful response opens PointsOrderListActivity and finishes this screen; failures leave the
 * form in place.
 */
package com.ixvira.fftm.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvira.fftm.FFApplication;
import com.ixvira.fftm.R;
import com.ixvira.fftm.mall.service.FFMallOrderService;
import com.ixvira.fftm.model.FFResponse;
import com.ixvira.fftm.model.FreeItemDetailModel;
import com.ixvira.fftm.model.FreeItemOrderModel;
import com.ixvira.fftm.ui.dialog.PreloadDialog;
import com.ixvira.fftm.ui.listener.BaseVollyListener;
import com.ixvira.fftm.utils.ImageLoaderUtil;
import com.ixvira.fftm.utils.JSONUtils;
import com.ixvira.fftm.utils.LogUtils;
import com.ixvira.fftm.utils.StringUtils;
import com.ixvira.fftm.utils.ToastUtils;

import org.codehaus.jackson.type.TypeReference;

public class PointsOrderConfirmActivity extends Activity {

	@ViewInject(R.id.et_name)
	private EditText nameView;
	@ViewInject(R.id.et_phone)
	private EditText phoneView;
	@ViewInject(R.id.et_alipay)
	private EditText alipayView;
	@ViewInject(R.id.et_notes)
	private EditText notesView;
	@ViewInject(R.id.tv_need)
	private TextView pointsNeedView;
	@ViewInject(R.id.iv_goods_img)
	private ImageView goodsImage;
	@ViewInject(R.id.tv_goods_title)
	private TextView goodsName;
	@ViewInject(R.id.tv_goods_price)
	private TextView goodsPrice;
	
	/**
	 * Supplied by the launching intent under KEY_POINTS_GOODS_ITEM; init and the order build read
	 * it directly.
	 */
	private FreeItemDetailModel itemInfo;
	/**
	 * True only when the item's needAccount is 0, which makes the Alipay account field required.
	 */
	private boolean isAliAccount;
	private FFApplication mContext;
	
	private PreloadDialog dialog;
	/**
	 * Rebuilt on each buy-now tap, so values from a rejected attempt are not carried over.
	 */
	private FreeItemOrderModel orderInfo;
	
	public static final String KEY_POINTS_GOODS_ITEM = "goodsItem";
	
	private static final String pageName = "points_order_confirm";
	private static final String pageType = "activity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_points_order_confirm);
		findViewById(R.id.btn_buy).setVisibility(View.GONE);
		mContext = (FFApplication)getApplicationContext();
		ViewUtils.inject(this);
		// Read before init, which dereferences itemInfo for every displayed field.
		itemInfo = (FreeItemDetailModel)getIntent().getExtras().get(KEY_POINTS_GOODS_ITEM);
		dialog = new PreloadDialog(this, true);
		init();
		LogUtils.writePvLog(pageName, pageType);
	}
	
	private void init() {
		ImageLoaderUtil.displayImage(itemInfo.mainPicUrl, goodsImage, R.drawable.im_load_134_89);
		goodsName.setText(itemInfo.title);
		goodsPrice.setText(String.valueOf(itemInfo.points));
		pointsNeedView.setText(String.valueOf(itemInfo.points)+"分");
		
		// needAccount 0 keeps the Alipay row and turns its check on; any other value hides the row
		// and leaves account unset.
		if (itemInfo.needAccount==0) {
			isAliAccount = true;
		} else {
			findViewById(R.id.rl_alipay).setVisibility(View.GONE);
		}
		
		// Pre-fills the phone field, which the user can still edit before it is checked.
		phoneView.setText(mContext.userPhone);
	}

	@OnClick({ R.id.btn_buy_now, R.id.btn_back })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_buy_now:
			orderInfo = new FreeItemOrderModel();
			orderInfo.freeItemId = itemInfo.id;
			orderInfo.userId = mContext.userId;
			String name = nameView.getText().toString();
			// Only emptiness is checked for the name, so a single space passes.
			if (TextUtils.isEmpty(name)) {
				ToastUtils.showShortToast(mContext, "请填写正确的姓名");
				// break leaves the switch, so an invalid form sends no request and never shows the
				// dialog.
				break;
			} else {
				orderInfo.name = name;
			}
			String phone = phoneView.getText().toString();
			if (!StringUtils.isPhone(phone)) {
				ToastUtils.showShortToast(mContext, "请填写正确的电话");
				break;
			} else {
				orderInfo.mobile = phone;
			}
			if (isAliAccount) {
				String aliAccount = alipayView.getText().toString();
				// The account is accepted if StringUtils judges it either a phone number or an
				// email.
				if (StringUtils.isPhone(aliAccount) || StringUtils.isEmail(aliAccount)) {
					orderInfo.account = aliAccount;
				} else {
					ToastUtils.showShortToast(mContext, "请填写正确的支付宝账号");
					break;
				}
			}
			String remark = notesView.getText().toString();
			// The remark is optional and stays unset when empty.
			if (!TextUtils.isEmpty(remark)) {
				orderInfo.remark = remark;
			}
			dialog.show();
			LogUtils.writeButtonLog(pageName, pageType, "confirm_points_order", "button", null);
			// Session id and user id are sent along with the order built above.
			FFMallOrderService.newPointsOrder(orderInfo, mContext.sid, mContext.userId, new BaseVollyListener(mContext) {
				@Override
				public void onErrorResponse(VolleyError err) {
					super.onErrorResponse(err);
					dialog.dismiss();
				}
				@Override
				public void onResponse(String result) {
					FFResponse<String> data = JSONUtils.toObject(result, new TypeReference<FFResponse<String>>() {});
					if (data==null) {
						dialog.dismiss();
						ToastUtils.showShortToast(mContext, "兑换失败");
					} else if ("success".equals(data.status)) {
						ToastUtils.showLongToast(mContext, "兑换成功");
						startActivity(new Intent(PointsOrderConfirmActivity.this, PointsOrderListActivity.class));
						dialog.dismiss();
						finish();
					} else {
						dialog.dismiss();
						ToastUtils.showShortToast(mContext,"兑换失败，"+data.error);
					}			
				}
			});
			
			break;
		default:
			break;
		}
	}
	
}
