/*
 * A Jackson-mapped topic entry with a url, titles and two picture strings; unknown JSON fields are
 * ignored.
 */
package com.ixvira.fftm.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * url为网页地址或"tag://标签id"
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SpecialTopic implements Serializable {

	public String url;
	public String title;
	public String subTitle;
	public String picUrl;
	public String bigPicUrl;
}
