// Stand-in for the Taobao TAE SDK: login answers without a screen, so no activity result is left to route.
package com.taobao.tae.sdk.callback;

import android.content.Intent;

public class CallbackContext {
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {}
}
