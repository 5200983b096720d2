/*
 * Shows the products of one category in either a single-column swipe list or a two-column grid,
 * with loading, paging and sorting handed to CategoryHandler. The starting category comes from the
 * KEY_PYG_CAT intent extra. The more-categories screen can replace it through a result for request
 * code 2, and choosing food opens FoodListActivity under request code 4. Every change of category
 * or sort follows the same steps: configure the handler, scroll to the top, open the preload
 * state, then call doHandler(true). The title button switches the layout and its icon.
 */
package com.ixvira.fftm.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshGridViewWithHeaderFooter;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;
import com.ixvira.fftm.FFApplication;
import com.ixvira.fftm.R;
import com.ixvira.fftm.constant.CommodityConstant;
import com.ixvira.fftm.model.enums.Category;
import com.ixvira.fftm.service.CheckService;
import com.ixvira.fftm.ui.handler.CategoryHandler;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.io.Serializable;

public class PygActivity extends Activity {

	private FFApplication mContext;
	protected String mPageName;
	
	@ViewInject(R.id.tv_pyg_title)
	private TextView titleTxt;
	@ViewInject(R.id.cat_order_radio)
	private RadioGroup orderGroup;
	@ViewInject(R.id.cat_order_price)
	private RadioButton priceRadio;
	private GridViewWithHeaderAndFooter gridView;
	private SwipeMenuListView listView;
	@ViewInject(R.id.one_line_view)
	private PullToRefreshSwipeListView refListView;
	@ViewInject(R.id.two_line_view)
	private PullToRefreshGridViewWithHeaderFooter refGridView;
	@ViewInject(R.id.title_list_btn)
	private ImageView listImage;
	
	/**
	 * Intent extra key carrying a Category, used both for the starting extra and for the result
	 * from PygMoreSortActivity.
	 */
	public static final String KEY_PYG_CAT = "key_pyg_cat";
	/**
	 * Price sort state: ORDER_PRICE_UNCHECKED means price sort is not active. ORDER_PRICE_CHECKED_DESC
	 * sorts by price with the flag true and shows the down icon. ORDER_PRICE_CHECKED_ASC sorts with
	 * the flag false and shows the up icon.
	 */
	private int priceChecked = CommodityConstant.ORDER_PRICE_UNCHECKED;
	/**
	 * Unselected sort icon, loaded on first need in onCheckedChanged and reused afterwards.
	 */
	private Drawable right;
	private Category cat = Category.ALL;
	/**
	 * Owns both refreshable views and runs every query; this activity only sets its filter, sort
	 * and layout.
	 */
	CategoryHandler categoryHandler;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pyg);
        
        mContext = (FFApplication) getApplicationContext();
        ViewUtils.inject(this);
        
        listView = refListView.getRefreshableView();
        gridView = refGridView.getRefreshableView();
        mPageName = getString(R.string.main_tab_pym);
        
        // pageName, pageType and the loading footer are set before doInit, so they are in place
        // when the handler initializes.
        categoryHandler = new CategoryHandler(this, refListView, refGridView);
        categoryHandler.addFooter(R.layout.view_loading_footer);
        categoryHandler.pageName = "pyg";
		categoryHandler.pageType = "activity";
        // Replaces the ALL default. doHandlerFilter reads cat.id and cat.title, so the starting
        // intent is expected to carry this extra.
        cat = (Category) getIntent().getSerializableExtra(KEY_PYG_CAT);
        categoryHandler.doInit();
        resetVisibility();
        doHandlerFilter();
        
		// Reports a category-view event to CheckService with the application context.
		CheckService.questPoints("VIEWCATEGORY", mContext);
    }
	
	private void resetVisibility() {
		categoryHandler.resetVisibility();
        
        // The icon follows the layout that isOne reports, after the handler has switched which
        // view is visible.
        if (categoryHandler.isOne()) {
        	listImage.setImageDrawable(getResources().getDrawable(R.drawable.top_twoline));//一列
        } else {
        	listImage.setImageDrawable(getResources().getDrawable(R.drawable.top_list_leftimg));//两列
        }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 2 is the more-categories screen. A NONE result, sent by its back actions, leaves
		// the current list untouched.
		if (requestCode == 2) {
			if (data != null) {
				Serializable obj = data.getSerializableExtra(KEY_PYG_CAT);
				if (obj != null) {
					cat = (Category) obj;
					
					if(cat != Category.NONE) {
						
						// Food opens its own list screen instead of being filtered here, though
						// cat is still stored as FOOD.
						if (cat == Category.FOOD) {
							startActivityForResult(new Intent(this, FoodListActivity.class), 4);
							
						} else {
							// Other categories put the handler into its preload state before
							// reloading with the new filter.
							categoryHandler.openPreloadViewStatus();
							doHandlerFilter();
						}
						
					}
					
				}
				
			}
			
		} else if (requestCode == 4) { // 从零食列表页返回
			// Returning from the food list redraws the existing rows without asking for new data.
			listView.invalidateViews();
			gridView.invalidateViews();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	private void doHandlerFilter() {
		// NINE calls filterPrice(9.9) over the ALL category id. Any other category clears the
		// price filter with null and uses its own id.
		if (cat == Category.NINE) {
			categoryHandler.filterPrice(9.9);
			categoryHandler.setCid(Category.ALL.id);
		} else {
			categoryHandler.filterPrice(null);
			categoryHandler.setCid(cat.id);
		}
		
		// Jumping to the top without animation before the reload keeps the new first page in view.
		scrollToTop(false);
		
		categoryHandler.doHandler(true);
		
	    titleTxt.setText(cat.title);
	}
	
	/**
	 * Scrolls whichever view is active as reported by isOne; the smooth form serves the go-top
	 * button.
	 */
	private void scrollToTop(boolean isSmooth) {
		if (isSmooth) {
			if (categoryHandler.isOne()) listView.smoothScrollToPosition(0);
			else gridView.smoothScrollToPosition(0);
		} else {
			if (categoryHandler.isOne()) listView.setSelection(0);
			else gridView.setSelection(0);
		}
	}
	
	@OnClick({R.id.btn_pyg_back, R.id.title_list_btn, R.id.pyg_go_top_btn, R.id.cat_order_price, R.id.btn_pyg_search_more})
	public void onClick(View v) {
		
		switch (v.getId()) {
			case R.id.btn_pyg_back: // 返回
	            finish();
	            break;
	            
			case R.id.btn_pyg_search_more:
				Intent intent = new Intent(this, PygMoreSortActivity.class);
				startActivityForResult(intent, 2);
				break;
			
			case R.id.pyg_go_top_btn: // 回到顶部
				scrollToTop(true);
				break;
				
			case R.id.title_list_btn: // 切换单列/双列
				// changeShow flips the layout, then resetVisibility swaps the shown view and the
				// button icon.
				categoryHandler.changeShow();
				resetVisibility();
				break;
				
			case R.id.cat_order_price:
				
				// Starts as the down icon, which the default case keeps.
				int drawImg = R.drawable.ic_sort_down;
				// Each tap toggles between descending and ascending. Any other state, including
				// unchecked, goes to descending.
				switch (priceChecked) {
					// From unchecked, the first tap gives DESC, order("price", true) and the down
					// icon. A second tap gives ASC, false and the up icon, and a third returns to
					// DESC.
					case CommodityConstant.ORDER_PRICE_CHECKED_DESC: {
						drawImg = R.drawable.ic_sort_up;
						priceChecked = CommodityConstant.ORDER_PRICE_CHECKED_ASC;
						categoryHandler.order("price", false);
						break;
					}
					default:
						priceChecked = CommodityConstant.ORDER_PRICE_CHECKED_DESC;
						categoryHandler.order("price", true);
						break;
				}
				Drawable right = getResources().getDrawable(drawImg);
				priceRadio.setCompoundDrawablesWithIntrinsicBounds(null, null, right, null);
				
				scrollToTop(false);
				
				// The new order takes effect through a fresh first-page load.
				categoryHandler.openPreloadViewStatus();
				categoryHandler.doHandler(true);
				break;
				
			}
		
	}
	
	@OnRadioGroupCheckedChange(R.id.cat_order_radio)
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		scrollToTop(false);
		
		// Checking the price radio only records descending here. The price query itself is issued by
		// onClick.
		if (checkedId == R.id.cat_order_price) {
			priceChecked = CommodityConstant.ORDER_PRICE_CHECKED_DESC;
		} else {
			
			// The icon is reset only when price sort had been active, so switching between the
			// other sorts leaves it alone.
			if (priceChecked != CommodityConstant.ORDER_PRICE_UNCHECKED) {
				priceChecked = CommodityConstant.ORDER_PRICE_UNCHECKED;
				if (right == null) right = getResources().getDrawable(R.drawable.ic_sort_unselected);
				priceRadio.setCompoundDrawablesWithIntrinsicBounds(null, null, right, null);
			}
			
			// Default sort passes an empty field with a null flag; time and sales sort by
			// creation_time and volume with the flag true.
			switch (checkedId) {
				case R.id.cat_order_default:
					categoryHandler.order("", null);
					break;
				case R.id.cat_order_time:
					categoryHandler.order("creation_time", true);
					break;
				case R.id.cat_order_sales:
					categoryHandler.order("volume", true);
					break;
			}
			
			categoryHandler.openPreloadViewStatus();
			categoryHandler.doHandler(true);
		}

	}
}
