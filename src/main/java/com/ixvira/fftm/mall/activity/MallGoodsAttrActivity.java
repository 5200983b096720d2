/*
 * Lets the buyer pick one value for each sale attribute of a ShopItem and a quantity, in a window
 * pinned to the bottom of the screen, and returns an OrderGoodsModel. onCreate sizes the window
 * and reads the extras, and onPostCreate fills the views through initViews. Each attribute row has
 * its own MyTagClick, which stores the chosen index in attrCheck and calls resetAttrTips; that
 * method builds an "id|id" key, finds the matching ShopProduct in mallStores and shows its stock
 * in goodsNums. The buy button runs checkBuy; a non-null result goes back with RES_CODE_BUY, after
 * a login screen first when no user is logged in. The number shown in goodsNums is also the stock
 * limit that onCountClick and checkBuy read back.
 */
package com.ixvira.fftm.mall.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.niceapp.lib.tagview.widget.Tag;
import com.niceapp.lib.tagview.widget.TagListView;
import com.niceapp.lib.tagview.widget.TagView;
import com.ixvira.fftm.FFApplication;
import com.ixvira.fftm.R;
import com.ixvira.fftm.constant.UserConstant;
import com.ixvira.fftm.mall.model.OrderGoodsModel;
import com.ixvira.fftm.mall.model.ProductAttr;
import com.ixvira.fftm.mall.model.SaleAttribute;
import com.ixvira.fftm.mall.model.ShopItem;
import com.ixvira.fftm.mall.model.ShopProduct;
import com.ixvira.fftm.ui.activity.LoginActivity;
import com.ixvira.fftm.ui.dialog.PreloadDialog;
import com.ixvira.fftm.utils.FFViewUtils;
import com.ixvira.fftm.utils.ImageLoaderUtil;
import com.ixvira.fftm.utils.LogUtils;
import com.ixvira.fftm.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 商品属性 dialog
 */
public class MallGoodsAttrActivity extends Activity {

    /** provide a {@link ShopItem}. */
    public static final String KEY_GOODS_ITEM = "key_goods_item";
    /** provide a boolean value, which input from buy now or add cart. */
    public static final String KEY_FROM_BUY_NOW = "key_buy_now";

    /**
     * Result code sent back to the caller with the extras "order_goods_info" (the OrderGoodsModel)
     * and "order_goods_storage" (attrStorge).
     */
    public static final int RES_CODE_BUY = 65537;

    @ViewInject(R.id.tv_detail_dialog_goods_price)
    private TextView price;
    @ViewInject(R.id.tv_detail_dialog_goods_title)
    private TextView title;
    @ViewInject(R.id.iv_detail_dialog_goods_picture)
    private ImageView goodsPic;
    @ViewInject(R.id.tv_attr_sel_tips)
    private TextView attrTips;
    @ViewInject(R.id.ll_mall_attrs)
    private LinearLayout attrsLayout;
    @ViewInject(R.id.bt_detail_dialog_buy_now)
    private Button buyNow;
    @ViewInject(R.id.iv_detail_dialog_close)
    private View closeBtn;
    // 购买数量
    @ViewInject(R.id.tv_mall_buy_count)
    private TextView buyCount;
    // 库存数量
    @ViewInject(R.id.tv_mall_goods_nums)
    private TextView goodsNums;
    // true : 立即购买 ， false : 加入购物车。
    private boolean isFromBuyNow;
    @ViewInject(R.id.tv_mall_buy_count_add)
    private TextView addBtn;
    @ViewInject(R.id.tv_mall_buy_count_mina)
    private TextView minaBtn;
    private FFApplication mContext;

    private ShopItem itemInfo;

    /**
     * One entry per sale attribute: the index of the chosen tag in that attribute's
     * productAttrList, or -1 while nothing is chosen. It stays null when the item has no sale
     * attributes, and checkBuy then skips its attribute loop.
     */
    private int[] attrCheck;
    @ViewInject(R.id.tv_goods_attr_tag)
    private int attrFullWidth;

    public static final String PAGE_NAME = "mall_goods_detail";
    private PreloadDialog preloadDialog;
    // <属性key , 商品>
    private HashMap<String, ShopProduct> mallStores = new HashMap<String, ShopProduct>();
    /**
     * Stock of the current choice. It comes from itemInfo.storge when there are no products;
     * otherwise resetAttrTips sets it from the matching ShopProduct, or to 0 when no product
     * matches.
     */
    private long attrStorge;

    /**
     * Kept in a field so that goConfirmOrder can still send it after the login screen returns
     * through onActivityResult.
     */
    private OrderGoodsModel preOrderGoods;
    private String picUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = (FFApplication) getApplicationContext();
        setContentView(R.layout.dialog_mall_goods_att);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams p = window.getAttributes();
        // The window takes 70% of the screen height known to the application and the full width,
        // and the gravity above pins it to the bottom. For example, a height of 1920 gives 1344.
        p.height = (int) (mContext.height * 0.7);
        p.width = mContext.width;
        window.setAttributes(p);
        // Shown here and dismissed at the end of onPostCreate, once the views are filled.
        preloadDialog = new PreloadDialog(this, true);
        preloadDialog.show();
        itemInfo = (ShopItem) getIntent().getExtras().get(KEY_GOODS_ITEM);
        isFromBuyNow = getIntent().getBooleanExtra(KEY_FROM_BUY_NOW, false);
        // Runs after setContentView so the annotated fields bind to this layout; nothing reads
        // them before onPostCreate.
        ViewUtils.inject(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        picUrl = itemInfo.thumb;
        // Falls back to the first main picture, if there is one, when thumb is empty.
        if (TextUtils.isEmpty(picUrl) && itemInfo.mainPicUrls.length > 0)
            picUrl = itemInfo.mainPicUrls[0];
        initViews();
        preloadDialog.dismiss();
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Only resultCode is checked. A login that does not succeed leaves this screen open, with
        // preOrderGoods as checkBuy built it.
        switch (resultCode) {
        // logged in
        case UserConstant.ACTIVITY_RES_CODE_LOGIN_SUCC:
            goConfirmOrder();
            break;
        }
    }

    @OnClick({ R.id.iv_detail_dialog_close, R.id.bt_detail_dialog_buy_now })
    public void onClick(View v) {
        // 验证是否登陆，如果没有登陆，那么需要登陆或者注册，登陆之后继续操作
        switch (v.getId()) {
        case R.id.iv_detail_dialog_close:
            finish();
            break;
        // 立即购买
        case R.id.bt_detail_dialog_buy_now:
            // checkBuy shows its own toast and returns null when a choice is missing or stock is
            // too low, so nothing else happens in that case.
            preOrderGoods = checkBuy();
            if (preOrderGoods != null) {
                // A userId of zero or less counts as not logged in. The order is held in
                // preOrderGoods, and onActivityResult continues once login succeeds.
                if (mContext.userId <= 0) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, UserConstant.ACTIVITY_REQ_CODE_LOGIN);
                } else {
                    goConfirmOrder();
                    LogUtils.writeFFButton(PAGE_NAME, "activity", "confirmorder", "button", itemInfo.id);
                }
            }
            break;
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Always returns false without calling super, so the base Activity handling of touches,
        // such as finishing on a touch outside the window, does not run.
        return false;
    }

    /**
     * 确认过了就go to确认订单
     */
    private void goConfirmOrder() {
        Intent intent = new Intent();
        // picUrl is the thumbnail, or the first main picture when there is no thumbnail, as
        // resolved in onPostCreate.
        preOrderGoods.picUrl = picUrl;
        intent.putExtra("order_goods_info", preOrderGoods);
        intent.putExtra("order_goods_storage", attrStorge);
        setResult(RES_CODE_BUY, intent);
        finish();
    }

    @OnClick({ R.id.tv_mall_buy_count_mina, R.id.tv_mall_buy_count_add })
    public void onCountClick(View v) {
        int id = v.getId();
        // Reads the count back from the text view, which therefore must always hold a plain
        // integer.
        int currentBuyCount = Integer.parseInt(buyCount.getText().toString());
        switch (id) {
        // 减
        case R.id.tv_mall_buy_count_mina:
            // The count never goes below 1: a count of 2 becomes 1, and at 1 the tap does nothing.
            if (currentBuyCount != 1) {
                buyCount.setText(String.valueOf(currentBuyCount - 1));
            }
            break;
        // 加
        case R.id.tv_mall_buy_count_add:
            // The limit is the stock currently shown, which changes with the chosen attributes.
            // With stock 3, a count of 2 becomes 3, and a count of 3 shows the toast. A count
            // already above a newly shown lower stock is not reduced here; checkBuy rejects it.
            if (currentBuyCount >= Integer.parseInt(goodsNums.getText().toString())) {
                ToastUtils.showShortToast(mContext, "已到最大库存");
            } else {
                buyCount.setText(String.valueOf(currentBuyCount + 1));
            }
            break;
        }
    }

    /**
     * 验证购买的商品属性是否无误
     */
    public OrderGoodsModel checkBuy() {
        // Returns null when an attribute is not chosen or the stock is too low; otherwise it
        // returns a filled order line.
        OrderGoodsModel goodsModel = new OrderGoodsModel();
        if (itemInfo.saleAttrs != null || itemInfo.products != null) {
            SaleAttribute[] attrs = itemInfo.saleAttrs;
            StringBuilder attrStr = new StringBuilder();
            StringBuilder attrIdStr = new StringBuilder();
            // With two attributes chosen, this builds "Color : red\nSize : M" and an id string
            // such as "12|34". The separators are added between entries only, never after the last
            // one.
            for (int i = 0; attrCheck != null && i < attrCheck.length; i++) {
                if (attrCheck[i] < 0) {
                    ToastUtils.show(mContext, "请选择" + attrs[i].title, Toast.LENGTH_SHORT);
                    return null;
                } else {
                    ProductAttr productAttr = attrs[i].productAttrList[attrCheck[i]];
                    attrStr.append(attrs[i].title).append(" : ").append(productAttr.value);
                    attrIdStr.append(productAttr.id);
                    if (i != attrCheck.length - 1) {
                        attrStr.append("\n");
                        attrIdStr.append("|");
                    }
                }
            }
            goodsModel.goodsAttr = attrStr.toString();
            goodsModel.goodsAttrIds = attrIdStr.toString();
            // The "id|id" string uses the same key format as mallStores and the products'
            // goodsAttr, so it can find the matching product id; it is null when nothing matches.
            goodsModel.productId = getProductId(goodsModel.goodsAttrIds);
            attrIdStr.setLength(0);
            attrStr.setLength(0);
        }

        // 验证库存
        if (Integer.parseInt(buyCount.getText().toString()) > Integer.parseInt(goodsNums.getText().toString())) {
            ToastUtils.show(mContext, "库存不足", Toast.LENGTH_SHORT);
            goodsModel = null;
        }
        // 验证过了，则可以购买了 , 构造一个订单, 以供下一步使用
        else {
            goodsModel.goodsId = itemInfo.id;
            goodsModel.goodsName = itemInfo.title;
            goodsModel.goodsNumber = Integer.parseInt(buyCount.getText().toString());
            // Prices become whole hundredths by multiplying by 100, and the int cast drops any
            // fraction: 12.5 becomes 1250.
            goodsModel.goodsPrice = (int) (itemInfo.price * 100);
            goodsModel.goodsSN = itemInfo.sn;
            goodsModel.marketPrice = (int) (itemInfo.originPrice * 100);
        }
        return goodsModel;
    }

    /**
     * 获取产品的productId
     * 
     * @param goodsAttr
     */
    private Long getProductId(String goodsAttr) {
        // A linear scan in which the first product with an equal goodsAttr wins; it returns null
        // when none match.
        for (int i = 0; i < itemInfo.products.length; i++) {
            if (itemInfo.products[i].goodsAttr.equals(goodsAttr)) {
                return itemInfo.products[i].id;
            }
        }
        return null;
    }

    /**
     * Sets the button text for buy-now or add-to-cart, then fills the title, price, picture and
     * stock. It adds one tag row per sale attribute and builds the goodsAttr-to-product map that
     * resetAttrTips uses for stock lookups.
     */
    private void initViews() {
        if (isFromBuyNow) {
            buyNow.setText("立即购买");
        } else {
            buyNow.setText("确定");
        }
        goodsNums.setText(String.valueOf(itemInfo.storge));
        title.setText(itemInfo.title);
        FFViewUtils.setPrice(price, itemInfo.price);
        ImageLoaderUtil.displayImage(picUrl, goodsPic, R.drawable.im_load_172_186);
        StringBuilder tips = new StringBuilder();
        SaleAttribute[] attrs = itemInfo.saleAttrs;
        if (attrs != null && attrs.length > 0) {
            attrCheck = new int[attrs.length];
            // -1 marks "not chosen"; both checkBuy and resetAttrTips depend on it.
            Arrays.fill(attrCheck, -1);
            LayoutInflater inflater = getLayoutInflater();
            for (int i = 0; i < attrs.length; i++) {
                tips.append(attrs[i].title).append(" ");
                View attView = inflater.inflate(R.layout.view_mall_item_attr, null);
                TagListView rows = (TagListView) attView.findViewById(R.id.tl_attr_rows);
                TextView attrTitle = (TextView) attView.findViewById(R.id.tv_attr_title);
                attrTitle.setText(attrs[i].title);
                // 构造rows
                TagListView.Adapter adapter = getAdapter(attrs[i].productAttrList);
                rows.setAdapter(adapter);
                attrsLayout.addView(attView);
                // Each listener is given its row index i, so a tap updates only attrCheck[i].
                rows.setOnTagClickListener(new MyTagClick(i));
            }
        } else {
            attrsLayout.setVisibility(View.GONE);
        }

        // Before any choice, the tips list every attribute title, for example "Color Size ".
        attrTips.setText(tips.toString());
        tips.setLength(0);

        // 库存
        if (itemInfo.products != null) {
            for (int i = 0; i < itemInfo.products.length; i++) {
                // Keyed by each product's goodsAttr string; if two products share a key, the later
                // one replaces the earlier.
                mallStores.put(itemInfo.products[i].goodsAttr, itemInfo.products[i]);
            }
        } else {
            // Without per-product entries, the stock of the whole item is used as the stock of the
            // choice.
            attrStorge = itemInfo.storge;
        }
        goodsNums.setText(String.valueOf(itemInfo.storge));
    }

    /**
     * Each tag keeps its ProductAttr and its position, so MyTagClick can store tag.index straight
     * into attrCheck as an index into productAttrList.
     */
    private TagListView.Adapter getAdapter(ProductAttr[] productAttrList) {
        TagListView.Adapter adapter = new TagListView.Adapter(R.layout.view_mall_attrs_tag);
        List<Tag> tags = new ArrayList<Tag>(productAttrList.length);
        for (int i = 0; i < productAttrList.length; i++) {
            ProductAttr attr = productAttrList[i];
            Tag tag = new Tag();
            tag.title = attr.value;
            tag.data = attr;
            tag.index = i;
            tags.add(tag);
        }
        adapter.setTags(tags);
        return adapter;
    }

    /**
     * Rebuilds the tips and the stock after any tag change. Chosen attributes show their value,
     * and unchosen ones show a prompt and put -1 into the key. For example, with id 12 chosen and
     * the second attribute open, the key is "12|-1" and the whole item's stock is shown; with both
     * chosen, "12|34" is looked up in mallStores.
     */
    public void resetAttrTips() {
        StringBuilder tips = new StringBuilder();
        StringBuilder productKey = new StringBuilder();
        SaleAttribute[] attrs = itemInfo.saleAttrs;
        if (attrs == null || attrs.length == 0) {
            attrTips.setVisibility(View.GONE);
            goodsNums.setText(String.valueOf(itemInfo.storge));
            return;
        }
        for (int i = 0; i < attrs.length; i++) {
            if (attrCheck[i] >= 0) {
                ProductAttr pro = attrs[i].productAttrList[attrCheck[i]];
                tips.append(pro.value).append(" ");
                productKey.append(pro.id);
            } else {
                tips.append("请选择").append(attrs[i].title).append(" ");
                productKey.append("-1");
            }
            if (i != attrCheck.length - 1) {
                productKey.append("|");
            }
        }
        attrTips.setText(tips.toString());
        // Any "-1" in the key means at least one attribute is still open, so no product lookup is
        // made.
        if (productKey.indexOf("-1") < 0) {
            ShopProduct sp = mallStores.get(productKey.toString());
            if (sp != null) {
                attrStorge = sp.storge;
            } else {
                // A full choice with no matching product reads as zero stock, which stops the add
                // button and checkBuy.
                attrStorge = 0;
            }
            goodsNums.setText(String.valueOf(attrStorge));
        } else {
            goodsNums.setText(String.valueOf(itemInfo.storge));
        }
        tips.setLength(0);
        productKey.setLength(0);
    }

    /**
     * Makes each attribute row single-choice by remembering the last checked tag in that row.
     */
    class MyTagClick implements TagListView.OnTagClickListener {

        TagView lastView;
        int pos;

        public MyTagClick(int pos) {
            this.pos = pos;
        }

        @Override
        public void onTagClick(TagView tagView, Tag tag) {
            // The previous tag is cleared before the new tag's state is read. If the tapped tag is
            // the one in lastView, it ends up unchecked and the choice is cleared.
            if (lastView != null) {
                lastView.setChecked(false);
            }
            if (tagView.isChecked()) {
                lastView = tagView;
                attrCheck[pos] = tag.index;
            } else {
                attrCheck[pos] = -1;
                lastView = null;
            }
            resetAttrTips();
        }

    }

}
