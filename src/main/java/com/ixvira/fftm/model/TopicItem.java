/*
 * A Jackson-mapped topic list row holding a path, a title and a picture string exposed through a
 * getter.
 */
package com.ixvira.fftm.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 专题列表的一项
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TopicItem implements Serializable {

	public String path;
	public String listTitle;
	public String listPicUrl;

	public String getListPicUrl() {
		return listPicUrl;
	}
}
