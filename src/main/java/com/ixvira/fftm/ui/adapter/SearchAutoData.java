/*
 * A single suggestion row shown by SearchAutoAdapter; content is its display text.
 */
package com.ixvira.fftm.ui.adapter;

public class SearchAutoData {

	public String content;

	public SearchAutoData(String content) {
		this.content = content;
	}
}
