/*
 * Shows the detail section of an item page as three panels switched by a radio group: the item's
 * gallery pictures, its HTML description in a WebView, and sales records fetched from the server.
 * The owner passes the item through init(ShopItem) before the activity is created. onCreateView
 * binds the views and prepares the WebView, and onActivityCreated fills all three panels, with the
 * sales records arriving later through a callback. showPics and showArgs pick a panel by checking
 * a radio button, which runs onCheckedChanged.
 */
package com.ixvira.fftm.mall.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;
import com.ixvira.fftm.FFApplication;
import com.ixvira.fftm.R;
import com.ixvira.fftm.library.ListViewInside;
import com.ixvira.fftm.mall.model.SellRecord;
import com.ixvira.fftm.mall.model.ShopItem;
import com.ixvira.fftm.mall.service.FFMallItemService;
import com.ixvira.fftm.model.FFResponse;
import com.ixvira.fftm.model.enums.PictureEnum;
import com.ixvira.fftm.service.ServiceFactory;
import com.ixvira.fftm.ui.listener.BaseVollyListener;
import com.ixvira.fftm.ui.listener.WrapHeightDisplayListener;
import com.ixvira.fftm.utils.DateUtil;
import com.ixvira.fftm.utils.FFViewUtils;
import com.ixvira.fftm.utils.ImageLoaderUtil;

import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class MallItemDescFragment extends Fragment {

    @ViewInject(R.id.view_pics)
    private View picsView;

    @ViewInject(R.id.ll_shop_goods_detail)
    private ListViewInside picsList;

    @ViewInject(R.id.shope_goods_radio_group)
    private RadioGroup detailRadio;

    @ViewInject(R.id.wv_desc)
    private WebView argsWebView;

    @ViewInject(R.id.wv_goods_args)
    private View argsView;

    @ViewInject(R.id.view_sell)
    private View sellView;
    @ViewInject(R.id.tv_tips_no)
    private View noTipsView;
    @ViewInject(R.id.list)
    private ListViewInside sellList;
    @ViewInject(R.id.tv_pic_tips)
    private View picTips;

    /**
     * Must be set through init(ShopItem) before onActivityCreated. Each init step reads it without
     * a null check.
     */
    private ShopItem itemInfo;
    private FFApplication mContext;

    private FFMallItemService service;
    private Activity activity;

    /**
     * The activity passed here is used only for its application context. The activity field is
     * filled later from getActivity(), and the adapters inflate their rows from it.
     */
    public MallItemDescFragment(Activity act) {
        mContext = (FFApplication) act.getApplicationContext();
        service = ServiceFactory.createInstance(FFMallItemService.class);
    }

    /**
     * Makes exactly one of the three panels visible for rb1, rb2 or rb3. Any other id leaves
     * visibility unchanged.
     */
    @OnRadioGroupCheckedChange(R.id.shope_goods_radio_group)
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
        case R.id.rb1:
            picsView.setVisibility(View.VISIBLE);
            argsView.setVisibility(View.GONE);
            sellView.setVisibility(View.GONE);
            break;
        case R.id.rb2:
            picsView.setVisibility(View.GONE);
            sellView.setVisibility(View.GONE);
            argsView.setVisibility(View.VISIBLE);
            break;
        case R.id.rb3:
            picsView.setVisibility(View.GONE);
            argsView.setVisibility(View.GONE);
            sellView.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = (inflater.inflate(R.layout.view_mall_item_cate, container, false));
        ViewUtils.inject(this, view);
        // The WebView is set up here, before initDesc loads HTML into it during onActivityCreated.
        FFViewUtils.initHtmlDataWebView(argsWebView, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        init();
    }

    /**
     * The pictures and description are filled at once. The sales records panel is filled only when
     * the network callback returns.
     */
    public void init() {
        initPics();
        initDesc();
        initSellRecords();
    }

    public void init(ShopItem itemInfo) {
        this.itemInfo = itemInfo;
    }

    private void initPics() {
        // Only a null gallery shows the tip. An empty array shows an empty list instead, because
        // getCount returns 0.
        if (itemInfo.gallery == null) {
            picTips.setVisibility(View.VISIBLE);
            picsList.setVisibility(View.GONE);
        } else {
            picTips.setVisibility(View.GONE);
            picsList.setVisibility(View.VISIBLE);
            // Rows are addressed only by position, so getItem and getItemId return fixed values.
            picsList.setAdapter(new BaseAdapter() {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // A recycled row still gets a new image request for its new position below.
                    if (convertView == null) {
                        convertView = View.inflate(activity, R.layout.item_mall_item_pic, null);
                    }
                    ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
                    ImageLoaderUtil.displayImage(itemInfo.gallery[position], imageView, PictureEnum.HIGHT_DEF,
                            new WrapHeightDisplayListener(mContext));
                    return convertView;
                }

                @Override
                public long getItemId(int position) {
                    return 0;
                }

                @Override
                public Object getItem(int position) {
                    return null;
                }

                @Override
                public int getCount() {
                    return itemInfo.gallery.length;
                }
            });
        }
    }

    private void initDesc() {
        FFViewUtils.loadHtmlData(argsWebView, itemInfo.desc);
    }

    private void initSellRecords() {
        // The records are requested by the item's itemId. The response is handled in onResponse.
        service.getItemSellRecord(itemInfo.itemId, new BaseVollyListener(mContext) {
            @Override
            public void onResponse(String result) {
                // The TypeReference keeps the generic type so Jackson builds a List of SellRecord
                // inside the response.
                final FFResponse<List<SellRecord>> response = FFMallItemService.toObject(result,
                        new TypeReference<FFResponse<List<SellRecord>>>() {
                        });
                if (response != null) {
                    // Declared final so the anonymous adapter below can read the list for its
                    // count and items.
                    final List<SellRecord> records = response.data;
                    // A null or empty list shows the no-records tip and leaves the list without an
                    // adapter.
                    if (records == null || records.size() == 0) {
                        noTipsView.setVisibility(View.VISIBLE);
                        return;
                    }
                    noTipsView.setVisibility(View.GONE);
                    sellList.setAdapter(new BaseAdapter() {

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            // The row's TextViews are found once when the row is inflated, then
                            // read back from the tag when the row is reused.
                            ViewHolder holder;
                            if (convertView == null) {
                                convertView = View.inflate(activity, R.layout.item_sell_records, null);
                                holder = new ViewHolder();
                                holder.phone = (TextView) convertView.findViewById(R.id.tv_phone);
                                holder.createTime = (TextView) convertView.findViewById(R.id.tv_buy_time);
                                holder.price = (TextView) convertView.findViewById(R.id.tv_price_count);
                                holder.attr = (TextView) convertView.findViewById(R.id.tv_attr);
                                convertView.setTag(holder);
                            } else {
                                holder = (ViewHolder) convertView.getTag();
                            }
                            holder.init(getItem(position));
                            return convertView;
                        }

                        @Override
                        public long getItemId(int position) {
                            return 0;
                        }

                        @Override
                        public SellRecord getItem(int position) {
                            return records.get(position);
                        }

                        @Override
                        public int getCount() {
                            return records.size();
                        }
                    });

                } else {
                    // A null parsed response is shown the same way as an empty list.
                    noTipsView.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    /**
     * RadioGroup.check triggers onCheckedChanged, which switches the panel. If rb1 is already
     * checked, nothing is fired.
     */
    public void showPics() {
        detailRadio.check(R.id.rb1);
    }

    public void showArgs() {
        detailRadio.check(R.id.rb2);
    }

    /**
     * Holds one sales-record row's views. init copies a record's fields into them.
     */
    class ViewHolder {
        TextView phone;
        TextView createTime;
        TextView price;
        TextView attr;

        void init(SellRecord record) {
            phone.setText(record.maskPhone);
            createTime.setText(DateUtil.getDateTime(record.createTime));
            // The price is concatenated as stored, so price 12.5 with count 3 shows "¥12.5 x 3".
            price.setText("¥" + record.price + " x " + record.count);

            // The text is cleared when the detail is empty, because a reused row may still hold
            // the previous record's attribute.
            if (!TextUtils.isEmpty(record.detail)) {
                attr.setText(record.detail.trim());
            } else {
                attr.setText("");
            }
        }
    }
}
