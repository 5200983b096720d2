// Stand-in for the Taobao TAE SDK: a signed-in Taobao session.
package com.taobao.tae.sdk.model;

public class Session {
	private final String userId;
	private final User user = new User();

	public Session(String userId, String nick) {
		this.userId = userId;
		user.nick = nick;
	}

	public String getUserId() {
		return userId;
	}

	public User getUser() {
		return user;
	}
}
