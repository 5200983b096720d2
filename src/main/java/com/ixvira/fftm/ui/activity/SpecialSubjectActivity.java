/*
 * Shows one topic as a list of items: onCreate reads the topic path from the intent, shows a
 * loading dialog and asks the topic service for the topic's items, and volListener builds the list
 * when the reply arrives. The reply's type decides the header: type 1 gets a single full-width
 * picture scaled to the screen, and any other type gets a picture and description header plus a
 * footer. The isLoading flag is set by getTopic and cleared through setLoading from the reply
 * handler, so a second request cannot start while one is pending. Tapping a row passes the item to
 * TaeUtils.showItemDetail and writes an item log, and each scroll-state change writes a page-view
 * log of the item ids on screen.
 */
package com.ixvira.fftm.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvira.fftm.FFApplication;
import com.ixvira.fftm.R;
import com.ixvira.fftm.model.Commodity;
import com.ixvira.fftm.model.FFResponse;
import com.ixvira.fftm.model.SpeItem;
import com.ixvira.fftm.model.SpeSubModel;
import com.ixvira.fftm.service.CheckService;
import com.ixvira.fftm.service.ItemService;
import com.ixvira.fftm.service.ServiceFactory;
import com.ixvira.fftm.service.SpeSubService;
import com.ixvira.fftm.ui.adapter.SpeSubViewAdapter;
import com.ixvira.fftm.ui.dialog.PreloadDialog;
import com.ixvira.fftm.ui.handler.ILoadingStatus;
import com.ixvira.fftm.ui.listener.BaseVollyListener;
import com.ixvira.fftm.utils.ImageLoaderUtil;
import com.ixvira.fftm.utils.LogUtils;
import com.ixvira.fftm.utils.TaeUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * 专题子榄目Activity
 */
public class SpecialSubjectActivity extends Activity implements ILoadingStatus, AdapterView.OnItemClickListener {
    @ViewInject(R.id.spe_sub_list_view)
    private PullToRefreshListView refreshListView;
    @ViewInject(R.id.spe_sub_title)
    private TextView titleView;
    /**
     * The list inside the pull-to-refresh wrapper; headers, footer, adapter and both listeners are
     * set on this view, not on the wrapper.
     */
    private ListView realListView;

    /**
     * True from getTopic until setLoading(false) is called, as the reply handler does; while true,
     * getTopic returns at once.
     */
    private boolean isLoading;
    /**
     * Handed to the adapter's addData with each batch of items; getTopic sets it for every request
     * it sends.
     */
    private boolean isRefresh = true;
    /**
     * Topic path taken from the ACTIVITY_KEY_TOPIC_PATH extra, sent with the request and added to
     * the logs.
     */
    private String topic;
    private FFApplication mContext;

    private SpeSubViewAdapter listAdapter;
    private Dialog preDialog;
    private SpeSubService service;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spe_sub);
        ViewUtils.inject(this);
        mContext = (FFApplication) getApplicationContext();
        realListView = refreshListView.getRefreshableView();
        preDialog = new PreloadDialog(this);
        preDialog.show();
        service = ServiceFactory.createInstance(SpeSubService.class);
        // getExtras() is used without a null check, so the starting intent must carry
        // ACTIVITY_KEY_TOPIC_PATH.
        topic = this.getIntent().getExtras().getString(ACTIVITY_KEY_TOPIC_PATH);
        // init and getTopic both use realListView, so they run only after it is read from the
        // wrapper above.
        init();
        resetVisibility();
        getTopic(true);
        CheckService.questPoints("VIEWTOPIC", mContext);
    }

    /**
     * llHeaderView, headerDesc and footView are set only by initHeaderAndFooter, so they stay null
     * for type 1 topics.
     */
    private LinearLayout llHeaderView;
    private TextView headerDesc;
    private ImageView headerImage;
    private View footView;

    /**
     * Inflates with the list as parent but attachToRoot false, so the views get list layout params
     * without being attached. It then adds them as non-selectable header and footer rows, which
     * never reach the click listener.
     */
    private void initHeaderAndFooter() {
        LayoutInflater inflater = getLayoutInflater();
        llHeaderView = (LinearLayout) inflater.inflate(R.layout.view_topic_detail_header, realListView, false);
        realListView.addHeaderView(llHeaderView, null, false);
        headerImage = (ImageView) llHeaderView.findViewById(R.id.iv_topic_detail_head_img);
        headerDesc = (TextView) llHeaderView.findViewById(R.id.tv_topic_detail_head_desc);
        //底部图片
        footView = inflater.inflate(R.layout.view_spe_sub_footer, realListView, false);
        realListView.addFooterView(footView, null, false);
    }

    /**
     * Intent extra key under which callers pass the topic path.
     */
    public static final String ACTIVITY_KEY_TOPIC_PATH = "act_key_topic_path";
    /**
     * Page name written into the adapter and into every log this activity writes.
     */
    public static String PAGE_NAME = "topic";

    /**
     * 获取专题列表
     */
    private void getTopic(boolean isRefresh) {
        // Drops the call while a request is pending, so the reply uses the isRefresh value of the
        // call that sent it.
        if (isLoading) return;
        isLoading = true;
        this.isRefresh = isRefresh;

        service.getTopicItems(topic, volListener);
    }

    /**
     * 初始化
     */
    private void init() {
        realListView.setOnItemClickListener(this);
        realListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Kept from the last onScroll call; at -1 the loop in onScrollStateChanged runs zero
            // times, so no ids are collected before the first scroll callback.
            int firstItem = -1, visibleItem = -1;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Collects the ids of the rows on screen, header rows left out, for example first
                // 3, visible 5, one header and 6 items gives positions 2, 3, 4 and 5.
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < visibleItem; i++) {
                    int pos = i + firstItem - realListView.getHeaderViewsCount();
                    // Skips header rows and stops once the visible rows run past the adapter's
                    // last item, such as when the footer is on screen.
                    if (pos < 0) continue;
                    if (pos == listAdapter.getCount()) break;
                    list.add(listAdapter.getItem(pos).id);
                }
                LogUtils.writePvLog(PAGE_NAME, "activity", 1, 20, "", LogUtils.buildFilter(new String[]{"topic"}, topic), null, logCache, list);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                firstItem = firstVisibleItem;
                visibleItem = visibleItemCount;
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Passed to every page-view log written by the scroll listener.
     */
    private HashSet<Object> logCache = new HashSet<Object>();
    /**
     * Built with this activity as both context and loading-status holder; the error path adds only
     * the dialog dismissal to the base handling.
     */
    private BaseVollyListener volListener = new BaseVollyListener(this, this) {
        @Override
        public void onErrorResponse(VolleyError err) {
            super.onErrorResponse(err);
            preDialog.dismiss();
        }

        @Override
        public void onResponse(String result) {
            FFResponse<SpeSubModel> response = ItemService.toObject(result, new TypeReference<FFResponse<SpeSubModel>>() {
            });
            // Only a parsed reply with status "success" builds the list; a null parse or any other
            // status falls through to the failure toast and log.
            if (response != null && "success".equals(response.status)) {
                SpeSubModel data = response.data;
                if (data == null) {
                    Toast.makeText(mContext, "获取数据为空！", Toast.LENGTH_SHORT).show();
                } else {
                    titleView.setText(data.title);
                    // A new adapter is made on every successful reply and is set on the list
                    // below.
                    listAdapter = new SpeSubViewAdapter(SpecialSubjectActivity.this, R.layout.item_topic_detail);
                    listAdapter.pageName = PAGE_NAME;
                    listAdapter.pageType = "activity";
                    // 全屏专題
                    if (data.type == 1) {
                        listAdapter.isSpeSub = true;
                        // Reuses the footer layout as the header picture; it is added with no data
                        // and as non-selectable before the adapter is set.
                        headerImage = (ImageView) View.inflate(mContext, R.layout.view_spe_sub_footer, null);
                        realListView.addHeaderView(headerImage, null, false);
                        ImageLoaderUtil.displayImage(data.mainPicUrl, headerImage, R.drawable.im_load_720_200, new ImageLoaderUtil.AnimateFirstDisplayListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                //按比例显示图片
                                int bottomHeight = (int) (((float) mContext.width / (float) loadedImage.getWidth()) * loadedImage.getHeight());
                                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, bottomHeight);
                                view.setLayoutParams(params);
                            }
                        });
                    }
                    // 普通專題
                    else {
                        // Headers and footer are added before setAdapter below, the order that
                        // older Android versions require for ListView.
                        initHeaderAndFooter();
                        ImageLoaderUtil.displayImage(data.mainPicUrl, headerImage, R.drawable.im_load_720_200);
                    }
                    realListView.setAdapter(listAdapter);
                    // headerDesc is set only in initHeaderAndFooter, so the subtitle appears on
                    // ordinary topics and never on type 1 ones.
                    if (headerDesc != null && !TextUtils.isEmpty(data.subTitle)) {
                        headerDesc.setText("      " + data.subTitle);
                        headerDesc.setVisibility(View.VISIBLE);
                    }
                    List<SpeItem> infos = data.getItems();
                    notifyAdapter(infos);
                }
                // The loading dialog is dismissed here on the success path, and below on failure.
                preDialog.dismiss();
            } else {
                Toast.makeText(mContext, "网络请求失败，请检查网络", Toast.LENGTH_SHORT).show();
                LogUtils.writePvLog(PAGE_NAME, "activity", 1, 20, topic, null, null, null, null);
                preDialog.dismiss();
            }
            // Clears the busy flag on both reply branches, so a later getTopic can send again.
            setLoading(false);
        }
    };

    private void notifyAdapter(List<SpeItem> infos) {
        // A null item list leaves the adapter empty, with only its headers and footer shown.
        if (infos != null) {
            listAdapter.addData(infos, isRefresh);
        }
    }

    protected void resetVisibility() {
        // Redraws the rows the list already shows; at onCreate no adapter is set yet.
        realListView.invalidateViews();
    }

    @OnClick(R.id.spe_sub_back_btn)
    public void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.spe_sub_back_btn: {
                this.finish();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void finish() {
        // Every way out, whether the back button, the back key or a direct finish call, returns
        // RESULT_OK to the caller.
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position counts header rows, and getItemAtPosition on the parent maps it past them;
        // header and footer rows are non-selectable, so they never arrive here.
        Commodity info = (Commodity) parent.getItemAtPosition(position);
        TaeUtils.showItemDetail(info, this);
        LogUtils.writeItemLog(PAGE_NAME, "activity", -1, null, null, info.id, info.numId);
    }

    /**
     * 是否正忙
     *
     * @see com.ixvira.fftm.ui.handler.ILoadingStatus#isLoading()
     */
    @Override
    public boolean isLoading() {
        return isLoading;
    }

    @Override
    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }
}
