/*
 * Shows a mall item on a vertical two-page pager, with a base-info fragment and a description
 * fragment, and runs the purchase flow from there. init takes the item from the intent's Commodity
 * or from a plain id and requests its details. The response listener sets itemInfo and picUrl,
 * then initBaseInfo sets up the collection checkbox and the pager. Buy opens
 * MallGoodsAttrActivity; its RES_CODE_BUY result is passed on unchanged to
 * MallOrderConfirmActivity, and a successful order opens MyOrderActivity and closes this screen.
 * checkListener keeps the bottom checkbox and the base fragment's checkbox in step while adding or
 * removing the item from the collection.
 */
package com.ixvira.fftm.mall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvira.fftm.FFApplication;
import com.ixvira.fftm.R;
import com.ixvira.fftm.mall.fragment.MallItemBaseFragment;
import com.ixvira.fftm.mall.fragment.MallItemDescFragment;
import com.ixvira.fftm.mall.model.ShopItem;
import com.ixvira.fftm.mall.service.FFMallItemService;
import com.ixvira.fftm.model.Commodity;
import com.ixvira.fftm.model.FFResponse;
import com.ixvira.fftm.service.CollectionService;
import com.ixvira.fftm.service.ServiceFactory;
import com.ixvira.fftm.ui.dialog.PreloadDialog;
import com.ixvira.fftm.ui.listener.BaseVollyListener;
import com.ixvira.fftm.utils.JSONUtils;
import com.ixvira.fftm.utils.LogUtils;
import com.ixvira.fftm.utils.PhoneCacheUtil;
import com.ixvira.fftm.utils.ToastUtils;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import org.codehaus.jackson.type.TypeReference;

public class MallItemDetailActivity extends FragmentActivity {

    /** Provied a long value which represent taobao item id. */
    public static final String KEY_GOODS_ITEM_ID = "shop_goods_item_id";
    /** provide a object , which represent a taobao item simple info. */
    public static final String KEY_GOODS_ITEM = "shop_goods_item";

    /**
     * Request codes that let onActivityResult tell the attribute screen apart from the
     * order-confirm screen.
     */
    private static final int REQ_ATTRS = 1;
    private static final int REQ_ORDER_CONFIRM = 2;
    
    public static String pageName = "mall_goods_deatil";
    public static String pageType = "activity";

    @ViewInject(R.id.vp_mall_item)
    public VerticalViewPager mainPager;
    @ViewInject(R.id.bt_detail_buy_now)
    private Button buyNow;
    // 在详情底部的收藏
    @ViewInject(R.id.cb_coll_below)
    private CheckBox collCbBelow;

    public MallItemBaseFragment baseFragment;
    public MallItemDescFragment descFragment;

    private FFMallItemService shopItemService;
    private CollectionService collService;
    private ShopItem itemInfo;
    private Commodity taobaoInfo;
    /**
     * The Commodity's id, or KEY_GOODS_ITEM_ID (-1 when absent). It is used for collection-cache
     * lookups and passed to the base fragment.
     */
    private long taobaoId;

    private FFApplication mContext;
    private BaseVollyListener shopItemListener;
    private PreloadDialog progress;
    private String picUrl;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The fragments are made afresh in init with this activity and the item is loaded again,
        // so the system does not restore its saved copies, which it could not construct.
        super.onCreate(null);
        setContentView(R.layout.activity_mall_goods_detail);
        ViewUtils.inject(this);
        mContext = (FFApplication) getApplicationContext();
        // Shown until the first successful detail response, which cancels it.
        progress = new PreloadDialog(this, true, "加载中");
        progress.show();
        shopItemService = ServiceFactory.createInstance(FFMallItemService.class);
        collService = ServiceFactory.createInstance(CollectionService.class);
        init();
        LogUtils.writePvLog(pageName, pageType);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();
        
    }

    @OnClick({ R.id.bt_mall_goods_back, R.id.bt_detail_buy_now })
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.bt_mall_goods_back:
            goBackOrChangeShow();
            break;
        case R.id.bt_detail_buy_now:
            showAttrDialog(true);
            LogUtils.writeFFButton(pageName, pageType, "showattr", "button", itemInfo.id);
            break;
        }
    }

    /**
     * 返回键或者返回返回，改变显示
     */
    private void goBackOrChangeShow() {
        // Page 0 is the base info. Back from the description page goes to page 0, and back from
        // page 0 closes the screen.
        if (mainPager.getCurrentItem() == 0) {
            finish();
        } else {
            mainPager.setCurrentItem(0);
        }
    }

    @Override
    public void onBackPressed() {
        goBackOrChangeShow();
    }

    /**
     * 显示属性选择框
     * 
     * @param isBuyNow
     */
    public void showAttrDialog(boolean isBuyNow) {
        // Does nothing until the detail response has set itemInfo.
        if (itemInfo == null) {
            return;
        }
        Intent intent = new Intent(this, MallGoodsAttrActivity.class);
        intent.putExtra(MallGoodsAttrActivity.KEY_FROM_BUY_NOW, isBuyNow);
        intent.putExtra(MallGoodsAttrActivity.KEY_GOODS_ITEM, itemInfo);
        startActivityForResult(intent, REQ_ATTRS);
    }

    private void init() {
        shopItemListener = new BaseVollyListener(mContext) {
            @Override
            public void onResponse(String result) {
                if (TextUtils.isEmpty(result)) {
                    ToastUtils.showShortToast(MallItemDetailActivity.this.mContext, "请求出错");
                } else {
                    FFResponse<ShopItem> response = JSONUtils.toObject(result,
                            new TypeReference<FFResponse<ShopItem>>() {
                            });
                    // An "error" status shows the server's error text; any other status is taken
                    // as success and loads the item.
                    if ("error".equals(response.status)) {
                        ToastUtils.showShortToast(MallItemDetailActivity.this.mContext, "请求失败 : " + response.error);
                    } else {
                        itemInfo = response.data;
                        // Same thumbnail fallback as the attribute dialog.
                        picUrl = itemInfo.thumb;
                        if (TextUtils.isEmpty(picUrl) && itemInfo.mainPicUrls.length > 0)
                            picUrl = itemInfo.mainPicUrls[0];
                        initBaseInfo();
                        progress.cancel();
                    }
                }
            }
        };
        baseFragment = new MallItemBaseFragment(this);
        descFragment = new MallItemDescFragment(this);
        Bundle data = getIntent().getExtras();
        taobaoInfo = (Commodity) data.get(KEY_GOODS_ITEM);
        // With only a plain id, the collection controls are hidden or turned off, because
        // checkListener works on taobaoInfo.
        if (taobaoInfo == null) {
            taobaoId = data.getLong(KEY_GOODS_ITEM_ID, -1);
            collCbBelow.setVisibility(View.GONE);
            baseFragment.canColl = false;
        } else {
            taobaoId = taobaoInfo.id;
        }
        // The detail request uses the Commodity's ffMallId when one was passed, otherwise the
        // plain id.
        shopItemService.getShopItemDetail(taobaoInfo == null ? taobaoId : taobaoInfo.ffMallId, shopItemListener);
    }

    private void initBaseInfo() {
        // The cached state is applied before the listener is attached, so restoring it does not
        // trigger a collect call.
        if (PhoneCacheUtil.containColl(taobaoId)) {
            collCbBelow.setChecked(true);
        }
        collCbBelow.setOnCheckedChangeListener(checkListener);
        baseFragment.init(itemInfo, taobaoId);
        descFragment.init(itemInfo);
        // Both fragments are given the item before the adapter hands them to the pager.
        mainPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), new Fragment[] { baseFragment,
                descFragment }));
    }

    class MyPagerAdapter extends FragmentPagerAdapter {
        private Fragment[] fragments;

        public MyPagerAdapter(FragmentManager fm, Fragment[] fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int pos) {
            return fragments[pos];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }
    }

    public CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
            CheckBox cb;
            // Picks the other checkbox so that both stay in step.
            if (buttonView.equals(collCbBelow)) {
                cb = baseFragment.collCb;
            } else {
                cb = collCbBelow;
            }
            if (isChecked) {
                // The cache check makes a repeated check a no-op. Because the cache is updated
                // before the other checkbox is set, that checkbox's change cannot start a second
                // collect if it also reports here.
                if (!PhoneCacheUtil.containColl(taobaoInfo.id)) {
                    if (mContext.userId > 0) {
                        // For logged-in users the server is asked, and an empty or error reply or a
                        // failed request falls back to collService.collect(taobaoInfo). The cache
                        // update and toast do not wait for the reply.
                        collService.collect(mContext.userId, mContext.sid, taobaoInfo.id, new BaseVollyListener() {
                            @Override
                            public void onErrorResponse(VolleyError err) {
                                super.onErrorResponse(err);
                                collService.collect(taobaoInfo);
                            }

                            @Override
                            public void onResponse(String result) {
                                if (!TextUtils.isEmpty(result)) {
                                    FFResponse<String> resp = CollectionService.toObject(result,
                                            new TypeReference<FFResponse<String>>() {
                                            });
                                    if ("error".equals(resp.status)) {
                                        collService.collect(taobaoInfo);
                                    }
                                } else {
                                    collService.collect(taobaoInfo);
                                }
                            }
                        });
                    } else {
                        collService.collect(taobaoInfo);
                    }
                    PhoneCacheUtil.add(taobaoInfo.id, mContext.userId);
                    ToastUtils.showShortToast(mContext, "收藏成功");
                    cb.setChecked(true);
                }
            } else {
                if (PhoneCacheUtil.containColl(taobaoInfo.id)) {
                    // Uncollect goes to the server only for a logged-in user whose id is in
                    // collMap; otherwise the local uncollect is used.
                    if (mContext.userId > 0 && PhoneCacheUtil.collMap.contains(taobaoInfo.id)) {
                        collService.uncollect(mContext.userId, mContext.sid, taobaoInfo.id);
                    } else {
                        collService.uncollect(taobaoInfo.id);
                    }
                    PhoneCacheUtil.remove(taobaoInfo.id);
                    ToastUtils.showShortToast(mContext, "取消收藏");
                    cb.setChecked(false);
                }
            }
        }
    };

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // On RES_CODE_ORDER_SUCC from the confirm screen, open the order list and close this item.
        if (requestCode == REQ_ORDER_CONFIRM) {
            switch (resultCode) {
            // order placed
            case MallOrderConfirmActivity.RES_CODE_ORDER_SUCC:
                startActivity(new Intent(mContext, MyOrderActivity.class));
                finish();
                break;
            }
        } else {
            // Any request other than REQ_ORDER_CONFIRM lands here, which in this class means
            // REQ_ATTRS.
            switch (resultCode) {
            case MallGoodsAttrActivity.RES_CODE_BUY:
                progress.show();
                // Copies the attribute screen's result, extras included, and points it at the
                // confirm screen, so the order line and the stock arrive there unchanged.
                Intent i = new Intent(data);
                i.setClass(this, MallOrderConfirmActivity.class);
                startActivityForResult(i, REQ_ORDER_CONFIRM);
                progress.dismiss();
                break;
            default:
                break;
            }
        }
    }
}
