/*
 * Shows a paged list of food-category commodities filtered by one tag and appends the next page as
 * the user scrolls near the end. doHandler starts each request, and isLoading keeps requests from
 * overlapping. The listener parses the page, stores totalPage and the items, and posts
 * refreshCallBack through the application's shared handler. That callback feeds the adapter,
 * writes a page-view log and switches the footer. Tag buttons act as a single choice: the chosen
 * one is disabled, and choosing another restarts at page 1. Page loads, scroll stops and item
 * clicks all write logs.
 */
package com.ixvira.fftm.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.ixvira.fftm.FFApplication;
import com.ixvira.fftm.R;
import com.ixvira.fftm.model.Commodity;
import com.ixvira.fftm.model.FFResponse;
import com.ixvira.fftm.model.PageResponse;
import com.ixvira.fftm.model.enums.Category;
import com.ixvira.fftm.service.CheckService;
import com.ixvira.fftm.service.ItemService;
import com.ixvira.fftm.service.ServiceFactory;
import com.ixvira.fftm.ui.adapter.CategoryViewAdapter;
import com.ixvira.fftm.ui.dialog.PreloadDialog;
import com.ixvira.fftm.ui.handler.HandlerCallback;
import com.ixvira.fftm.ui.handler.ILoadingStatus;
import com.ixvira.fftm.ui.handler.MainHandler;
import com.ixvira.fftm.ui.listener.BaseVollyListener;
import com.ixvira.fftm.utils.LogUtils;
import com.ixvira.fftm.utils.TaeUtils;
import com.ixvira.fftm.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class FoodListActivity extends Activity implements ILoadingStatus {

    private FFApplication mContext;
    private PreloadDialog dialog;
    @ViewInject(R.id.list)
    private ListView list;

    private CategoryViewAdapter adapter;
    private View footView;

    private ItemService itemService;
    private BaseVollyListener listener;

    private boolean isLoading;
    /**
     * page counts from 1. totalPage stays 0 until the first response, and doHandler treats 0 as
     * having no limit.
     */
    private int page = 1;
    private int size = 20;
    private int totalPage = 0;
    /**
     * -1 means no tag and selects the "all" button.
     */
    private int tagId;
    private int cid = Category.FOOD.id;
    /**
     * Holds the latest page written by the listener and read by refreshCallBack. It is null when
     * the response had no data.
     */
    private List<Commodity> currInfos;

    /**
     * The currently selected tag button, which is kept disabled.
     */
    private View lastTagBtn;
    @ViewInject(R.id.tag_all)
    private View btnAll;
    @ViewInject(R.id.tag_high_tea)
    private View btnHighTea;
    @ViewInject(R.id.tag_candy)
    private View btnCandy;
    @ViewInject(R.id.tag_meat)
    private View btnMeat;
    @ViewInject(R.id.tag_nut)
    private View btnNut;
    @ViewInject(R.id.tag_cookie)
    private View btnCookie;
    @ViewInject(R.id.tag_snack)
    private View btnSnack;

    /**
     * The same set is passed to every page-view log call.
     */
    private HashSet<Object> logCache = new HashSet<Object>();

    /**
     * Intent extra holding the tag id as a string.
     */
    public static final String KEY_TAG = "key_tag_id";

    private static String pageName = "food_list";
    private static String pageType = "activity";

    private HandlerCallback refreshCallBack = new HandlerCallback() {

        @Override
        public void refresh(Message msg) {
            // 刷新ListView
            if (currInfos != null) {
                // The second argument is true only for the first page.
                adapter.addData(currInfos, page == 1);
                // len ends as the smaller of 2 and the page's item count. A page of 20 logs 2 ids,
                // one item logs 1, and an empty page logs none.
                int len = 2;
                if(currInfos.size()>len){
                    len = 2;
                }else{
                    len = currInfos.size();
                }
                List<Object> list = new ArrayList<Object>();
                for(int i=0;i<len;i++){
                    Commodity c = currInfos.get(i);
                    list.add(c.id);
                }
                LogUtils.writePvLog(pageName, pageType, page, size, "",
                        LogUtils.buildFilter(new String[] {
                                "cid", "tag_id" }, cid, tagId), null,logCache,list);
            }

            // This is where the success path clears the loading flag. The error paths clear or
            // leave it in the listener, without posting this callback.
            isLoading = false;
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            // The footer shows the end marker on the last page and the loading view otherwise.
            boolean last = page == totalPage;
            footView.findViewById(R.id.view_loading).setVisibility(last ? View.GONE : View.VISIBLE);
            footView.findViewById(R.id.view_end).setVisibility(last ? View.VISIBLE : View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_list);
        mContext = (FFApplication) getApplicationContext();

        dialog = new PreloadDialog(this,true);
        dialog.show();
        // Injection must come before initTag, which disables one of the injected buttons. Both
        // must come before doHandler, whose first request uses tagId.
        ViewUtils.inject(this);
        initTag();
        init();
        doHandler(true);
        CheckService.questPoints("VIEWCATEGORY", mContext);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initTag() {
        // A missing or empty extra becomes -1, and a non-numeric one makes parseInt throw
        // NumberFormatException. Ids 1 to 6 map to their buttons, and any other value, including
        // -1, selects "all".
        String tagIdStr = getIntent().getStringExtra(KEY_TAG);
        if(TextUtils.isEmpty(tagIdStr)){
            tagId = -1;
        }else{
            tagId = Integer.parseInt(tagIdStr);
        }
        switch (tagId) {
            case 1:
                lastTagBtn = btnCandy;
                break;
            case 2:
                lastTagBtn = btnHighTea;
                break;
            case 3:
                lastTagBtn = btnMeat;
                break;
            case 4:
                lastTagBtn = btnNut;
                break;
            case 5:
                lastTagBtn = btnCookie;
                break;
            case 6:
                lastTagBtn = btnSnack;
                break;

            default:
                lastTagBtn = btnAll;
                break;
        }
        lastTagBtn.setEnabled(false);
    }

    private void init() {
        // 设置footerView
        footView = View.inflate(mContext, R.layout.view_loading_footer, null);
        // The footer is added as not selectable, so it takes no item clicks.
        list.addFooterView(footView, null, false);
        adapter = new CategoryViewAdapter(this, R.layout.item_category_goods_one,
                true);
        adapter.pageName=pageName;
        adapter.pageType = pageType;
        adapter.isOne = true;
        list.setAdapter(adapter);
        itemService = ServiceFactory.createInstance(ItemService.class);
        listener = new BaseVollyListener(mContext,this) {
            @Override
            public void onErrorResponse(VolleyError err) {
                super.onErrorResponse(err);
                dialog.dismiss();
                // The failed page is asked for again by the next prefetch.
                if (page > 1) page--;
            }

            @Override
            public void onResponse(String result) {
                FFResponse<PageResponse<Commodity>> response = ItemService.toObject(result,
                        new TypeReference<FFResponse<PageResponse<Commodity>>>() {

                        });
                // A null or "error" response shows a toast and ends the load as a failed request
                // does. The refresh callback is not posted.
                if (response == null || "error".equals(response.status)) {
                    setLoadSuccess(false);
                    ToastUtils.showShortToast(FoodListActivity.this, "网络请求失败，请检查网络！");
                    isLoading = false;
                    dialog.dismiss();
                    if (page > 1) page--;
                } else {
                    setLoadSuccess(true);
                    PageResponse<Commodity> data = response.data;
                    // With no data, currInfos becomes null, so the callback skips the adapter and
                    // the log but still ends the load and updates the footer.
                    if (data != null) {
                        totalPage = data.getTotalPage();
                        currInfos = data.result;
                    } else {
                        currInfos = null;
                    }
                    Message msg = new Message();
                    msg.what = MainHandler.MSG_WHAT_FOOD_LIST;
                    msg.obj = refreshCallBack;
                    // The callback travels as the message object under MSG_WHAT_FOOD_LIST on the
                    // application's shared handler.
                    FFApplication.mainHandler.sendMessage(msg);
                }
            }
        };

        list.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Rows seen in the last onScroll. -1 means no scroll is waiting to be logged.
            int firstItem = -1;
            int visibleItem = -1;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops, the ids of the visible rows are logged. The loop stops at
                // the adapter's count, so the footer row is never read. For example, with first
                // 18, visible 4 and count 20, positions 18 and 19 are logged.
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && firstItem>-1){
                    List<Object> list = new ArrayList<Object>();
                    for(int i=0;i<visibleItem;i++){
                        int pos = i+firstItem;
                        if(pos == adapter.getCount()){
                            break;
                        }
                        Commodity c = adapter.getItem(pos);
                        list.add(c.id);
                    }
                    LogUtils.writePvLog(pageName, pageType, page, size, "",LogUtils.buildFilter(new String[] { "cid" },cid), null,logCache,list);
                    firstItem = -1;
                    visibleItem = -1;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // On the last page no more pages are prefetched and positions are not recorded, so
                // idle stops log nothing new.
                if (page == totalPage) {
                    return;
                }
                firstItem = firstVisibleItem;
                visibleItem = visibleItemCount;
                // A fetch is triggered when the list has more than 8 rows, is not at the top, and
                // the last visible row is within 8 of the end. totalItemCount includes the footer.
                // For example, with 21 rows and 5 visible from row 10: 10 + 5 = 15 ≥ 13, so the
                // next page is requested.
                if (totalItemCount > 0 && firstVisibleItem > 0
                        && totalItemCount > 8
                        && firstVisibleItem + visibleItemCount >= totalItemCount - 8) {
                    doHandler(false);
                }

            }

        });
    }

    @OnClick({R.id.tag_all, R.id.tag_high_tea, R.id.tag_candy, R.id.tag_meat, R.id.tag_nut, R.id.tag_cookie, R.id.tag_snack})
    public void onTagBtnClick(View v) {
        // The selected button is disabled, so this check ignores it.
        if (v.isEnabled()) {
            if(lastTagBtn!=null){
                lastTagBtn.setEnabled(true);
            }
            v.setEnabled(false);
            // The tag id is parsed from the view's tag object. The view then becomes the selected
            // button, and the list reloads from page 1.
            tagId = Integer.parseInt(v.getTag().toString());
            lastTagBtn = v;
            doHandler(true);
        }
    }

    @OnClick({R.id.btn_back, R.id.btn_go_top})
    public void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_go_top:
                list.smoothScrollToPosition(0);
                break;
        }
    }

    /**
     * A call is ignored while a load is running. A refresh resets to page 1 and scrolls to the
     * top; otherwise the page is advanced. For example, with totalPage 3 and page 3, page++ gives
     * 4 > 3, so page goes back to 3 and no request is sent.
     */
    private void doHandler(boolean isRefresh) {
        if (isLoading)
            return;
        if (isRefresh) {
            page = 1;
            list.setSelection(0);
        } else {
            page++;
        }
        // 已经是最后一页，则不再请求
        if (page > totalPage && totalPage != 0) {
            page = totalPage;
            return;
        }
        if (isRefresh) {
            dialog.show();
        }
        isLoading = true;
        // 调用接口异步获取分类商品数据
        itemService.getCategoryItemsByKeyword(page, size, cid, tagId, listener);
    }

    @OnItemClick(R.id.list)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Adding the footer wraps the adapter in a HeaderViewListAdapter. There is no header, so
        // the position maps directly to the item.
        HeaderViewListAdapter hadapter = (HeaderViewListAdapter) parent.getAdapter();
        Commodity commodity = (Commodity) hadapter.getItem(position);
        TaeUtils.showItemDetail(commodity,this);

        // The logged page is the latest loaded page, which is not necessarily the page the clicked
        // item came from.
        LogUtils.writeItemLog(pageName, pageType, page,LogUtils.buildFilter(new String[] { "tagId", "cid" }, tagId, cid), null,
                commodity.id, commodity.numId);
    }

    @Override
    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    @Override
    public boolean isLoading() {
        return this.isLoading;
    }
}
