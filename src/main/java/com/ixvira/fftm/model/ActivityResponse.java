/*
 * Holds the server's reply for an activity code: a display message, the user's own code, the
 * winning code and a reason when a code is taken. Jackson skips any JSON field the class does not
 * declare.
 */
package com.ixvira.fftm.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ActivityResponse implements Serializable {
	
	/**
	 * Kept fixed so that serialized instances stay readable after compatible class changes.
	 */
	private static final long serialVersionUID = -7908058381353977155L;
	
	// self和winner显示的状态
	public static final String DONE = "done"; // 已完成预约,或者中奖
	public static final String NONE = "none"; // 没有预约,或者没有中奖记录
	public static final String WINNER = "winner"; // 中奖
	public static final String WELCOME = "welcome"; // 欢迎使用
			
	// 返回状态
	public String display; // 返回的提示信息
	public ActivityCode self; // 自己的参加码内容
	public ActivityCode winner; // 中奖的参加码内容
	public String reason; // 参加码被占用的提示信息
	
	public String getDisplay() {
		return display;
	}
	
	public void setDisplay(String display) {
		this.display = display;
	}
	
	public ActivityCode getSelf() {
		return self;
	}
	
	public void setSelf(ActivityCode self) {
		this.self = self;
	}
	
	public ActivityCode getWinner() {
		return winner;
	}
	
	public void setWinner(ActivityCode winner) {
		this.winner = winner;
	}
	
	public String getReason() {
		return reason;
	}
	
	public void setReason(String reason) {
		this.reason = reason;
	}
}
