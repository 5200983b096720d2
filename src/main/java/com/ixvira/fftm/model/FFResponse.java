/*
 * The generic wrapper Jackson fills for each API answer. data holds the payload typed by T, and
 * the getters return the public fields unchanged.
 */
package com.ixvira.fftm.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 接口返回的外层: status为"success"或"error", 出错时error为原因
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FFResponse<T> implements Serializable {

	public String status;
	public String error;
	public T data;

	public String getStatus() {
		return status;
	}

	public String getError() {
		return error;
	}

	public T getData() {
		return data;
	}
}
