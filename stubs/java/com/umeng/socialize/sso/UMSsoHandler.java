// Stand-in for the Umeng share SDK: a platform sign-in handler (none is ever registered here).
package com.umeng.socialize.sso;

import android.content.Intent;

public class UMSsoHandler {
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {}
}
