package com.ixvira.fftm.ui.adapter;

/**
 * 搜索提示的一项
 */
public class SearchAutoData {

	public String content;

	public SearchAutoData(String content) {
		this.content = content;
	}
}
