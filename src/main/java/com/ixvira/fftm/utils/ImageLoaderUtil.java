/*
 * Wraps the Universal Image Loader singleton so a caller can load a picture into an ImageView with
 * one call, using cached DisplayImageOptions keyed by placeholder resource. Every displayImage
 * overload ends in the four-argument form. That form gets the loader from getInstance and the
 * options from getOption. getInstance configures and initializes the loader on first use from the
 * Context stored by initImageLoader, so initImageLoader must run before the first display,
 * disk-cache or lookup call. The shared fade-in listener is created during that same first
 * getInstance call.
 */
package com.ixvira.fftm.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.ixvira.fftm.model.enums.PictureEnum;

import java.io.File;
import java.util.HashMap;

public class ImageLoaderUtil {
	/**
	 * Default listener for the overloads that take none. It is assigned only inside getInstance,
	 * and those overloads read it before getInstance runs, so they pass null until the loader has
	 * been initialized once.
	 */
	private static ImageLoadingListener listener;

	public static void displayImage(String template, ImageView imgView, PictureEnum size) {
		// The enum's getLocalPre value becomes the placeholder resource that getOption uses for
		// loading, empty-URI and failure states.
		displayImage(template, imgView, size.getLocalPre(), listener);
	}

	public static void displayImage(String template, ImageView imgView, PictureEnum size,
	        ImageLoadingListener listener) {
		displayImage(template, imgView, size.getLocalPre(), listener);
	}

	public static void displayImage(String template, ImageView imgView, int pre) {
		displayImage(template, imgView, pre, listener);
	}

	public static void displayImage(String template, ImageView imgView, int pre, ImageLoadingListener listener) {
		getInstance().displayImage(template, imgView, getOption(pre), listener);
	}

	/**
	 * One options object is built per placeholder id and then reused on every later call with the
	 * same id.
	 */
	@SuppressLint("UseSparseArrays")
	private static HashMap<Integer, DisplayImageOptions> optionsMap = new HashMap<Integer, DisplayImageOptions>();

	public static DisplayImageOptions getOption(int pre) {
		DisplayImageOptions opt = optionsMap.get(pre);
		if (opt == null) {
			// The same resource shows while loading, when the URI is empty and when loading fails.
			// Images are cached on disk only, not in memory, and EXIF orientation is applied.
			opt = new DisplayImageOptions.Builder().showImageOnLoading(pre).showImageForEmptyUri(pre)
			        .showImageOnFail(pre).cacheInMemory(false).cacheOnDisk(true).considerExifParams(true).build();
			optionsMap.put(pre, opt);
		}
		return opt;
	}

	public static Context mContext;

	/**
	 * Stores the context that getInstance builds the configuration from, then forces that first
	 * initialization.
	 */
	public static void initImageLoader(Context context) {
		mContext = context;
		getInstance();
	}

	public static ImageLoader instance;

	private static ImageLoader getInstance() {
		if (instance == null) {
			instance = ImageLoader.getInstance();
			// Three worker threads at lowered priority, MD5-named files in a 50 MB disk cache, and
			// a 10 MB memory cache holding one size per image. The LIFO queue loads the most
			// recently requested images first.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
			        .threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory().threadPoolSize(3)
			        .diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(50 * 1024 * 1024)
			        // 50 Mb
			        .memoryCacheSize(10 * 1024 * 1024).tasksProcessingOrder(QueueProcessingType.LIFO)
			        .writeDebugLogs()
			        .build();
			// Initialize ImageLoader with configuration.
			instance.init(config);
			// The fade-in listener is created once, together with the loader.
			listener = new AnimateFirstDisplayListener();
		}
		return instance;
	}

	public static void clearDiskCache() {
		getInstance().clearDiskCache();
	}

	public static File getLocalImage(String url) {
		// Looks up the file the disk cache holds for this URL, as stored under its MD5 file name.
		return getInstance().getDiskCache().get(url);
	}

	/**
	 * Fades the view in over 500 ms only when a bitmap was actually delivered, so placeholders
	 * shown on failure are not animated.
	 */
	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				FadeInBitmapDisplayer.animate(view, 500);
			}
		}
	}
}
