/*
 * A Jackson-mapped carousel topic: a picture string and a path, each with a getter returning the
 * field.
 */
package com.ixvira.fftm.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 首页轮播的专题
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TopicModel implements Serializable {

	public String picUrl;
	public String path;

	public String getPicUrl() {
		return picUrl;
	}

	public String getPath() {
		return path;
	}
}
