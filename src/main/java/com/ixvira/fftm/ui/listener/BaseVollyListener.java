/*
 * Base for Volley string callbacks: subclasses supply onResponse, and the shared error path clears
 * loadSuccess. On error it also shows a request-error toast when a context was given and turns off
 * the loading indicator when one was given. The no-argument constructor leaves both null, so a
 * failed request on such a listener shows nothing to the user.
 */
package com.ixvira.fftm.ui.listener;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvira.fftm.R;
import com.ixvira.fftm.ui.handler.ILoadingStatus;
import com.ixvira.fftm.utils.ToastUtils;

import java.util.Map;

public abstract class BaseVollyListener implements Response.Listener<String>, Response.ErrorListener {

	protected Context context;

	protected ILoadingStatus loadingStatus;

	/**
	 * Starts false and nothing in this class sets it true, so subclasses or callers must do that
	 * through setLoadSuccess.
	 */
	protected boolean loadSuccess;

	public boolean isLoadSuccess() {
		return loadSuccess;
	}

	public void setLoadSuccess(boolean loadSuccess) {
		this.loadSuccess = loadSuccess;
	}

	public Map<String, String> responseHeaders;

	public BaseVollyListener(Context context) {
		this(context, null);
	}

	public BaseVollyListener(Context context, ILoadingStatus loadingStatus) {
		super();
		this.context = context;
		this.loadingStatus = loadingStatus;
	}

	public BaseVollyListener() {

	}

	@Override
	public void onErrorResponse(VolleyError err) {
		loadSuccess = false;
		if(context != null){
			ToastUtils.showShortToast(context,R.string.request_error);
		}
		if (loadingStatus != null) {
			loadingStatus.setLoading(false);
		}
	}

}
