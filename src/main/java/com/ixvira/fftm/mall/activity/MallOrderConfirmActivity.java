/*
 * Shows an order confirmation page for one goods entry: it loads the user's saved addresses, lets
 * the user change quantity, address, remark and payment method, then creates the order on the
 * server and starts payment through TaeUtils or WeChat. onCreate reads the goods and stock from
 * the launching Intent and injects the views, then init builds the shared OrderModel and fetches
 * addresses behind a progress dialog. That order object collects the address, goods, remark and
 * amount. Once the server returns an order number into orderSN, later pay clicks skip creation and
 * pay directly. goOrderActivity reports success or cancel to the caller through the activity
 * result and finishes.
 */
package com.ixvira.fftm.mall.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;
import com.ixvira.fftm.FFApplication;
import com.ixvira.fftm.R;
import com.ixvira.fftm.ali.PayCallBack;
import com.ixvira.fftm.mall.adapter.MallOrderGoodsAdapter;
import com.ixvira.fftm.mall.model.Address;
import com.ixvira.fftm.mall.model.OrderGoodsModel;
import com.ixvira.fftm.mall.model.OrderModel;
import com.ixvira.fftm.mall.service.FFMallOrderService;
import com.ixvira.fftm.model.FFResponse;
import com.ixvira.fftm.service.AddressService;
import com.ixvira.fftm.service.ServiceFactory;
import com.ixvira.fftm.ui.dialog.PreloadDialog;
import com.ixvira.fftm.ui.handler.ILoadingStatus;
import com.ixvira.fftm.ui.listener.BaseVollyListener;
import com.ixvira.fftm.utils.JSONUtils;
import com.ixvira.fftm.utils.LogUtils;
import com.ixvira.fftm.utils.NumberUtils;
import com.ixvira.fftm.utils.PhoneUtils;
import com.ixvira.fftm.utils.TaeUtils;
import com.ixvira.fftm.utils.ToastUtils;
import com.ixvira.fftm.wechat.WechatPayUtil;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class MallOrderConfirmActivity extends Activity implements ILoadingStatus {

    @ViewInject(R.id.rl_mall_order_adress)
    private View adressView;

    @ViewInject(R.id.rl_mall_order_adress_add)
    private View addAdressView;

    @ViewInject(R.id.tv_order_concat_user)
    private TextView userText;

    @ViewInject(R.id.tv_order_concat_phone)
    private TextView phoneText;
    @ViewInject(R.id.tv_order_concat_adress)
    private TextView adressText;

    @ViewInject(R.id.tv_mall_buy_count)
    private TextView buyCount;
    @ViewInject(R.id.tv_mall_order_price_count)
    private TextView priceCount;

    @ViewInject(R.id.tv_price_num_count)
    private TextView priceNumCount;

    @ViewInject(R.id.tv_order_con_shop_name)
    private TextView shopTextView;

    @ViewInject(R.id.tv_mall_order_storge)
    private TextView storageTxt;

    @ViewInject(R.id.et_mall_order_remark)
    private EditText remark;

    @ViewInject(R.id.cb_wechat_pay)
    private CheckBox checkWechat;

    @ViewInject(R.id.cb_ali_pay)
    private CheckBox checkAli;

    @ViewInject(R.id.scrollview)
    private ScrollView scrollView;


    private AddressService addressService;

    private FFMallOrderService orderService;

    /**
     * Application context; it supplies userId and sid for every service call and the device info
     * for the order.
     */
    private FFApplication mContext;

    /**
     * 当前选中的是那一个
     */
    @ViewInject(R.id.cb_ali_pay)
    private CheckBox currentPay;

    public static final String MALL_ORDER_GOODS_INFO = "order_goods_info";
    public static final String MALL_ORDER_GOODS_PIC = "order_goods_pic";
    public static final String MALL_ORDER_GOODS_STOR = "order_goods_storage";
    /**
     * Result codes set by goOrderActivity: 101 after a payment attempt, 100 when leaving by back
     * press.
     */
    public static final int RES_CODE_ORDER_CANCLE = 100;

    public static final int RES_CODE_ORDER_SUCC = 101;
    /**
     * 请求添加地址
     */
    private static final int ACT_REQ_ADDRESS = 0x10001;

    /**
     * Goods entry passed in by the caller; its goodsNumber is changed in place by the quantity
     * buttons and sent with the order.
     */
    private OrderGoodsModel orderGoods;
    /**
     * 订单数据
     */
    private OrderModel order;

    /**
     * 库存
     */
    private long storage;

    /**
     * 当前订单金额
     */
    private String totalPrice;

    /**
     * 单个产品的价格
     */
    private double sellPrice;

    /**
     * 是否在去支付完成后返回
     */
    private boolean isGoingPay;

    /* 是否需要创建 */
    boolean isNew = false;

    private PreloadDialog progress;

    private static String pageName = "mall_order_confirm";
    private static String pageType = "activity";

    /**
     * Only written through setLoading from the ILoadingStatus interface; while true, the back key
     * is ignored.
     */
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ViewUtils.inject below, and injection must run before
        // init, which writes to the injected views.
        setContentView(R.layout.activity_mall_order_confirm);
        mContext = (FFApplication) getApplicationContext();
        // 获取数据
        Intent intent = getIntent();
        orderGoods = (OrderGoodsModel) intent.getSerializableExtra(MALL_ORDER_GOODS_INFO);
        // Stock defaults to 0 when the extra is absent, which blocks both the + button and order
        // creation.
        storage = intent.getLongExtra(MALL_ORDER_GOODS_STOR, 0);
        // 注入
        ViewUtils.inject(this);
        init();

        // The adapter is given this activity and the goods, and init is called on it once the page
        // fields are ready.
        MallOrderGoodsAdapter adapter = new MallOrderGoodsAdapter(this, orderGoods);
        adapter.init();


        LogUtils.writePvLog(pageName, pageType);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the WeChat path sets isGoingPay. Any return to this page after that closes it with
        // RES_CODE_ORDER_SUCC, whatever the payment outcome.
        if (isGoingPay) {
            goOrderActivity(true);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onBackPressed() {
        if (!loading) {
            // Finishing with RES_CODE_ORDER_CANCLE before the default back handling tells the
            // caller that no payment was made.
            goOrderActivity(false);
            super.onBackPressed();
        }
    }

    private void init() {
        // Unit price parsed once here; resetPriceCount and the order amount both multiply it by
        // goodsNumber.
        sellPrice = NumberUtils.toDouble(orderGoods.goodsPrice);
        storageTxt.setText(String.valueOf(storage));
        progress = new PreloadDialog(this, true, "正在加载");
        // Dismissed only in the address callback below, so the dialog stays up until that request
        // answers.
        progress.show();

        resetPriceCount();
        order = new OrderModel();
        order.device = PhoneUtils.getDevice(mContext);
        order.userId = mContext.userId;
        // 创建service
        orderService = ServiceFactory.createInstance(FFMallOrderService.class);
        addressService = ServiceFactory.createInstance(AddressService.class);
        addressService.get(mContext.userId, mContext.sid, new BaseVollyListener(mContext) {

            @Override
            public void onResponse(String response) {
                // On an empty response, isNew stays false and no address is set, so the address
                // button opens the list page.
                if (TextUtils.isEmpty(response)) {
                    // 显示失败
                    ToastUtils.showShortToast(context, "获取默认地址失败");
                } else {
                    FFResponse<List<Address>> resp = AddressService.toObject(response,
                            new TypeReference<FFResponse<List<Address>>>() {
                            });
                    if (resp != null && "success".equals(resp.status)) {
                        if (resp.data != null && resp.data.size() > 0) {
                            // 判断有几个地址
                            if (resp.data.size() == 1) {
                                // With a single address, it is used whether or not it is marked
                                // default.
                                order.address = resp.data.get(0);
                            } else {
                                // 有多个 为用户选择的地址
                                for (Address add : resp.data) {
                                    // No break: if several addresses have isDefault == 1, the last
                                    // one wins. If none does, order.address stays null and
                                    // showAdressViews shows the add view.
                                    if (add.isDefault == 1) {
                                        order.address = add;
                                    }
                                }

                            }
                            // Called with order.address possibly null. In that case the add prompt
                            // is shown.
                            showAdressViews();
                        } else {
                            // 新的
                            isNew = true;
                        }
                    } else {
                        // 查找失败
                        isNew = true;
                    }
                }
                progress.dismiss();
            }
        });


    }

    private void resetPriceCount() {
        buyCount.setText(String.valueOf(orderGoods.goodsNumber));
        // Example: price 12.5 and goodsNumber 3 give 37.5, which NumberUtils.format turns into the
        // string shown after "¥".
        totalPrice = NumberUtils.format(sellPrice * orderGoods.goodsNumber);
        priceCount.setText("¥" + totalPrice);
        priceNumCount.setText(String.format("共计%d件商品，%s%s", orderGoods.goodsNumber, "¥", totalPrice));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bundle bundle = null;
        switch (requestCode) {
            case ACT_REQ_ADDRESS:
                // If isNew, the result comes from AddAdressActivity under "key_act_address".
                // Otherwise it comes from AddressListActivity: RES_CODE_NONE carries the checked
                // address, any other code carries the edited one.
                if (data != null) {

                    // A null Intent, as when the picked page is closed without setting data,
                    // leaves the current address unchanged.
                    bundle = data.getExtras();
                } else {
                    // 否定的
                    return;
                }
                if (isNew) {// 新增
                    // If AddAdressActivity returns no address, isNew stays true so the next click
                    // opens the add page again.
                    order.address = (Address) bundle.get("key_act_address");
                    if (order.address == null) {
                        return;
                    }
                    isNew = false;
                } else {
                    if (resultCode == AddressListActivity.RES_CODE_NONE) {// 列表的取消
                        // When the list page returns RES_CODE_NONE, the address checked there is
                        // read; any other result code reads the edited address.
                        order.address = (Address) bundle.get("key_act_addr_checked");
                    } else {// 编辑强制修改
                        order.address = (Address) bundle.get("key_act_address");
                    }
                }

                showAdressViews();
                break;
        }
    }

    private void showAdressViews() {
        if (order.address == null) {
            // 展示添加
            addAdressView.setVisibility(View.VISIBLE);
            adressView.setVisibility(View.GONE);
        } else {

            // The detail view is swapped in only when the add prompt is showing. Otherwise the
            // layout's current visibility is kept and only the texts are refreshed.
            if (addAdressView.getVisibility() == View.VISIBLE) {
                addAdressView.setVisibility(View.GONE);
                adressView.setVisibility(View.VISIBLE);
            }
            phoneText.setText(order.address.mobile);
            userText.setText(order.address.consignee);
            // The word for city is appended after the city name, e.g. province + city + "市" +
            // district + street line.
            adressText.setText(order.address.province + order.address.city + "市" + order.address.district + order.address.address);
        }
    }

    @OnClick({R.id.back, R.id.rl_pay_ali, R.id.rl_pay_wechat, R.id.bt_order_pay, R.id.lv_address_sel})
    public void onClick(View view) {
        switch (view.getId()) {
            // 对地址的选择
            case R.id.lv_address_sel:
                // 说明需要创建新的
                Intent intent;
                // isNew decides the target page, and onActivityResult uses the same flag to read
                // the matching result key.
                if (isNew) {
                    intent = new Intent(this, AddAdressActivity.class);
                } else {
                    intent = new Intent(this, AddressListActivity.class);
                    // 传入当前选择的地址
                    intent.putExtra("key_act_addr_checked", order.address);
                }

                startActivityForResult(intent, ACT_REQ_ADDRESS);
                break;

            // 创建订单
            case R.id.bt_order_pay:// 选择那个支付
                if (currentPay == null) {
                    ToastUtils.showShortToast(mContext, "请选择支付方式");
                    return;
                }
                // A blank orderSN means no order has been created yet. After a successful
                // creation, this branch is skipped and the same order is paid again.
                if (TextUtils.isEmpty(order.orderSN)) {// 检验地址
                    if (order.address == null || !order.address.isValid()) {
                        ToastUtils.showShortToast(mContext, "请填写收货地址");
                        scrollView.scrollTo(0, 0);
                        return;
                    }// 判断当前商品是否充足了
                    // goodsNumber is checked against stock again here, as a last check before the
                    // order is built.
                    if (orderGoods.goodsNumber > storage) {
                        ToastUtils.showShortToast(mContext, "库存不足");
                        return;
                    }
                    // 创建实体
                    order.goodsModels = new ArrayList<OrderGoodsModel>();
                    // goodsModels is rebuilt on every attempt, so repeated clicks after a failure
                    // do not add duplicate entries.
                    order.goodsModels.add(orderGoods);
                    order.remark = remark.getText().toString();
                    if (order.remark != null) {
                        // The remark is limited to 20 characters; a longer one stops the order
                        // before any request is sent.
                        if (order.remark.length() > 20) {
                            ToastUtils.showShortToast(mContext, "备注不可超过20个字符");
                            return;
                        }
                    }
                    progress.show();
                    // 订单金额以分为单位
                    order.orderAmount = (int) Math.round(sellPrice * 100 * orderGoods.goodsNumber);

                    //请求

                    orderService.conformOrder(order, mContext.sid, new BaseVollyListener(mContext, this) {

                        @Override
                        public void onResponse(String response) {
                            if (TextUtils.isEmpty(response)) {// 失败了

                                ToastUtils.showShortToast(mContext, "服务器响应出错");
                                progress.cancel();
                            } else {
                                FFResponse<String> resp = JSONUtils.toObject(response, new TypeReference<FFResponse<String>>() {
                                });
                                if (resp != null) {
                                    // On success, data holds the new order number. Storing it
                                    // makes a retry after a failed payment skip creation.
                                    if (resp.status.equals("success")) {
                                        // 将订单号载入
                                        order.orderSN = resp.data;
                                        // 去支付
                                        doPay();
                                    } else {
                                        ToastUtils.showShortToast(mContext, "订单生成出错, " + resp.error);
                                        // Each failure path cancels the progress dialog, because
                                        // it was shown before the request and nothing else would
                                        // close it.
                                        progress.cancel();
                                    }
                                } else {
                                    ToastUtils.showShortToast(mContext, "服务器响应出错");
                                    progress.cancel();
                                }
                            }

                        }
                    });
                    LogUtils.writeFFButton(pageName, pageType, "save_and_pay", "button", null);

                } else {
                    progress.show();
                    doPay();
                }
                break;
            case R.id.back:
                // Finishes without setResult, unlike the system back key, which goes through
                // goOrderActivity(false).
                finish();
                break;
            case R.id.rl_pay_ali:
                // Tapping the row toggles its checkbox; the resulting check change goes through
                // OnCheckChange, which keeps at most one method checked.
                checkAli.setChecked(!checkAli.isChecked() ? true : false);
                break;
            case R.id.rl_pay_wechat:
                checkWechat.setChecked(!checkWechat.isChecked() ? true : false);
                break;

        }
    }

    @OnCompoundButtonCheckedChange({R.id.cb_ali_pay, R.id.cb_wechat_pay})
    public void OnCheckChange(CompoundButton buttonView, boolean isChecked) {

        if (isChecked) {// 选中的
            //去掉当前选中了
            if (currentPay != null) {
                // Unchecking the old box fires this same listener with isChecked false, which may
                // set currentPay to null. The next line then sets it to the new box, so the order
                // of these two steps matters.
                currentPay.setChecked(false);
            }
            currentPay = (CheckBox) buttonView;
        } else {
            // 去除选中状态
            if (currentPay.getId() == buttonView.getId()) {
                currentPay = null;
            }
        }
    }


    /**
     * 去支付了
     */
    protected void doPay() {
        progress.setMessage("正在支付");
        // Requires currentPay to be non-null; onClick checks that before calling here.
        switch (currentPay.getId()) {
            case R.id.cb_ali_pay:
                TaeUtils.pay(order, new PayCallBack(this) {
                    private static final long serialVersionUID = 1584931683441738890L;

                    @Override
                    public void onPaySuccess() {
                        // Both the success and the cancel callback report RES_CODE_ORDER_SUCC to
                        // the caller.
                        goOrderActivity(true);
                    }

                    @Override
                    public void onPayCancle() {
                        goOrderActivity(true);
                    }

                });
                break;
            case R.id.cb_wechat_pay:
                isGoingPay = true;
                // Control comes back through onResume, which sees isGoingPay and closes the page.
                WechatPayUtil.doPay(order, progress, this);
                break;

        }

    }

    /**
     * 跳转到订单界面
     *
     * @param isSucc
     */
    private void goOrderActivity(boolean isSucc) {
        setResult(isSucc ? RES_CODE_ORDER_SUCC : RES_CODE_ORDER_CANCLE);
        // Cancels the progress dialog, which is still open on the payment paths, before the page
        // closes.
        progress.cancel();
        finish();
    }

    @OnClick({R.id.tv_mall_buy_count_mina, R.id.tv_mall_buy_count_add})
    public void onCountClick(View view) {
        int id = view.getId();
        // The current count is read back from the displayed text, which resetPriceCount keeps in
        // step with goodsNumber.
        int currentBuyCount = Integer.parseInt(buyCount.getText().toString());
        switch (id) {
            case R.id.tv_mall_buy_count_mina:
                // 减法
                if (currentBuyCount == 1) {
                    break;
                }
                orderGoods.goodsNumber = currentBuyCount - 1;

                // 计算总价

                resetPriceCount();
                break;
            case R.id.tv_mall_buy_count_add:
                // 加法
                if (currentBuyCount >= storage) {
                    ToastUtils.showShortToast(mContext, "已到最大库存");
                    break;
                }
                orderGoods.goodsNumber = currentBuyCount + 1;

                resetPriceCount();
                break;

        }
    }

    @Override
    public void setLoading(boolean isLoading) {
        this.loading = isLoading;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }


}
