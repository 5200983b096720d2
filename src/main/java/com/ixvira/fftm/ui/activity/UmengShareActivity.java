/*
 * Shows a share sheet anchored at the bottom of the screen that posts either the app itself or a
 * passed commodity to one of five social platforms through the Umeng share controller.
 * initShareInfo fixes the title, text, link and image, and whether the link needs shortening.
 * onShareClick picks the platform content and either shares at once or first asks for a short
 * link, whose listener then shares. shareContent and shareType are set on each click and read
 * later by postShare, which fills in the content and finishes the activity when the platform
 * reports back.
 */
package com.ixvira.fftm.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvira.fftm.FFApplication;
import com.ixvira.fftm.R;
import com.ixvira.fftm.model.Commodity;
import com.ixvira.fftm.service.ShortUrlService;
import com.ixvira.fftm.ui.dialog.PreloadDialog;
import com.ixvira.fftm.ui.listener.BaseVollyListener;
import com.ixvira.fftm.utils.CollectionsUtils;
import com.ixvira.fftm.utils.JSONUtils;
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

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class UmengShareActivity extends Activity {
    /**
     * Intent extra key for the Commodity to share; without it, the app itself is shared.
     */
    public final static String KEY_SHARE_COM = "share_com";

    public String desc;
    public String url;
    public String title;

    private BaseVollyListener listener;
    private BaseShareContent shareContent;
    private SHARE_MEDIA shareType;
    private Commodity comInfo;
    private UMImage image;
    private PreloadDialog preload;
    /**
     * True only for a commodity without a positive ffMallId, whose detail URL is shared and is
     * shortened for QQ and QZone.
     */
    private boolean isNeedShort;
    private FFApplication mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.more_fragment_share_dialog);
        mContext = (FFApplication) getApplicationContext();
        preload = new PreloadDialog(this, false, "正在生成短链接");
        Window window = getWindow();
        // Anchors the sheet's window at the bottom of the screen.
        window.setGravity(Gravity.BOTTOM);

        // Share data is read before injection and init, and onShareClick, which injection wires
        // up, relies on it.
        initShareInfo();
        ViewUtils.inject(this);
        init();
    }

    private void initShareInfo() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Read with bundle.get and a cast, so the extra must be a Commodity or absent.
            comInfo = (Commodity) bundle.get(KEY_SHARE_COM);
        }
        title = "纷纷特卖";
        if (comInfo == null) {
            desc = "推荐一个超赞的应用~每天大波9.9元包邮，给我省了好多钱";
            url = "http://flash.shop.example/ice/r/v_download?source=share";
            isNeedShort = false;
            image = new UMImage(this, R.drawable.ic_launcher_share);
        } else {
            // The text is the price, then the title: price 9.9 and title Cup give 仅售9.9元，Cup。
            // followed by a space.
            desc = "仅售" + comInfo.price + "元，" + comInfo.title + "。 ";
            // A null ffMallId counts as no mall id, so the detail URL is shared and marked for
            // shortening.
            if (comInfo.ffMallId != null && comInfo.ffMallId > 0) {
                isNeedShort = false;
                url = "http://flash.shop.example/ice/r/v_download?source=share";
            } else {
                url = comInfo.detailUrl;
                isNeedShort = true;
            }
            image = new UMImage(this, comInfo.ldpiPicUrl);
        }
    }

    private void init() {
        // Handles the short-link reply; it runs only after a QQ or QZone click, when shareContent
        // and shareType are already set.
        listener = new BaseVollyListener(mContext) {
            @Override
            public void onErrorResponse(VolleyError err) {
                super.onErrorResponse(err);
                preload.dismiss();
            }

            @Override
            public void onResponse(String result) {
                // Any occurrence of "error" in the raw reply counts as failure; the share still
                // goes out with the long link after the toast.
                if (result.indexOf("error") < 0) {
                    Map<String, List<ShortUrlService.ShortUrlResult>> response = JSONUtils.toObject(result, new TypeReference<Map<String, List<ShortUrlService.ShortUrlResult>>>() {
                    });
                    // Expects a JSON object whose "urls" key holds a list of results; a missing or
                    // empty list keeps the long link.
                    if (response != null && !CollectionsUtils.isEmpty(response.get("urls"))) {
                        // Replaces url with the first short link, so later shares in this activity
                        // start from it. Without one the long link is shared.
                        url = response.get("urls").get(0).url_short;
                    }
                } else {
                    ToastUtils.showShortToast(mContext, "生成短链接出错");
                }
                // Shares before dismissing the dialog; on a network error only the dialog is
                // dismissed and nothing is shared.
                postShare();
                preload.dismiss();
            }
        };
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false skips Activity's default touch handling, which can finish the activity
        // on a touch outside its window.
        return false;
    }

    @OnClick({R.id.rl_share_weixin, R.id.rl_share_friendscircle, R.id.rl_share_qzone, R.id.rl_share_qq, R.id.rl_share_sina, R.id.rl_share_cancel})
    public void onShareClick(View v) {
        int id = v.getId();
        String buttonName = "";
        String buttonType = "button";
        // Cleared first, so cancel or any id not listed leaves shareContent null and nothing is
        // shared.
        shareContent = null;
        shareType = null;
        switch (id) {
            case R.id.rl_share_qq:
                shareContent = new QQShareContent();
                shareType = SHARE_MEDIA.QQ;
                buttonName = "share_to_qq";
                break;
            case R.id.rl_share_qzone:
                shareContent = new QZoneShareContent();
                shareType = SHARE_MEDIA.QZONE;
                buttonName = "share_to_qzone";
                break;
            case R.id.rl_share_weixin:
                shareContent = new WeiXinShareContent();
                shareType = SHARE_MEDIA.WEIXIN;
                buttonName = "share_to_weixin";
                break;
            case R.id.rl_share_friendscircle:
                shareContent = new CircleShareContent();
                shareType = SHARE_MEDIA.WEIXIN_CIRCLE;
                buttonName = "share_to_friendscircle";
                break;
            case R.id.rl_share_cancel:
                buttonName = "share_cancel";
                finish();
                break;
            case R.id.rl_share_sina:
                shareContent = new SinaShareContent();
                shareType = SHARE_MEDIA.SINA;
                buttonName = "share_to_sina";
                break;
        }
        if (shareContent != null) {
            // Only QQ and QZone wait for a short link, with the dialog shown while the request
            // runs; the other platforms share the long link right away.
            if (isNeedShort && (shareType == SHARE_MEDIA.QQ || shareType == SHARE_MEDIA.QZONE)) {
                preload.show();
                ShortUrlService.getShortUrl(url, listener);
            } else {
                postShare();
            }
        }
        // Logged for every click, cancel included, under a fixed page name.
        LogUtils.writeButtonLog("mine_share", "fragment", buttonName, buttonType, null);
    }

    private void postShare() {
        String titleSet = title;
        String contentSet = desc;

        // 朋友圈
        if (shareType == SHARE_MEDIA.WEIXIN_CIRCLE) {
            titleSet = desc;
            contentSet = desc;
        }

        // 新浪把页面地址放到标题后面
        if (shareType == SHARE_MEDIA.SINA) {
            // The link is appended straight after the title, with no separator.
            titleSet += url;
        }

        shareContent.setTitle(titleSet);
        shareContent.setShareContent(contentSet);
        shareContent.setShareImage(image);
        shareContent.setTargetUrl(url);
        // Sets the filled content on the controller shared through UmengUtils before posting with
        // it.
        UmengUtils.shareController.setShareMedia(shareContent);

        UmengUtils.shareController.postShare(mContext, shareType, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
                ToastUtils.showShortToast(mContext, "开始分享.");
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                // Shows success for 200 and no toast for 40000; any other code is shown with its
                // number, with an authorization note for -101. The activity finishes whatever the
                // code is.
                if (eCode == 200) {
                    ToastUtils.showShortToast(mContext, "分享成功.");
                } else if (eCode != 40000) {
                    String eMsg = "";
                    if (eCode == -101) {
                        eMsg = "没有授权";
                    }
                    ToastUtils.showShortToast(mContext, "分享失败[" + eCode + "] " + eMsg);
                }
                finish();
            }
        });
    }
}
