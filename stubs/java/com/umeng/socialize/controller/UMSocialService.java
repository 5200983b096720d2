// Stand-in for the Umeng share SDK: a post goes to the static list "shared" and always succeeds (code 200).
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

import java.util.ArrayList;
import java.util.List;

public class UMSocialService {
	public static final List<BaseShareContent> shared = new ArrayList<BaseShareContent>();
	private final SocializeConfig config = new SocializeConfig();
	private BaseShareContent media;

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareMedia(BaseShareContent content) {
		media = content;
	}

	public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		// Unlike the real SDK, nothing reaches the platform, and onComplete runs before postShare
		// returns.
		listener.onStart();
		media.platform = platform;
		shared.add(media);
		listener.onComplete(platform, 200, new SocializeEntity());
	}
}
