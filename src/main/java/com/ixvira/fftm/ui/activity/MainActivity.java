/*
 * Hosts the app's five main tab fragments behind a bottom radio group, with FragmentTabAdapter
 * binding the fragment array, the container layout and that group together. onCreate injects
 * views, builds the adapter, routes any launch push payload and shows a one-time guide dialog;
 * onNewIntent routes later push payloads the same way. Back presses first close the home drawer,
 * then need a second press within two seconds to exit. The "is_app_running" preference is set true
 * on creation and false on a confirmed exit, and finish ends the whole process.
 */
package com.ixvira.fftm.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.widget.RadioGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvira.fftm.FFApplication;
import com.ixvira.fftm.R;
import com.ixvira.fftm.model.enums.Category;
import com.ixvira.fftm.ui.adapter.FragmentTabAdapter;
import com.ixvira.fftm.ui.dialog.NewActDialog;
import com.ixvira.fftm.ui.fragment.BaseFragment;
import com.ixvira.fftm.ui.fragment.FoodFragment;
import com.ixvira.fftm.ui.fragment.HomeFragment;
import com.ixvira.fftm.ui.fragment.MineFragment;
import com.ixvira.fftm.ui.fragment.MoreFragment;
import com.ixvira.fftm.ui.fragment.TopicFragment;
import com.ixvira.fftm.utils.FFViewUtils;
import com.ixvira.fftm.utils.ImageLoaderUtil;
import com.ixvira.fftm.utils.PhoneUtils;
import com.ixvira.fftm.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.HashMap;

public class MainActivity extends FragmentActivity {
	/**
	 * Application context cast to FFApplication, used for preferences, analytics and toasts.
	 */
	public FFApplication mainContext;
	private FragmentTabAdapter tabAdapter;
	// tabRadio 中的 RadioButton 对应的 id
	private int radioViewIds[] = { R.id.main_bootom_pmm, R.id.main_bootom_pym, R.id.main_bootom_topic, R.id.main_bootom_more, R.id.main_bootom_mine };

	/**
	 * Filled by ViewUtils.inject in onCreate and null before it, so the tab adapter must be built
	 * after injection.
	 */
	@ViewInject(R.id.main_bootom_radio)
	protected RadioGroup bottom;
	private BaseFragment[] fragments;		// 主Fragment 数组
	/**
	 * Time of the last back press that showed the exit toast; it starts at 0, so the first press
	 * always shows the toast.
	 */
	private long firstTime;
	/**
	 * Static handle set in onCreate and cleared in finish.
	 */
	public static MainActivity instance;

	@Override
	protected void onStart() {
		super.onStart();
		MobclickAgent.onPageStart("mainPage");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ViewUtils.inject(this);
		instance = this;
		mainContext = (FFApplication) getApplicationContext();
		PhoneUtils.getEditor(mainContext).putBoolean("is_app_running", true).commit();
		
		// Order must match radioViewIds, and onBackPressed casts index 0 to HomeFragment.
		fragments= new BaseFragment[]{new HomeFragment(),new FoodFragment(),new TopicFragment(),new MoreFragment(),new MineFragment()};
		
		tabAdapter = new FragmentTabAdapter(this, fragments, R.id.main_tab_layout, bottom);
		tabAdapter.init();
		
		/*
		 * 推送消息处理
		 */
		doPushMsg(getIntent());
		/*
		 * 新用户引导
		 */
		boolean flag = PhoneUtils.getPreferences(mainContext).getBoolean("new_guide", false);
		// The flag defaults to false, so the dialog shows once and the stored true value
		// suppresses it afterwards.
		if (!flag) {
			new NewActDialog(MainActivity.this).show();
			PhoneUtils.getEditor(mainContext).putBoolean("new_guide", true).commit();
		}
	}

	/*
	 * 推送消息的处理
	 */
	@SuppressWarnings("unchecked")
	private void doPushMsg(Intent intent) {
		// VIEW intents only log their URI query, if there is one. Every other intent is checked for
		// a "push_params" map, and intents without one are ignored.
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			Uri uri = intent.getData();
			if (uri != null && uri.getQuery() != null) {
				Log.e("URI PARAMS", uri.getQuery());
			}
		} else {
			Serializable params = intent.getSerializableExtra("push_params");
			if (params != null) {
				HashMap<String, String> map = (HashMap<String, String>) params;
				String type = map.get("action_type");
				if ("tab".equals(type)) {
					// A value of "2" checks main_bootom_topic, the third button; values outside 0
					// to 4 are ignored.
					int index = Integer.parseInt(map.get("index"));
					if (index >= 0 && index < radioViewIds.length) {
						bottom.check(radioViewIds[index]);
					}
				} else if ("activity".equals(type)) {
					String act_type = map.get("activity_type");
					String act_val = map.get("value");
					if ("category".equals(act_type)) {
						Intent i = new Intent(mainContext, PygActivity.class);
						// The value string is parsed to an int to look up the Category passed
						// under "key_pyg_cat".
						i.putExtra("key_pyg_cat", Category.getCategory(Integer.parseInt(act_val)));
						startActivity(i);
					} else if ("spe_topic".equals(act_type)) {
						FFViewUtils.startCommonWebView(map.get("title"), act_val, this);
					} else if ("topic".equals(act_type)) {
						Intent i = new Intent(mainContext, SpecialSubjectActivity.class);
						i.putExtra("act_key_topic_path", act_val);
						startActivity(i);
					}
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(mainContext);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(mainContext);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onBackPressed() {
		long secondTime = System.currentTimeMillis();
		// On the home tab an open drawer is closed first, and the exit timer is left untouched.
		if (tabAdapter.getCurrentTab() == 0) {
			HomeFragment homeFragment = (HomeFragment) fragments[0];
			if (!homeFragment.navLayoutSlide.isClosed()) {
				homeFragment.navLayoutSlide.toggleLeftDrawer();
				return;
			}
		}
		// With firstTime 10000, a press at 11500 (gap 1500) exits, while a press at 12500 (gap
		// 2500) shows the toast again and resets firstTime.
		if (secondTime - firstTime > 2000) {
			ToastUtils.showShortToast(mainContext, "再按一次就退出纷纷特卖");
			firstTime = secondTime;
		} else {
			MobclickAgent.onPageEnd("mainPage");
			MobclickAgent.onKillProcess(mainContext);
			// Clears every pending callback and message on HomeFragment's static handler before
			// leaving.
			HomeFragment.handler.removeCallbacksAndMessages(null);
			PhoneUtils.getEditor(mainContext).putBoolean("is_app_running", false).commit();
			super.onBackPressed();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		doPushMsg(intent);
	}

	@Override
	public void finish() {
		// Cancels the toast, drops the static handle and clears the image disk cache, then kills
		// this process.
		super.finish();
		ToastUtils.cancle();
		instance = null;
		ImageLoaderUtil.clearDiskCache();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * The index must be 0 to 4, the length of radioViewIds, or the array access throws.
	 */
	public void doTransaction(int index) {
		bottom.check(radioViewIds[index]);
	}
}
