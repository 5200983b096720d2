/*
 * A Jackson-mapped topic detail with a title, subtitle, main picture and its SpeItem list. The
 * getter returns the list as stored, which can be null.
 */
package com.ixvira.fftm.model;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 专题详情; type为1时是整屏大图专题
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SpeSubModel implements Serializable {

	public String title;
	public int type;
	public String mainPicUrl;
	public String subTitle;
	public List<SpeItem> items;

	public List<SpeItem> getItems() {
		return items;
	}
}
