package com.ixvira.fftm.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 图片轮播Adapter
 * 
 */
public class ImageViewPagerAdapter extends PagerAdapter {

	/**
	 * Fraction of the pager width each page takes; 1.0 is a full page.
	 */
	private float mPageWidth = 1.0f;
	/**
	 * views:视图. <br/>
	 */
	private View[] imageViews;

	/**
	 * 默认构造
	 * 
	 * @param views
	 *            要做轮播的控件列表
	 */
	public ImageViewPagerAdapter(List<? extends View> views) {
		this(views, 1.0f);
	}

	/**
	 * 轮播
	 * 
	 * @param views
	 *            要做轮播的控件列表
	 * @param pageWidth
	 *            页面宽度
	 */
	public ImageViewPagerAdapter(List<? extends View> views, float pageWidth) {
		// Copies into an array. Later changes to the list are not seen, so build a new adapter
		// instead.
		this.imageViews = views.toArray(new View[] {});
		mPageWidth = pageWidth;
	}

	/**
	 * 实例化 轮播 scaleType : <br/>
	 * {@link android.widget.ImageView.ScaleType#FIT_CENTER} <br/>
	 * {@link android.widget.ImageView.ScaleType#FIT_XY} <br/>
	 * {@link android.widget.ImageView.ScaleType#FIT_END} <br/>
	 * {@link android.widget.ImageView.ScaleType#FIT_START} <br/>
	 * {@link android.widget.ImageView.ScaleType#MATRIX} <br/>
	 * {@link android.widget.ImageView.ScaleType#CENTER} <br/>
	 * {@link android.widget.ImageView.ScaleType#CENTER_CROP} <br/>
	 * {@link android.widget.ImageView.ScaleType#CENTER_INSIDE} <br/>
	 */
	public ImageViewPagerAdapter(int[] imageIds, Context context, ImageView.ScaleType scaleType) {
		// Each image fills its page.
		imageViews = new View[imageIds.length];
		for (int i = 0; i < imageIds.length; i++) {
			ImageView image = new ImageView(context);
			image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			image.setScaleType(scaleType);
			image.setImageResource(imageIds[i]);
			imageViews[i] = image;
		}
	}

	/**
	 * 轮播
	 * 
	 * @param imageIds
	 *            要做轮播的图片id
	 * @param context
	 *            控件上下文环境
	 */
	public ImageViewPagerAdapter(int[] imageIds, Context context) {
		this(imageIds, context, ImageView.ScaleType.FIT_XY);
	}

	@Override
	public int getCount() {
		return imageViews.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = imageViews[position];
		// The same prebuilt view is reused every time its position is shown. Views are never
		// recreated while the adapter lives.
		container.addView(view, 0);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key object returned by instantiateItem is the view itself.
		return (view == object);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes by position. The object argument is the same view.
		container.removeView(imageViews[position]);
	}

	@Override
	public float getPageWidth(int position) {
		return mPageWidth;
	}

}
