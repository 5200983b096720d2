/*
 * A base class for the main tabs. It keeps the attached Activity and runs the subclass's init
 * once, on the first onResume after creation.
 */
package com.ixvira.fftm.ui.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import java.util.HashSet;

/**
 * 主页各Tab的基类; init()在第一次onResume时执行, 子类在初始化失败时可将isFirstInit置回true以便下次重试
 */
public abstract class BaseFragment extends Fragment {

	protected Activity activity;

	protected boolean isFirstInit = true;

	/** 已记录过浏览日志的数据 */
	protected HashSet<Object> logCache = new HashSet<Object>();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared before init runs, so a subclass that fails must set it back itself
		// to retry on the next resume.
		if (isFirstInit) {
			isFirstInit = false;
			init();
		}
	}

	public abstract void init();

	public View findViewById(int id) {
		// getView() is null before onCreateView and after the view is destroyed, so call this only
		// while the view exists.
		return getView().findViewById(id);
	}
}
