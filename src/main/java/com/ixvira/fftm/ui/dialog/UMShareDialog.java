/*
 * A bottom-anchored share sheet that posts a title, description, image and target link to one of
 * five social platforms through a shared Umeng share controller, then logs which button was
 * pressed. Either constructor fills the share fields and then calls init, which sets the layout
 * and binds the buttons. A click goes through onShareClick to postShare, which adjusts the text
 * for the chosen platform and reports the result as a toast.
 */
package com.ixvira.fftm.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvira.fftm.R;
import com.ixvira.fftm.model.Commodity;
import com.ixvira.fftm.utils.LogUtils;
import com.ixvira.fftm.utils.ToastUtils;
import com.ixvira.fftm.utils.UmengUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class UMShareDialog extends Dialog{
	private UMImage image;
	public String title;
	public String desc;
	public String url;
	
	@ViewInject(R.id.rl_share_qq)
	private RelativeLayout shareQQ;
	@ViewInject(R.id.rl_share_weixin)
	private RelativeLayout shareWeixin;
	@ViewInject(R.id.rl_share_friendscircle)
	private RelativeLayout shareFriendsCircle;
	@ViewInject(R.id.rl_share_sina)
	private RelativeLayout shareSina;
	@ViewInject(R.id.rl_share_qzone)
	private RelativeLayout shareQzone;
	@ViewInject(R.id.rl_share_cancel)
	private RelativeLayout shareCancel;
	
	private Context mContext;
	
	/**
	 * Uses the bundled share drawable as the image and keeps title, desc and url exactly as given.
	 */
	public UMShareDialog(Activity context,String title,String desc,String url) {
		super(context, R.style.ShareDialog);
		mContext = context;
		this.title = title;
		this.desc = desc;
		this.url = url;
		image = new UMImage(context, R.drawable.ic_launcher_share);
		
		init();
	}
	
	private void init(){
		setContentView(R.layout.more_fragment_share_dialog);
		Window mWindow = getWindow();
        mWindow.setGravity(Gravity.BOTTOM);
        // Views are injected from the window's decor view, so setContentView must already have
        // run.
        ViewUtils.inject(this, mWindow.getDecorView());
	}

	/**
	 * Builds the description from price, title and detail link under a fixed title; url is not
	 * assigned here and stays null.
	 */
	public UMShareDialog(Activity context, Commodity comInfo) {
		super(context, R.style.ShareDialog);
		mContext = context;

		image = new UMImage(context, comInfo.getLdpiPicUrl());
		desc = "仅售" + comInfo.getPrice() + "元，" + comInfo.getTitle() + "。 " + comInfo.getDetailUrl();
		title = "纷纷特卖";
		init();
	}
	
	@OnClick({R.id.rl_share_qq,R.id.rl_share_qzone,R.id.rl_share_weixin,
		R.id.rl_share_friendscircle,R.id.rl_share_cancel,R.id.rl_share_sina})
	public void onShareClick(View v){
		// A log entry is written for every click, including cancel; an id not matched by the
		// switch logs an empty button name.
		String buttonName = "";
		String buttonType = "button";
		
		switch (v.getId()) {
		case R.id.rl_share_qq:
			QQShareContent qqContent = new QQShareContent();
			postShare(qqContent,SHARE_MEDIA.QQ);
			
			buttonName = "share_to_qq";
			break;
			
		case R.id.rl_share_qzone:
			QZoneShareContent qzoneContent = new QZoneShareContent();
			postShare(qzoneContent,SHARE_MEDIA.QZONE);
			
			buttonName = "share_to_qzone";
			break;

		case R.id.rl_share_weixin:
			WeiXinShareContent wxContent = new WeiXinShareContent();
			postShare(wxContent,SHARE_MEDIA.WEIXIN);
			
			buttonName = "share_to_weixin";
			break;
		case R.id.rl_share_friendscircle:
			CircleShareContent circleContent = new CircleShareContent();
			postShare(circleContent,SHARE_MEDIA.WEIXIN_CIRCLE);
			
			buttonName = "share_to_friendscircle";
			break;
			
		case R.id.rl_share_cancel:
			cancel();
			
			buttonName = "share_cancel";
			break;
			
		case R.id.rl_share_sina:
			SinaShareContent sinaContent = new SinaShareContent();
			postShare(sinaContent,SHARE_MEDIA.SINA);
			
			buttonName = "share_to_sina";
			break;	
		default:
			break;
		}
		
		LogUtils.writeButtonLog("mine_share", "fragment", buttonName, buttonType, null);
	}
	
	private void postShare(BaseShareContent content,SHARE_MEDIA shareType){
		String titleSet = title;
		String contentSet = desc;
		// Moments uses the description as both title and body, so for a commodity the text
		// "仅售…元，title。 link" replaces the fixed title.
		if(shareType == SHARE_MEDIA.WEIXIN_CIRCLE){
			titleSet = desc;
			contentSet = desc;
		}
		// Sina checks the original title, not the Moments one, and appends the link directly to it
		// with no separator.
		if(shareType == SHARE_MEDIA.SINA){
			titleSet = titleSet + url;
		}
		
		content.setTitle(titleSet);
		content.setShareContent(contentSet);
		content.setShareImage(image);
		content.setTargetUrl(url);
		
		// The controller is a shared static field, so the content set here is what the next
		// postShare call sends.
		UmengUtils.shareController.setShareMedia(content);
		UmengUtils.shareController.postShare(mContext, shareType, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
				ToastUtils.showShortToast(mContext, "开始分享.");
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
				// Code 200 shows success and 40000 shows nothing. Any other code shows a failure
				// toast with the code, and -101 also adds a not-authorized note, for example
				// "分享失败[-101] 没有授权".
				if (eCode == 200) {
					ToastUtils.showShortToast(mContext,"分享成功.");
				} else if (eCode != 40000) {
					// 40000 is reported silently
					String eMsg = "";
					if (eCode == -101) {
						eMsg = "没有授权";
					}
					ToastUtils.showShortToast(mContext, "分享失败[" + eCode + "] " + eMsg);
				}
			}
		});
	}
}
