// Stand-in for the Umeng share SDK: no sign-in handler is ever pending, since shares need no authorisation here.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
