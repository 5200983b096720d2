/*
 * Generic paged result that Jackson fills. Subclasses such as OrderListResponse fix T. total and
 * totalPage are separate counts, and result is null when absent.
 */
package com.ixvira.fftm.model;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 分页数据
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PageResponse<T> implements Serializable {

	public int total;
	public int totalPage;
	public List<T> result;

	public int getTotalPage() {
		return totalPage;
	}

	public List<T> getResult() {
		return result;
	}
}
