// Stand-in for the Umeng share SDK: a shared picture; only a drawable id is kept.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	public int resId;

	public UMImage(Context context, int resId) {
		this.resId = resId;
	}

	public UMImage(Context context, String url) {}
}
