/*
 * The user fields returned after a third-party login: an id, nickname and avatar string.
 */
package com.ixvira.fftm.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 第三方登录返回的用户
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ThirdLoginData implements Serializable {

	public long userId;
	public String nickname;
	public String avatar;
}
