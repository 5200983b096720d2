/*
 * Fills one order-goods row that is already part of an Activity's layout. The constructor binds
 * the annotated views from that activity and keeps the model, and init() then writes the model's
 * picture, name, attribute text and price into those views.
 */
package com.ixvira.fftm.mall.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvira.fftm.R;
import com.ixvira.fftm.mall.model.OrderGoodsModel;
import com.ixvira.fftm.utils.FFViewUtils;
import com.ixvira.fftm.utils.ImageLoaderUtil;

public class MallOrderGoodsAdapter {
    
    
    
    @ViewInject(R.id.iv_goods_picture)
    private ImageView goodsPic;
   
    @ViewInject(R.id.tv_goods_title)
    private TextView goodsName;
    
    @ViewInject(R.id.tv_goods_color)
    private TextView attrText;
    
    @ViewInject(R.id.tv_goods_price)
    private TextView price;
    
    private OrderGoodsModel orderGoods;

    public MallOrderGoodsAdapter(Activity activity,OrderGoodsModel orderGoods) {
        ViewUtils.inject(this, activity);
        this.orderGoods = orderGoods;
    }

    public void  init(){
        ImageLoaderUtil.displayImage(orderGoods.picUrl, goodsPic, R.drawable.im_load_172_186);
        goodsName.setText(orderGoods.goodsName);

        // A null or empty attribute hides the attribute view. Nothing in this class makes it
        // visible again.
        if(TextUtils.isEmpty(orderGoods.goodsAttr)){
            attrText.setVisibility(View.GONE);
        }else{
            attrText.setText(orderGoods.goodsAttr);
        }
        // goodsPrice is scaled down by 100 before formatting, so 1999 is shown as 19.99.
        double p = orderGoods.goodsPrice / 100.0;
        FFViewUtils.setPrice(price, p);
        goodsName.setText(orderGoods.goodsName);
        if(!TextUtils.isEmpty(orderGoods.goodsAttr)){
            attrText.setText(orderGoods.goodsAttr);
        }
    }
}
