/*
 * Shows the base product panel of an item detail screen: title, current and struck-through prices,
 * volume, ratio, location, a swipeable picture carousel with page dots, a collect checkbox and
 * shortcut actions. The owner calls init(ShopItem, long) to hand over the item and its id before
 * the activity is created. onCreateView then binds the views, and onActivityCreated runs init() to
 * fill them. The picture and argument rows switch the activity's main pager to page 1 and tell the
 * description fragment which panel to show. Toggling the checkbox is reported to the activity's
 * listener.
 */
package com.ixvira.fftm.mall.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvira.fftm.FFApplication;
import com.ixvira.fftm.R;
import com.ixvira.fftm.mall.activity.MallItemDetailActivity;
import com.ixvira.fftm.mall.model.ShopItem;
import com.ixvira.fftm.model.enums.PictureEnum;
import com.ixvira.fftm.ui.adapter.ImageViewPagerAdapter;
import com.ixvira.fftm.ui.listener.PointPageChangeListener;
import com.ixvira.fftm.utils.FFViewUtils;
import com.ixvira.fftm.utils.ImageLoaderUtil;
import com.ixvira.fftm.utils.LogUtils;
import com.ixvira.fftm.utils.PhoneCacheUtil;
import com.ixvira.fftm.utils.ToastUtils;
import com.tencent.open.wpa.WPA;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;

public class MallItemBaseFragment extends Fragment {

    @ViewInject(R.id.tv_shop_goods_title)
    private TextView title;
    @ViewInject(R.id.tv_shop_goods_price)
    private TextView price;
    @ViewInject(R.id.tv_shop_goods_noprice)
    private TextView originPrice;
    @ViewInject(R.id.tv_shop_goods_volume)
    private TextView volume;
    @ViewInject(R.id.tv_shop_goods_ratio)
    private TextView ratio;
    @ViewInject(R.id.tv_shop_goods_location)
    private TextView location;
    @ViewInject(R.id.vp_shop_goods_pics)
    private ViewPager picPager;
    @ViewInject(R.id.ll_point_group)
    private LinearLayout pointGroup;

    /**
     * Set through init(ShopItem, long). It must be non-null by onActivityCreated, because init()
     * reads it without checking.
     */
    public ShopItem itemInfo;
    private Activity activity;

    /**
     * Looked up with PhoneCacheUtil.containColl to decide whether the collect checkbox starts
     * checked.
     */
    public long taobaoId;

    /**
     * Pages of the carousel in pager order. The order of the addImageView calls decides which
     * picture sits on which page.
     */
    private List<View> imageList = new ArrayList<View>();

    @ViewInject(R.id.cb_detail_coll)
    public CheckBox collCb;

    @ViewInject(R.id.rl_mall_attrs)
    private View showAttrs;

    private MallItemDetailActivity itemAct;

    /**
     * Read only in onCreateView, so it must be set before the view is created for the checkbox to
     * be hidden.
     */
    public boolean canColl = true;

    private FFApplication mContext;

    /**
     * Keeps the detail activity because the click handler and checkbox listener reach into its
     * pager, description fragment and dialog.
     */
    public MallItemBaseFragment(MallItemDetailActivity itemAct) {
        this.itemAct = itemAct;
        this.mContext = (FFApplication) itemAct.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = (inflater.inflate(R.layout.view_mall_item_base, container, false));
        ViewUtils.inject(this, view);
        if (!canColl) {
            collCb.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        init();
    }

    public void init() {
        // Builds the WPA object that onClick uses for the QQ contact button, so that click needs
        // init() to have run first.
        qqWpa = new WPA(itemAct, Tencent.createInstance("YOUR_QQ_APP_ID", mContext).getQQToken());
        title.setText(itemInfo.title);
        FFViewUtils.setPrice(price, itemInfo.price);
        FFViewUtils.setPriceWithStrick(originPrice, itemInfo.originPrice);
        FFViewUtils.setVolume(volume, itemInfo.volume);
        FFViewUtils.setDiscont(ratio, itemInfo.ratio);
        location.setText(itemInfo.location);
        // This is checked before the listener is attached at the end of init(), so setting the
        // checkbox here does not call the activity's listener.
        if (PhoneCacheUtil.containColl(taobaoId)) {
            collCb.setChecked(true);
        }
        ImageViewPagerAdapter imageViewPagerAdapter;

        // A null or empty picture array leaves the pager without an adapter and the dot group
        // untouched.
        if (itemInfo.mainPicUrls != null && itemInfo.mainPicUrls.length > 0) {
            // With n > 1 pictures the pages are [last, 0..n-1, first], which makes n + 2 pages.
            // For 3 pictures the pages hold pictures 2,0,1,2,0, with one dot per real picture and
            // the first dot selected.
            if (itemInfo.mainPicUrls.length != 1) {
                addImageView(itemInfo.mainPicUrls.length - 1, itemInfo);
                for (int i = 0; i < itemInfo.mainPicUrls.length; i++) {
                    addImageView(i, itemInfo);
                    FFViewUtils.addPoint(pointGroup, activity, i == 0);
                }
                addImageView(0, itemInfo);
            } else {
                // A single picture gets one page and no dots.
                pointGroup.setVisibility(View.GONE);
                addImageView(0, itemInfo);
            }
            imageViewPagerAdapter = new ImageViewPagerAdapter(imageList);
            picPager.setAdapter(imageViewPagerAdapter);
            // Page 1 is the first real picture when the list is padded. With one picture ViewPager
            // clamps the request to page 0.
            picPager.setCurrentItem(1, false);
            if (itemInfo.mainPicUrls.length > 1) {
                // The listener gets both the padded page count (n + 2) and the real count n. It is
                // installed only when the padding exists.
                picPager.setOnPageChangeListener(new PointPageChangeListener(pointGroup, picPager, imageList.size(),
                        itemInfo.mainPicUrls.length));
            }
        }
        collCb.setOnCheckedChangeListener(itemAct.checkListener);

    }

    public void init(ShopItem itemInfo, long taobaoId) {
        this.itemInfo = itemInfo;
        this.taobaoId = taobaoId;
    }

    /**
     * Loads mainPicUrls[i] into a new full-size ImageView and appends it to imageList, so calling
     * it twice for the same index adds a second page.
     */
    private void addImageView(int i, ShopItem itemInfo) {
        ImageView image = new ImageView(activity);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageLoaderUtil.displayImage(itemInfo.mainPicUrls[i], image, PictureEnum.HIGHT_DEF);
        imageList.add(image);
    }

    private WPA qqWpa;

    /**
     * ViewUtils.inject in onCreateView binds this handler to the four listed views.
     */
    @OnClick({ R.id.tv_qq_contact1, R.id.tv_mall_goods_show_attrs, R.id.rl_show_pics, R.id.rl_show_args })
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.rl_show_pics:
            // Page 1 of the activity's main pager holds the description fragment, which is then
            // told which panel to show.
            itemAct.mainPager.setCurrentItem(1);
            itemAct.descFragment.showPics();
            break;
        case R.id.rl_show_args:
            itemAct.mainPager.setCurrentItem(1);
            itemAct.descFragment.showArgs();
            break;
        case R.id.tv_mall_goods_show_attrs:
            itemAct.showAttrDialog(false);
            break;
        case R.id.tv_qq_contact1:
            // A non-zero return is treated as failure and shown as a toast. The button press is
            // logged in both cases.
            int ret = qqWpa.startWPAConversation(activity, "123456789", "");
            if (ret != 0) {
                ToastUtils.showShortToast(mContext, "发起会话失败");
            }
            LogUtils.writeFFButton(MallItemDetailActivity.pageName, MallItemDetailActivity.pageType, "concat_qq",
                    "button", null);
            break;
        default:
            break;
        }
    }
}
