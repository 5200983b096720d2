// Stand-in for the QQ open SDK: a chat with a QQ number starts nothing; the number goes to the static list "chats".
package com.tencent.open.wpa;

import android.app.Activity;
import android.content.Context;

import com.tencent.connect.auth.QQToken;

import java.util.ArrayList;
import java.util.List;

public class WPA {
	public static final List<String> chats = new ArrayList<String>();

	public WPA(Context context, QQToken token) {}

	public int startWPAConversation(Activity activity, String uin, String sigContent) {
		chats.add(uin);
		return 0;
	}
}
