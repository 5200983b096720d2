/*
 * After an image loads and the base display listener has run, resizes the view to the full app
 * width and to a height that keeps the bitmap's aspect ratio.
 */
package com.ixvira.fftm.ui.listener;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;

import com.ixvira.fftm.FFApplication;
import com.ixvira.fftm.utils.ImageLoaderUtil;

public class WrapHeightDisplayListener extends ImageLoaderUtil.AnimateFirstDisplayListener {

	private FFApplication mContext;

	public WrapHeightDisplayListener(FFApplication mContext) {
		super();
		this.mContext = mContext;
	}

	@Override
	public void onLoadingComplete(String imageUri, View view,
			Bitmap loadedImage) {
		super.onLoadingComplete(imageUri, view, loadedImage);
		// Example: an app width of 1080 with a 540×300 bitmap gives 1080 / 540 × 300 = 600 px, and
		// the float result is truncated to an int.
		int height = (int) ((float) mContext.width / (float) loadedImage.getWidth() * loadedImage.getHeight());
		// The replacement params are LinearLayout.LayoutParams, so the view's parent must accept
		// that type.
		view.setLayoutParams(
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						height));
	}

}
