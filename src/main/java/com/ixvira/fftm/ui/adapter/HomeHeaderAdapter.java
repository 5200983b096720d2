/*
 * Builds the home screen header from an already inflated view. Every button in the main navigation
 * opens a category list or the sort screen, and when topics are given, a looping picture carousel
 * with page dots is filled. The constructor injects the annotated views first and then runs init,
 * which needs them. The carousel is padded with copies of edge topics and starts on its second
 * page. Dragging it pauses the shared auto-scroll handler in HomeFragment, and letting go restarts
 * it.
 */
package com.ixvira.fftm.ui.adapter;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvira.fftm.FFApplication;
import com.ixvira.fftm.R;
import com.ixvira.fftm.model.TopicModel;
import com.ixvira.fftm.model.enums.Category;
import com.ixvira.fftm.ui.activity.PygMoreSortActivity;
import com.ixvira.fftm.ui.activity.SpecialSubjectActivity;
import com.ixvira.fftm.ui.fragment.BaseFragment;
import com.ixvira.fftm.ui.fragment.HomeFragment;
import com.ixvira.fftm.ui.listener.PointPageChangeListener;
import com.ixvira.fftm.utils.FFViewUtils;
import com.ixvira.fftm.utils.ImageLoaderUtil;
import com.ixvira.fftm.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeHeaderAdapter implements View.OnClickListener {

	private View view;
	private BaseFragment fragment;
	private FFApplication mContext;
	LayoutInflater inflater;
	@ViewInject(R.id.home_spe_view_pager)
	public ViewPager viewPager;
	@ViewInject(R.id.ll_point_group)
	private LinearLayout llPointGroup;
	private List<TopicModel> topics;
	/**
	 * 主导航栏
	 */
	@ViewInject(R.id.home_main_nav)
	private LinearLayout mainNav;
	private ArrayList<ImageView> imageList;

	public HomeHeaderAdapter(View view, BaseFragment fragment) {
		this(view, fragment, null);
	}

	public HomeHeaderAdapter(View view, BaseFragment fragment, List<TopicModel> data) {
		this.view = view;
		this.fragment = fragment;
		// The application context is used to inflate carousel pages and to build intents.
		mContext = (FFApplication) this.fragment.getActivity().getApplicationContext();
		topics = data;
		// 注入
		ViewUtils.inject(this, this.view);
		imageList = new ArrayList<ImageView>();

		init();
	}

	/**
	 * init:初始化头部. <br/>
	 */
	public void init() {
		// Each direct child of mainNav is cast to LinearLayout, and each of its children gets this
		// adapter as click listener, handled by onClick.
		int count = mainNav.getChildCount();
		for (int i = 0; i < count; i++) {
			LinearLayout child = (LinearLayout) mainNav.getChildAt(i);
			int cCount = child.getChildCount();
			for (int j = 0; j < cCount; j++) {
				child.getChildAt(j).setOnClickListener(this);
			}
		}
		// viewPager轮播
		if (topics != null) {
			fillFromServer();
			ImageViewPagerAdapter adapter = new ImageViewPagerAdapter(imageList);
			viewPager.setAdapter(adapter);
			viewPager.setOnPageChangeListener(new PointPageChangeListener(llPointGroup, viewPager, imageList.size(),
					topics.size()) {
				// The starting value is neither dragging nor settling, so the first settle is never
				// taken as the end of a drag.
				int lastState = -10;

				@Override
				public void onPageScrollStateChanged(int state) {
					// 用于手动滑动轮播图时停止轮播
					if (state == ViewPager.SCROLL_STATE_DRAGGING) {
						HomeFragment.handler.pause();
					} else if (state == ViewPager.SCROLL_STATE_SETTLING && lastState == ViewPager.SCROLL_STATE_DRAGGING) {
						HomeFragment.handler.restart();
					}
					// The super call keeps the dot-tracking behaviour of PointPageChangeListener.
					super.onPageScrollStateChanged(state);
					lastState = state;
				}
			});
			// Position 1 holds the first real topic, since position 0 is a copy of the last one.
			viewPager.setCurrentItem(1, false);
		}
	}

	/**
	 * 跳转subject
	 * 
	 * @param intent
	 */
	private void startActivity(Intent intent) {
		fragment.startActivity(intent);
	}

	private void startActivityForResult(Intent intent, int requestCode) {
		fragment.startActivityForResult(intent, requestCode);
	}

	/**
	 * fillFromServer:填充图片与圆点. <br/>
	 */
	private void fillFromServer() {
		// Page order is the last topic, then every topic, then topics 0 and 1. With topics A, B, C
		// the pages are C, A, B, C, A, B: six pages against three dots, with only the first dot
		// selected. At least two topics are needed, because index 1 is read.
		addImageView(topics.size() - 1);
		for (int i = 0; i < topics.size(); i++) {
			addImageView(i);
			FFViewUtils.addPoint(llPointGroup, mContext, i == 0);
		}
		addImageView(0);
		addImageView(1);
	}

	/**
	 * addImageView:添加图片轮播. <br/>
	 * 
	 * @param index
	 */
	private void addImageView(int index) {
		// Each call makes a new page view, so a topic copied at both ends gets two separate views
		// bound to the same topic.
		final TopicModel topic = topics.get(index);
		ImageView image = (ImageView) View.inflate(mContext, R.layout.view_topic, null);
		ImageLoaderUtil.displayImage(topic.getPicUrl(), image, R.drawable.im_load_720_200);
		imageList.add(image);
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SpecialSubjectActivity.class);
				intent.putExtra("act_key_topic_path", topic.path);
				LogUtils.writeButtonLog("home", "fragment", topic.getPath(), "topic",
						null);
				startActivity(intent);
			}
			
		});
	}

	public View getHeaderView() {
		return view;
	}

	/**
	 * onClick:跳转到相关的分类界面. <br/>
	 * 
	 * @param v
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		String button;
		switch (v.getId()) {
		case R.id.btn_m_more:
			button = "go_cat_more";
			// Request code 2 comes back through the fragment's result callback.
			startActivityForResult(new Intent(mContext, PygMoreSortActivity.class), 2);
			break;
		default:
			// Any id not listed in getCategory becomes Category.ALL. For example, btn_m_home gives
			// HOME and logs "go_pyg_cat_" plus its name, while btn_m_food logs "go_food_list".
			Category cat = getCategory(v.getId());
			FFViewUtils.goPygOrFoodList(cat, fragment);
			if (cat == Category.FOOD) {
				button = "go_food_list";
			} else {
				button = "go_pyg_cat_" + cat.name;
			}
			break;
		}
		LogUtils.writeButtonLog("home", "fragment", button, "button", null);

	}

	/**
	 * getCategory:转换数据. <br/>
	 * 
	 * @param clickId
	 * @return
	 */
	private Category getCategory(int clickId) {
		Category category;
		switch (clickId) {
		case R.id.btn_m_baby:
			category = Category.MATERNAL_CHILD;
			break;
		case R.id.btn_m_home:
			category = Category.HOME;
			break;
		case R.id.btn_m_food:
			category = Category.FOOD;
			break;
		case R.id.btn_m_nine:
			category = Category.NINE;
			break;
		case R.id.btn_m_suit:
			category = Category.SUIT;
			break;
		case R.id.btn_m_acc:
			category = Category.ACC;
			break;
		case R.id.btn_m_cos:
			category = Category.MAKEUP;
			break;
		default:
			category = Category.ALL;
			break;
		}
		return category;
	}

}
