/*
 * Flag that a request listener reads and clears on its owner.
 */
package com.ixvira.fftm.ui.handler;

public interface ILoadingStatus {
	public void setLoading(boolean isLoading);
	public boolean isLoading();
}
