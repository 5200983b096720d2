/*
 * Base class for handlers that run a part of a screen for either an Activity or a BaseFragment. It
 * sends view lookups and activity launches to whichever owner it was built with. Subclasses supply
 * the loading step in doHandler.
 */
package com.ixvira.fftm.ui.handler;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.ixvira.fftm.ui.fragment.BaseFragment;

public abstract class BaseViewHandler {

	protected Activity parent;
	protected LayoutInflater inflater;
	protected BaseFragment parentFragment;

	protected boolean isInit = true;

	public BaseViewHandler(Activity parent) {
		this.parent = parent;
		inflater = parent.getLayoutInflater();
	}

	public BaseViewHandler(BaseFragment parent) {
		this.parentFragment = parent;
		// The activity is read only once, here. It is null if the fragment is not attached yet,
		// and findViewById then asks the fragment.
		this.parent = parent.getActivity();
	}

	public abstract void doHandler(Boolean refresh);


	/*************************************************************************
	 * 获取view的几个模板方法
	 ************************************************************************/
	public View findViewById(int id) {
		if (parent == null) {
			return parentFragment.findViewById(id);
		}
		return parent.findViewById(id);
	}

	public void startActivity(Intent intent) {
		if (parentFragment != null) {
			parentFragment.startActivity(intent);
		} else {
			parent.startActivity(intent);
		}
	}

	public void startActivityForResult(Intent intent, int requestCode) {
		// A fragment owner launches the activity itself, so the result goes to the fragment's
		// onActivityResult.
		if (parentFragment != null) {
			parentFragment.startActivityForResult(intent, requestCode);
		} else {
			parent.startActivityForResult(intent, requestCode);
		}
	}
}
