/*
 * Static helpers for item rows and screens. They format prices, discounts and sales counts, pick
 * store logos, build carousel indicator dots, size grids and restyle buttons on enable or disable.
 * They also load HTML into web views and build intents for the web view, category and food
 * screens. The dot helpers pair with PointPageChangeListener, which expects dot 0 enabled first,
 * and createShareMenu pairs a one-item swipe menu with MyShareMenuItemClickListener. All fields
 * are constants, so no state is kept between calls.
 */
package com.ixvira.fftm.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.ixvira.fftm.R;
import com.ixvira.fftm.model.Commodity;
import com.ixvira.fftm.model.enums.Category;
import com.ixvira.fftm.ui.activity.CommonWebViewActivity;
import com.ixvira.fftm.ui.activity.FoodListActivity;
import com.ixvira.fftm.ui.activity.PygActivity;
import com.ixvira.fftm.ui.adapter.CategoryViewAdapter;
import com.ixvira.fftm.ui.dialog.PreloadDialog;
import com.ixvira.fftm.ui.fragment.BaseFragment;
import com.ixvira.fftm.ui.listener.MyShareMenuItemClickListener;

public class FFViewUtils {

	public static final String TAG_PRICE = "¥";

	/**
	 * The discount string is used as given, with a suffix appended; no number formatting happens
	 * here.
	 */
	public static void setDiscont(TextView view, String discont) {
		view.setText(discont + "折");
	}

	/**
	 * Tmall is checked first; a non-Tmall item with a positive ffMallId gets the mall logo, and
	 * everything else gets the Taobao logo.
	 */
	public static void setItemLogo(ImageView view, Commodity commodity) {
		if (commodity.isTmall()) {
			view.setImageResource(R.drawable.ic_tmall_logo);
		} else {
			// The null check comes first because ffMallId is boxed, and unboxing a null for the
			// comparison would throw.
			if(commodity.ffMallId != null && commodity.ffMallId > 0){
				view.setImageResource(R.drawable.ic_ffmall);
			}else{
				view.setImageResource(R.drawable.ic_taobao_logo);
			}
		}
	}

	/**
	 * Shows retainPrice only when isTrans holds. Example: price 29.9 with retainPrice 19.9 shows
	 * 19.9, while retainPrice 0 or 39 shows 29.9.
	 */
	public static void setPrice(TextView view, double price, double retainPrice) {
		if (isTrans(price, retainPrice)) {
			setPrice(view, retainPrice);
		} else {
			setPrice(view, price);
		}
	}

	public static boolean isTrans(double price, double retainPrice) {
		return retainPrice < price && retainPrice > 0;
	}

	public static void setPriceWithStrick(TextView view, double price) {
		setPrice(view, price);
		// ORs the strike-through flag into the view's existing paint flags, keeping the others;
		// nothing here clears it again, so a reused view keeps the strike-through until its flags
		// are reset.
		view.getPaint().setFlags(view.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	}

	public static void setPrice(TextView view, double price) {
		// Concatenating a double uses Double.toString, so 9.9 shows as ¥9.9 and 10 shows as ¥10.0.
		view.setText(TAG_PRICE + price);
	}

	public static void setVolume(TextView view, int volume) {
		String text;
		// Zero or negative volume shows the new-arrival text instead of a sold count.
		if (volume <= 0) {
			text = "新品上架";
		} else {
			text = "已售" + volume + "件";
		}
		view.setText(text);
	}

	public static void addPoint(LinearLayout pointGroup, Context context,
			boolean currentPoint) {

		ImageView point = new ImageView(context);
		point.setImageResource(R.drawable.point_bg);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The margin is in raw pixels, not dp.
		params.leftMargin = 15;
		point.setLayoutParams(params);

		pointGroup.addView(point);

		// The enabled flag marks the current dot; PointPageChangeListener toggles it later by
		// child index.
		point.setEnabled(currentPoint);
	}

	/**
	 * Dots are appended after any existing children without clearing them first, while
	 * PointPageChangeListener looks dots up by child index starting at 0.
	 */
	public static void fillPointGroup(LinearLayout pointGroup,
			Context context, int pointCount) {
		// pointCount is the number of dots to add; only dot 0 starts enabled.
		for (int i = 0; i < pointCount; i++) {
			addPoint(pointGroup, context, i == 0);
		}
	}

	/**
	 * Builds a fresh view for every adapter item and measures it unconstrained, so the cost grows
	 * with item count; returns 0 for a null or empty adapter.
	 */
	public static int getMaxWidth(GridView gridView) {

		int maxWidth = 0;
		ListAdapter listAdapter = gridView.getAdapter();
		if (listAdapter != null) {
			for (int i = 0; i < listAdapter.getCount(); i++) {
				View listItem = listAdapter.getView(i, null, gridView);
				listItem.measure(0, 0);
				int listWidth = listItem.getMeasuredWidth();
				if (listWidth > maxWidth) {
					maxWidth = listWidth;
				}
			}
		}
		return maxWidth;
	}

	public static void setGridViewHeightBasedOnChildren(GridView gridView) {

		ListAdapter listAdapter = gridView.getAdapter();
		if (listAdapter != null) {

			int totalHeight = 0;

			// Every item's height is summed as if in a single column. Example: six items of 100 px
			// give 600 px whatever the column count.
			for (int i = 0; i < listAdapter.getCount(); i++) {
				View listItem = listAdapter.getView(i, null, gridView);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = gridView.getLayoutParams();
			params.height = totalHeight;
			((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
			gridView.setLayoutParams(params);
		}
	}

	/**
	 * Example: 120 dp at density 2.0 gives 240 px, and the cast drops any fraction.
	 */
	public static int dp2px(Resources res, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				res.getDisplayMetrics());
	}
	
	/**
	 * Needs the fragment attached, so that getActivity() returns an activity to build the intent
	 * from.
	 */
	public static void startCommonWebView(String name,String url,Fragment fragment){
		fragment.startActivity(getCommonWebViewIntent(name , url , fragment.getActivity()));
	}
	
	public static Intent getCommonWebViewIntent(String name,String url , Activity activity){
		Intent intent = new Intent(activity,
				CommonWebViewActivity.class);
		intent.putExtra("key_activity_title", name);
		intent.putExtra("key_activity_url", url);
		return intent;
	}
	
	public static void startCommonWebView(String name,String url,Activity activity){
		activity.startActivity(getCommonWebViewIntent(name , url , activity));
	}
	
	/**
	 * Both helpers act only on a state change, so repeated calls leave the background and enabled
	 * state alone.
	 */
	public static void enableButton(Button button){
		if(!button.isEnabled()){
			button.setBackgroundResource(R.drawable.bg_btn_pink);
			button.setEnabled(true);
		}
	}
	
	public static void disableButton(Button button){
		if(button.isEnabled()){
			button.setBackgroundResource(R.drawable.bg_btn_gray);
			button.setEnabled(false);
		}
	}
	
	public static void goPygOrFoodList(Category cat , Activity activity){
		Intent intent = getPygOrFoodListIntent(activity, cat);
		if(intent != null){
			// Request code 1 is used for both overloads; the fragment overload starts the activity
			// from the fragment, so the result returns to the fragment.
			activity.startActivityForResult(intent , 1);
		}
	}
	
	public static void goPygOrFoodList(Category cat , BaseFragment frag){
		Intent intent = getPygOrFoodListIntent(frag.getActivity(), cat);
		if(intent != null){
			frag.startActivityForResult(intent , 1);
		}
	}
	
	// returns null for NONE
	public static Intent getPygOrFoodListIntent(Activity act , Category cat){
		Intent intent = null;
		// Switching on a null category throws NullPointerException. FOOD opens the food list with
		// no extras, NONE leaves the intent null, and every other category opens PygActivity with
		// the category as an extra.
		switch (cat) {
		case FOOD:
			intent = new Intent(act , FoodListActivity.class);
			break;
		case NONE:
			
			break;
		default:
			intent = new Intent(act , PygActivity.class);
			intent.putExtra("key_pyg_cat", cat);
			break;
		}
		
		return intent;
	}
	
	/**
	 * loadHtmlData wraps any fragment not starting with <html> in these, declaring UTF-8.
	 */
	private static final String HTML_HEAD = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" /> </head><body>";
	private static final String HTML_END = "</body></html>";
	
	/**
	 * Call this before loadHtmlData so that the client is in place to dismiss the preload dialog
	 * when the loaded page finishes; the dialog may be null.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public static void initHtmlDataWebView(WebView webView , final PreloadDialog dialog){
		
		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
			}
		});
		
		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setDefaultTextEncodingName("UTF-8");
	}
	
	public static void loadHtmlData(WebView webView , String data){
		StringBuilder html = new StringBuilder();
		// Null or empty data loads a placeholder paragraph instead.
		if (TextUtils.isEmpty(data)) {
			html.append(HTML_HEAD).append("<p>暂无</p>")
					.append(HTML_END);
		} else {
			// Removes every CR LF pair (a lone LF stays) and turns backslash-quote into a plain
			// quote. Example: <a href=\"x\"> becomes <a href="x">.
			String htmlData = data.replaceAll("\\r\\n", "").replaceAll("\\\\\"","\"");
			// The check is exact and case-sensitive, so leading whitespace or <HTML> leads to a
			// second wrapping.
			if (htmlData.startsWith("<html>")) {
				html.append(htmlData);
			} else {
				html.append(HTML_HEAD).append(htmlData)
						.append(HTML_END);
			}
		}
		webView.loadData(html.toString(), "text/html;charset=UTF-8",
				"UTF-8");
		html.setLength(0);
	}
	
	public static final String SHARE_TITLE = "纷纷特卖";
	public static final String SHARE_DESC = "推荐一个超赞的应用~每天大波9.9元包邮，给我省了好多钱";
	public static final String SHARE_URL = "http://flash.example/ice/r/v_download?source=share";
	
	public static void createShareMenu(SwipeMenuListView listView ,
			final CategoryViewAdapter adapter,final Activity act){
		
		// The creator adds a single share item, 120 dp wide, so its index is 0, the one case
		// MyShareMenuItemClickListener handles.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				Resources res = act.getResources();

				// create "share" item
				SwipeMenuItem shareItem = new SwipeMenuItem(act);
				// set item background
				shareItem.setBackground(R.color.title_bg_color);
				// set item width
				shareItem.setWidth(dp2px(res,120));
				// set a icon
				shareItem.setIcon(R.drawable.ic_home_share);
				// set item title
				shareItem.setTitle("分享");
				// set item title font color
				shareItem.setTitleColor(res.getColor(R.color.white));
				// set item title fontsize
				shareItem.setTitleSize(14);
				// add to menu
				menu.addMenuItem(shareItem);
			}

		};

		listView.setMenuCreator(creator);
		listView.setOnMenuItemClickListener(new MyShareMenuItemClickListener(adapter,act));
	}
}
