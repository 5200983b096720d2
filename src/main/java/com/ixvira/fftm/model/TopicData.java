/*
 * Pairs a title with one page of TopicItem entries wrapped in PageResponse; unlike its neighbours
 * it carries no Jackson annotation.
 */
package com.ixvira.fftm.model;

import java.io.Serializable;

public class TopicData implements Serializable {
	
	private static final long serialVersionUID = 1207633875030775273L;
	
	public String title;
	
	public PageResponse<TopicItem> topics;
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public PageResponse<TopicItem> getTopics() {
		return topics;
	}
	
	public void setTopics(PageResponse<TopicItem> topics) {
		this.topics = topics;
	}
	
}
