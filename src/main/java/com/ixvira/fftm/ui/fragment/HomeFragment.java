/*
 * Builds the home screen: a pull-to-refresh list and a pull-to-refresh two-column grid, which a
 * CategoryHandler switches between, plus a left side drawer of category buttons and a header of
 * topics loaded from the network. Setup is deferred: onResume calls init only while isFirstInit is
 * set, and init sets that flag back to true and shows the no-network view when the network check
 * fails, so cateHandler and the drawer listeners exist only after a successful init. The topics
 * response text is kept in topicStr and posted to the application's main handler with this
 * fragment as obj; refresh, the HandlerCallback method, parses topicStr into the two header
 * adapters. A static ViewPagerHandler receives delayed messages that carry this fragment, and it
 * is paused whenever the fragment is hidden.
 */
package com.ixvira.fftm.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.android.volley.VolleyError;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshGridViewWithHeaderFooter;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.navdrawer.SimpleSideDrawer;
import com.ixvira.fftm.FFApplication;
import com.ixvira.fftm.R;
import com.ixvira.fftm.model.FFResponse;
import com.ixvira.fftm.model.TopicModel;
import com.ixvira.fftm.model.enums.Category;
import com.ixvira.fftm.service.ServiceFactory;
import com.ixvira.fftm.service.SpeSubService;
import com.ixvira.fftm.ui.activity.CheckActivity;
import com.ixvira.fftm.ui.activity.MyCollectionActivity;
import com.ixvira.fftm.ui.activity.PygMoreSortActivity;
import com.ixvira.fftm.ui.activity.SearchActivity;
import com.ixvira.fftm.ui.adapter.HomeHeaderAdapter;
import com.ixvira.fftm.ui.handler.CategoryHandler;
import com.ixvira.fftm.ui.handler.HandlerCallback;
import com.ixvira.fftm.ui.handler.MainHandler;
import com.ixvira.fftm.ui.handler.ViewPagerHandler;
import com.ixvira.fftm.ui.listener.BaseVollyListener;
import com.ixvira.fftm.utils.FFViewUtils;
import com.ixvira.fftm.utils.LogUtils;
import com.ixvira.fftm.utils.UmengUtils;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * 首页Fragment<br>
 * 页面分为：主题图片导航,首页头列表，其他列表。其中其他列表为两列或单列
 */
public class HomeFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener,View.OnClickListener,HandlerCallback{
	
	/**
	 * Passed to cateHandler and to every button log written by this fragment.
	 */
	public final static String pageName = "home";
	
	/**
	 * The two pull-to-refresh containers; onCreateView takes their inner grid and list views once
	 * injection has filled these fields.
	 */
	@ViewInject(R.id.two_line_view)
	private PullToRefreshGridViewWithHeaderFooter refGridView;
	@ViewInject(R.id.one_line_view)
	private PullToRefreshSwipeListView refListView;
	@ViewInject(R.id.home_list_btn)
	private ImageView listImage;
	@ViewInject(R.id.home_go_top_btn)
	private View goTop;
	@ViewInject(R.id.view_no_network)
	private View noNetView;
	
	private View goSearch;
	private GridViewWithHeaderAndFooter twoLineView;//两列视图
	private SwipeMenuListView oneLineView;//单列视图
	public HomeHeaderAdapter oneLineAdapter;
	public HomeHeaderAdapter twoLineAdapter;
	
	/**
	 * Created only in init after a successful network check; onHiddenChanged, resetVisibility and
	 * the click handlers use it.
	 */
	CategoryHandler cateHandler;
	private SpeSubService topicService;
	private String topicStr;
	
	
	private Button goColl; //左导航栏--[收藏]
	private RadioGroup  leftNav;//左导航栏
	public SimpleSideDrawer navLayoutSlide;//导航栏抽屉类
	
	
	/**
	 * Static, so every instance of this fragment shares it; its 4000 ms interval matches the delay
	 * used in autoChangeView.
	 */
	public static ViewPagerHandler handler = new ViewPagerHandler(4000);
	
	//=================================================
	//初始事件
	//=================================================
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view =	inflater.inflate(R.layout.view_home, container, false);
		// Must come before getRefreshableView below, since refListView and refGridView stay null
		// until injection fills them.
		ViewUtils.inject(this,view);//必须设置才能使用注解
		
		oneLineView = refListView.getRefreshableView();
		twoLineView = refGridView.getRefreshableView();
		
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//设置抽屉类方向
		navLayoutSlide = new SimpleSideDrawer(activity,R.id.ly_nav_shadle);
		navLayoutSlide.setLeftBehindContentView(R.layout.activity_home_nav_left);
		//左导航栏“收藏”按钮实例化
		goColl = (Button) navLayoutSlide.findViewById(R.id.bt_left_collect);
		leftNav = (RadioGroup) navLayoutSlide.findViewById(R.id.cat_nav_radio_left);
		goSearch = navLayoutSlide.findViewById(R.id.go_search_page);
		//初始化【分享】视图控制器
		UmengUtils.initShareController(activity);
	}
	@Override
	public void onResume() {
		super.onResume();
		// When init's network check fails it sets isFirstInit back to true, so the next resume
		// tries again.
		if(isFirstInit){
			isFirstInit = false;
			init();
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Before the first successful init, cateHandler is still null, so hide and show events are
		// ignored.
		if(!isFirstInit)
			if(hidden){
				handler.pause();
				if(!navLayoutSlide.isClosed())
					navLayoutSlide.closeLeftSide();
			}else{
				// On becoming visible again, reload category data if the last load failed, then
				// redraw both views and queue a new delayed message.
				if(!cateHandler.loadSuccess())//没有加载成功时重新加载
					cateHandler.doHandler(true);
				oneLineView.invalidateViews();
				twoLineView.invalidateViews();
				autoChangeView();
			}
	}
	
	/**重置切换视图显示状态*/
	private void resetVisibility(){
		cateHandler.resetVisibility();
		// Single-column mode shows the top_twoline icon; two-column mode shows top_list_leftimg.
		if(cateHandler.isOne())
			listImage.setImageDrawable(getResources().getDrawable(R.drawable.top_twoline));
		else
			listImage.setImageDrawable(getResources().getDrawable(R.drawable.top_list_leftimg));
	}
	
	/**
	 * 自动设置延时
	 */
	private void autoChangeView(){
		// MSG_WHAT_HOME with obj=this, delayed 4000 ms, the same interval the handler was built with.
		Message currMsg = new Message();
		currMsg.obj = this;
		currMsg.what = ViewPagerHandler.MSG_WHAT_HOME;
		handler.sendMessageDelayed(currMsg, 4000);
		// Also records the pending message on the shared handler.
		handler.currMsg = currMsg; 
	}
	/**
	 * 初始化页面
	 */
	@Override
	public void init() {
		//检测网络
		if(!FFApplication.instance.buildNetWorkInfo()){
			// Reset so the next onResume, or the no-network refresh button, runs init again.
			isFirstInit = true;
			// The visibility check skips the view changes when the no-network view is already
			// shown.
			if(noNetView.getVisibility() != View.VISIBLE){
				noNetView.setVisibility(View.VISIBLE);
				listImage.setVisibility(View.GONE);
				goTop.setVisibility(View.GONE);
			}
			return;
		}else{
			isFirstInit = false;
			noNetView.setVisibility(View.GONE);
			listImage.setVisibility(View.VISIBLE);
			goTop.setVisibility(View.VISIBLE);
		}
		// The service and the category handler are recreated on every successful init.
		topicService = ServiceFactory.createInstance(SpeSubService.class);
		cateHandler = new CategoryHandler(this,refListView,refGridView);
		cateHandler.logCache = logCache;
		cateHandler.addHeader(R.layout.view_home_header);
		cateHandler.addFooter(R.layout.view_loading_footer);
		// The request only starts here; its callbacks run later. On error the header adapters are
		// built without topic data; a non-empty response is stored and posted to the main handler;
		// an empty response changes nothing.
		topicService.getTopics(new BaseVollyListener(activity){
			@Override
			public void onErrorResponse(VolleyError err) {
				oneLineAdapter = new HomeHeaderAdapter(cateHandler.singleColumnHeader, HomeFragment.this);
				twoLineAdapter = new HomeHeaderAdapter(cateHandler.doubleColumnHeader, HomeFragment.this);
				return;
			}
			@Override
			public void onResponse(String result) {
				if(!TextUtils.isEmpty(result)){
					topicStr = result;
					
					Message message = new Message();
					message.obj = HomeFragment.this;
					message.what = MainHandler.MSG_WHAT_HOME_HEADER;
					FFApplication.mainHandler.sendMessage(message);
					autoChangeView();
				}
			}
		});

		cateHandler.pageName = pageName;
		cateHandler.pageType = "fragment";
		cateHandler.doInit();//先初始化数据，再加载数据
		// Same load call that onHiddenChanged repeats when an earlier load did not succeed.
		cateHandler.doHandler(true);
		// Drawer listeners are attached only after a successful init, so the drawer buttons do
		// nothing before that.
		goColl.setOnClickListener(this);
		goSearch.setOnClickListener(this);
		leftNav.setOnCheckedChangeListener(this);
		resetVisibility();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 1 and 2 share the category handling below; code 2 comes from the "more" drawer
		// button, and code 3 from the collection button in onClick.
		switch (requestCode) {
		case 2://跳转到分类
		case 1:
			if(data != null){
				// The category arrives as extra key_pyg_cat and is cast to Category; when it is
				// missing, no list opens.
				Object obj = data.getExtras().get("key_pyg_cat");
				if(obj != null)
					FFViewUtils.goPygOrFoodList((Category)obj, this);
			}
			break;
		// Both codes redraw the lists. Only a return from the collection page with result
		// RES_GO_SHOPPING also toggles the drawer.
		case 3://界面从收藏夹返回
		case 4:
			oneLineView.invalidateViews();
			twoLineView.invalidateViews();
			if(requestCode == 3 && resultCode == MyCollectionActivity.RES_GO_SHOPPING){//关闭菜单
				navLayoutSlide.toggleLeftDrawer();
			}
			break;
		default:
			break;
		}
	}
	
	@OnClick({R.id.home_title_show_cat,R.id.tv_go_sign,R.id.home_go_top_btn,R.id.home_list_btn,R.id.tv_no_net_ref})
	public void onHomeBtnClick(View v){
		// button stays null for the sign and no-network cases, so those two clicks are not logged.
		String button = null;
		String type = null;
		switch (v.getId()) {
		case R.id.home_title_show_cat:
			button = "left_nav";
			type = "button";
			navLayoutSlide.toggleLeftDrawer();
			break;
		case R.id.tv_go_sign:
			startActivity(new Intent(activity,CheckActivity.class));
			break;
		case R.id.home_go_top_btn:
			if(cateHandler.isOne())
				refListView.getRefreshableView().smoothScrollToPosition(0);
			else
				refGridView.getRefreshableView().smoothScrollToPosition(0);
			button = "go_top";
			type = "button";
			break;
		case R.id.home_list_btn:
			// The mode is flipped first, so the logged name and the icon both describe the new
			// mode.
			cateHandler.changeShow();
			if(cateHandler.isOne())
				button = "show_single_col";
			else
				button = "show_double_col";
			type = "button";
			resetVisibility();
			break;
		case R.id.tv_no_net_ref:
			// The no-network retry button reruns init, which checks the network again.
			init();
			break;
		default:
			break;
		}
		if(button != null)
			LogUtils.writeButtonLog(pageName, "fragment", button, type, null);
	}
	
	/**
	 *  方法onClick——左导航栏中的两个按钮响应事件
	 */
	@Override
	public void onClick(View v) {
		String btnName;
		// goColl and goSearch come from the drawer layout; any other view returns without logging.
		if (v.equals(goColl)) {//收藏
			btnName = "go_collection_page";
			startActivityForResult(new Intent(activity,MyCollectionActivity.class),3);
			
		} else if(v.equals(goSearch)){
			startActivity(new Intent(activity,SearchActivity.class));
			btnName = "go_search_page";
		}else{
			return;
		}
		LogUtils.writeButtonLog(pageName, "fragment", btnName, "button", null);
	}
	
	/**
	 * 开关抽屉
	 */
	public void toggleSlid(){
		navLayoutSlide.toggleLeftDrawer();
	}
	
	/**
	 * 方法onCheckedChanged——左边导航栏的所有分类按钮被选中时的响应事件 */
	@Override
	public void onCheckedChanged(RadioGroup group,int checkedId) {
		// Every branch except rb_lf_clear ends by checking rb_lf_clear, which calls this listener
		// again and returns at once, so each category button acts as a one-time tap rather than a
		// lasting selection.
		switch (checkedId) {
		case R.id.rb_lf_clear://清除按钮在初始化时为自动选中，在点击之后再清除掉当前选中项，作用相当于不选中
			return;
		case R.id.rb_lf_more:
			startActivityForResult(new Intent(activity,PygMoreSortActivity.class),2);
			break;
		case R.id.rb_lf_home_page:
			navLayoutSlide.toggleLeftDrawer();
			break;
		default:
			// Any other id is turned into a Category by getCategory and opens that list.
			FFViewUtils.goPygOrFoodList(getCategory(checkedId), this);
		}
		//return to reset,after click a category.
		leftNav.check(R.id.rb_lf_clear);
	}
	
	/**
	 * Ids not listed here, including unexpected ones, map to Category.ALL.
	 */
	private Category getCategory(int checkedId){
		Category category;
		switch (checkedId) {
		case R.id.rb_lf_baby:
			category = Category.MATERNAL_CHILD;
			break;
		case R.id.rb_lf_food:
			category = Category.FOOD;
			break;
		case R.id.rb_lf_home:
			category = Category.HOME;
			break;
		case R.id.rb_lf_suit:
			category = Category.SUIT;
			break;
		case R.id.rb_lf_acc:
			category = Category.ACC;
			break;
		default:
			category = Category.ALL;
			break;
		}
		return category;
	}
	
	@Override
	public void refresh(Message msg) {
		// Parses topicStr from the latest non-empty topics response; both header adapters get the
		// same parsed data list.
		FFResponse<List<TopicModel>> topicRes = SpeSubService.toObject(topicStr, new TypeReference<FFResponse<List<TopicModel>>>(){});
		oneLineAdapter = new HomeHeaderAdapter(cateHandler.singleColumnHeader, HomeFragment.this, topicRes.data);
		twoLineAdapter = new HomeHeaderAdapter(cateHandler.doubleColumnHeader, HomeFragment.this, topicRes.data);
	}
}
