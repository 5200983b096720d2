/*
 * Shows the user page: a logged-in or logged-out layout chosen from the application's userId, the
 * phone number or nickname, the avatar and a points total fetched from the server, and buttons
 * that open orders, points, collection, settings, sign-in, login and logout. resetVisible is the
 * shared refresh, called on resume, when the fragment becomes visible, from init, after logout and
 * after returning from login, sign-in and points screens. The request codes passed to
 * startActivityForResult decide in onActivityResult whether to only refresh or, after a successful
 * phone login, go on to the orders or points list. Clicks are logged under pageName "mine"; the
 * sign and points-goods buttons log an empty button name.
 */
package com.ixvira.fftm.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvira.fftm.FFApplication;
import com.ixvira.fftm.R;
import com.ixvira.fftm.constant.UserConstant;
import com.ixvira.fftm.image.CircularImage;
import com.ixvira.fftm.mall.activity.MyOrderActivity;
import com.ixvira.fftm.model.FFResponse;
import com.ixvira.fftm.service.CheckService;
import com.ixvira.fftm.service.ServiceFactory;
import com.ixvira.fftm.service.UserService;
import com.ixvira.fftm.ui.activity.CheckActivity;
import com.ixvira.fftm.ui.activity.LoginActivity;
import com.ixvira.fftm.ui.activity.MainActivity;
import com.ixvira.fftm.ui.activity.MineSettingActivity;
import com.ixvira.fftm.ui.activity.MyCollectionActivity;
import com.ixvira.fftm.ui.activity.PointsListActivity;
import com.ixvira.fftm.ui.activity.PointsMallGoodsActivity;
import com.ixvira.fftm.ui.activity.UmengShareActivity;
import com.ixvira.fftm.ui.dialog.PreloadDialog;
import com.ixvira.fftm.ui.listener.BaseVollyListener;
import com.ixvira.fftm.utils.FFViewUtils;
import com.ixvira.fftm.utils.ImageLoaderUtil;
import com.ixvira.fftm.utils.JSONUtils;
import com.ixvira.fftm.utils.LogUtils;
import com.ixvira.fftm.utils.PhoneCacheUtil;
import com.ixvira.fftm.utils.PhoneUtils;
import com.ixvira.fftm.utils.TaeUtils;
import com.ixvira.fftm.utils.ToastUtils;
import com.ixvira.fftm.utils.UmengUtils;
import com.umeng.socialize.sso.UMSsoHandler;

import org.codehaus.jackson.type.TypeReference;

/**
 * 我的页面Fragment<br>
 * 显示用户信息、积分及各功能入口
 */
public class MineFragment extends BaseFragment {
	
	@ViewInject(R.id.btn_mine_sign)
	private Button mineSign;
	@ViewInject(R.id.btn_mine_point_goods)
	private Button pointExchangeGift;
	@ViewInject(R.id.tv_user_nickname)
	private TextView userNickName;
	@ViewInject(R.id.tv_user_points)
	private TextView userPoints;
	@ViewInject(R.id.iv_user_avatar)
	private CircularImage userAvatar;
	@ViewInject(R.id.go_login_layout)
	private View loginLayout;
	@ViewInject(R.id.logout_layout)
	private View logoutLayout;
	@ViewInject(R.id.third_user_info_layout)
	private View thirdUserInfoLayout;
	
	private FFApplication mContext;
	private UserService userService;
	private PreloadDialog dialog;
	/**
	 * Mark a login started from the orders or points entries, so a successful login continues to
	 * that page.
	 */
	private static final int REQ_ORDER_LOGIN = 5;
	private static final int REQ_POINTS_LOGIN = 6;
	/**
	 * Returns carrying these two codes only refresh the page, whatever the result code is.
	 */
	private static final int REQ_SIGN = 7;
	private static final int REQ_POINTS_GOODS = 8;//跳转到好物换界面Request Code

	private String pageName = "mine";

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.view_mine, container, false);
		ViewUtils.inject(this, view);

		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The application object holds the user state that resetVisible and the click handlers
		// read.
		mContext = (FFApplication) activity.getApplicationContext();
		// Shown while the points total loads and dismissed in both callbacks.
		dialog = new PreloadDialog(activity, false);
	}
	
	public void resetVisible(){
		// A userId of zero or less counts as logged out.
		if (mContext.userId <= 0l) {
			logoutLayout.setVisibility(View.GONE);
			thirdUserInfoLayout.setVisibility(View.GONE);
			loginLayout.setVisibility(View.VISIBLE);
		} else {
			
			// A nickname of "qzuser" shows a failure toast, but the logged-in layout is still
			// shown.
			if("qzuser".equals(mContext.nickname)){
				ToastUtils.showShortToast(mContext, "授权失败！请重新登录");
			}
			
			// The phone number wins over the nickname; when both are empty the text is left
			// unchanged.
			if (!TextUtils.isEmpty(mContext.userPhone)) {
				userNickName.setText(mContext.userPhone);
			} else if (!TextUtils.isEmpty(mContext.nickname)) {
				userNickName.setText(mContext.nickname);
			}

			if (!TextUtils.isEmpty(mContext.avatar)) {
				ImageLoaderUtil.displayImage(mContext.avatar, userAvatar,
						R.drawable.ic_mine_phone_user_avatar);
			} else {
				userAvatar.setImageResource(R.drawable.ic_mine_phone_user_avatar);
			}
			
			logoutLayout.setVisibility(View.VISIBLE);
			thirdUserInfoLayout.setVisibility(View.VISIBLE);
			loginLayout.setVisibility(View.GONE);
			// The points request is only made for a logged-in user.
			showTotalPoints();
		}
	}
	
	private void showTotalPoints() {
		if (mContext.userId > 0l) {
			// The dialog is shown before the request and dismissed on both success and error.
			dialog.show();
			CheckService.totalPoints(mContext.userId,mContext.sid,new BaseVollyListener(mContext){

				@Override
				public void onErrorResponse(VolleyError err) {
					super.onErrorResponse(err);
					dialog.dismiss();
				}
				@Override
				public void onResponse(String result) {
					// A null parse or status "error" shows a toast; otherwise the number is shown,
					// so data 120 becomes "我的积分：120".
					FFResponse<Integer> response = JSONUtils.toObject(result,new TypeReference<FFResponse<Integer>>(){});
					if (response == null) {
						ToastUtils.showShortToast(mContext, "获取积分失败");
					} else if ("error".equals(response.status)) {
						ToastUtils.showShortToast(mContext, "获取积分失败," +
								response.error);
					} else {
						userPoints.setText("我的积分：" +
								String.valueOf(response.data));
					}
					dialog.dismiss();
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		resetVisible();
	}

	@Override
	public void onActivityResult(final int requestCode,final int resultCode,Intent data) {
		/** 使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = UmengUtils.shareController.getConfig().getSsoHandler(requestCode);
		if(ssoHandler != null)
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		// These two codes skip the result-code switch below.
		if(requestCode == REQ_SIGN || requestCode == REQ_POINTS_GOODS){
			resetVisible();
		}else{
			switch (resultCode) {
			//回到首页
			case MyCollectionActivity.RES_GO_SHOPPING:
				// A return with RES_GO_SHOPPING, such as from the collection page opened with code
				// 3, calls doTransaction(0) on MainActivity.instance.
				MainActivity.instance.doTransaction(0);
				break;
				
			//手机号码登录成功
			case UserConstant.ACTIVITY_RES_CODE_LOGIN_SUCC:
				// The phone number is set first, then resetVisible rewrites the name from the
				// application's stored fields.
				userNickName.setText(PhoneUtils.getPhoneNum(mContext));
				resetVisible();
				//如果需要跳转到我的订单界面
				if (requestCode == REQ_ORDER_LOGIN) {
					startActivity(new Intent(mContext,
							MyOrderActivity.class));
				//需要跳转到我的积分界面
				} else if (requestCode == REQ_POINTS_LOGIN) {
					startActivity(new Intent(mContext,
							PointsListActivity.class));
				}
				break;

			//第三方登录成功
			case UserConstant.ACTIVITY_RES_CODE_TBLOGIN_SUCC:
				resetVisible();
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden)
			resetVisible();
	}
	
	@OnClick({R.id.rl_my_order,R.id.rl_my_taobao_cart,R.id.rl_my_taobao_logi,
		R.id.rl_more_share_friend,R.id.rl_my_collection,R.id.rl_more_question_back,
		R.id.rl_my_points,R.id.rl_more_about_us,R.id.mine_setting_btn,
		R.id.btn_mine_go_login,R.id.btn_mine_point_goods,R.id.btn_mine_go_logout,
		R.id.btn_mine_sign}
	)
	public void onClick(View v) {
		// buttonName starts empty, so cases that never set it log an empty name.
		String buttonName = "",type ="button";
		switch (v.getId()) {
		case R.id.rl_my_order:
			// Orders need a login; without one, login is started with REQ_ORDER_LOGIN so a success
			// continues to orders.
			if (mContext.userId <= 0) {
				startActivityForResult(new Intent(activity,LoginActivity.class),REQ_ORDER_LOGIN);
			} else {
				startActivity(new Intent(mContext,MyOrderActivity.class));
			}
			buttonName = "go_my_mall_order";
			break;
		case R.id.rl_my_taobao_cart:
			TaeUtils.showTaobaoCart(this);
			buttonName = "go_my_taobao_cart";
			break;
		case R.id.rl_my_taobao_logi:
			TaeUtils.showTaobaoLogi(this);
			buttonName = "go_my_taobao_logistics";
			break;
		case R.id.rl_my_collection:
			startActivityForResult(new Intent(mContext,MyCollectionActivity.class),3);
			buttonName = "mine_go_my_collection";
			break;
		case R.id.rl_my_points:
			buttonName = "go_points";
			if (mContext.userId <= 0) {
				Intent intent = new Intent(activity,LoginActivity.class);
				startActivityForResult(intent,REQ_POINTS_LOGIN);
			} else {
				startActivity(new Intent(activity,PointsListActivity.class));
			}
			break;
		case R.id.rl_more_about_us:
			FFViewUtils.startCommonWebView(getString(R.string.more_aboutus), "http://topic.shop.example/aboutus.htm", this);
			buttonName = "click_about_us";
			break;
		case R.id.rl_more_question_back:
			UmengUtils.startFeedbackActivity();
			buttonName = "go_question_feedback";
			break;
		case R.id.rl_more_share_friend:
			buttonName = "go_share_friend";
			// Sharing writes its own log and returns, skipping the shared log at the end.
			LogUtils.writeButtonLog(pageName, "fragment", buttonName, type, null);
			Intent shareIntent = new Intent(activity,UmengShareActivity.class);
			startActivity(shareIntent);
			return;
		case R.id.mine_setting_btn://点击设置按钮
			Intent intent = new Intent(activity,MineSettingActivity.class);
			startActivity(intent);
			buttonName = "go_setting";
			break;
		case R.id.btn_mine_go_login:
			intent = new Intent(activity,LoginActivity.class);
			// This request code has no branch of its own; only the result-code switch applies to it.
			startActivityForResult(intent,UserConstant.ACTIVITY_REQ_CODE_LOGIN);
			buttonName = "go_login";
			break;
		case R.id.btn_mine_sign://签到
			//启动签到Activity
			intent = new Intent(mContext,CheckActivity.class);
			startActivityForResult(intent, REQ_SIGN);
			break;
		case R.id.btn_mine_point_goods://积分好物换的请求码
			intent = new Intent(mContext,PointsMallGoodsActivity.class);
			startActivityForResult(intent, REQ_POINTS_GOODS);
			break;
		case R.id.btn_mine_go_logout:
			// Logout clears the stored user, refreshes the layout, clears the cache and then sends
			// a logout for the session id; userService is created in init, so init must have run
			// first.
			PhoneUtils.removeUser(mContext);
			resetVisible();
			PhoneCacheUtil.removeAll();
			PhoneUtils.removeUser(mContext);
			userService.logout(mContext.sid);
			buttonName = "go_logout";
			break;
		default:
			break;
		}
		LogUtils.writeButtonLog(pageName, "fragment", buttonName, type, null);
	}

	@Override
	public void init() {
		// The service is created here rather than in onActivityCreated; init then refreshes the
		// layout and writes a page-view log.
		userService = ServiceFactory.createInstance(UserService.class);
		resetVisible();
		LogUtils.writePvLog(pageName, "fragment");
	}
}
