// Stand-in for the Taobao TAE SDK: the signed-in Taobao user.
package com.taobao.tae.sdk.model;

public class User {
	public String nick;
}
