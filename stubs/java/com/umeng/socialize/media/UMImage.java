// Stand-in for the Umeng share SDK: a shared picture, from a drawable id or a url.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	public int resId;
	public String url;

	public UMImage(Context context, int resId) {
		this.resId = resId;
	}

	public UMImage(Context context, String url) {
		this.url = url;
	}
}
