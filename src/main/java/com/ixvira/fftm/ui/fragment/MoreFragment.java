/*
 * Shows a set of category rows and a search button. xUtils binds the @OnClick methods to the
 * inflated layout, so onClick receives taps from every listed row id. Most rows map to a Category,
 * which is logged and passed to PygActivity in the "key_pyg_cat" extra. The snack row opens
 * FoodListActivity instead, and the search button opens SearchActivity. A page-view log is written
 * each time the fragment is shown again.
 */
package com.ixvira.fftm.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvira.fftm.R;
import com.ixvira.fftm.model.enums.Category;
import com.ixvira.fftm.ui.activity.FoodListActivity;
import com.ixvira.fftm.ui.activity.PygActivity;
import com.ixvira.fftm.ui.activity.SearchActivity;
import com.ixvira.fftm.utils.LogUtils;

public class MoreFragment extends BaseFragment {

	private String pageName = "more";

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_pyg_more, container, false);
		// Injection must run on the inflated view before it is returned, otherwise the @OnClick
		// methods are not bound to these rows.
		ViewUtils.inject(this, v);
		return v;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void init() {
		// Hides the back button, so the NONE case in onClick is reached only if something shows
		// the button again.
		findViewById(R.id.pyg_back_btn).setVisibility(View.GONE);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			LogUtils.writePvLog(pageName, "fragment");
		}
	}

	/**
	 * 父目录的点击事件
	 * 
	 * @param v
	 */
	@OnClick({ R.id.pyg_back_btn, R.id.rl_pyg_nine, R.id.rl_pyg_jiaju, R.id.rl_pyg_muying,
			R.id.rl_pyg_nanzhuang, R.id.rl_pyg_nvzhuang, R.id.rl_pyg_meizhuang, R.id.rl_pyg_xiebao,
			R.id.rl_pyg_shuma, R.id.rl_pyg_peishi, R.id.rl_pyg_qita, R.id.rl_pyg_outdoors,
			R.id.rl_pyg_lingshi })
	public void onClick(View v) {
		// ALL is the fallback for an id not matched below, though every bound id has its own case.
		Category cat = Category.ALL;
		switch (v.getId()) {
		case R.id.pyg_back_btn:
			cat = Category.NONE;
			break;
		case R.id.rl_pyg_nine:
			cat = Category.NINE;
			break;
		case R.id.rl_pyg_jiaju:
			cat = Category.HOME;
			break;
		case R.id.rl_pyg_muying:
			cat = Category.MATERNAL_CHILD;
			break;
		case R.id.rl_pyg_nanzhuang:
			cat = Category.MEN;
			break;
		case R.id.rl_pyg_nvzhuang:
			cat = Category.SUIT;
			break;
		case R.id.rl_pyg_meizhuang:
			cat = Category.MAKEUP;
			break;
		case R.id.rl_pyg_xiebao:
			cat = Category.SHOE_BAG;
			break;
		case R.id.rl_pyg_shuma:
			cat = Category.DIGITAL;
			break;
		case R.id.rl_pyg_peishi:
			cat = Category.ACC;
			break;
		case R.id.rl_pyg_qita:
			cat = Category.OTHER;
			break;
		case R.id.rl_pyg_outdoors:
			cat = Category.OUTDOORS;
			break;
		// The snack row leaves early, so it skips the category log and opens a different activity.
		case R.id.rl_pyg_lingshi:
			startActivity(new Intent(activity, FoodListActivity.class));
			return;
		default:
			break;
		}
		LogUtils.writeButtonLog("more_cat", "activity", cat.name,
				"button", null);
		Intent intent = new Intent(activity, PygActivity.class);
		intent.putExtra("key_pyg_cat", cat);
		startActivity(intent);
	}

	@OnClick(R.id.btn_search)
	public void onSearchClick(View v) {
		Intent intent = new Intent(activity, SearchActivity.class);
		startActivity(intent);
	}
}
