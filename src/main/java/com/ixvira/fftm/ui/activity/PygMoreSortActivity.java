/*
 * Lets the user pick a product category, returns it to the caller as a Category in the KEY_PYG_CAT
 * extra with result code 1, and closes. The back button and the system back key both return
 * Category.NONE, which PygActivity takes as no change. The search entry opens SearchActivity and
 * keeps this screen open.
 */
package com.ixvira.fftm.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvira.fftm.R;
import com.ixvira.fftm.model.enums.Category;
import com.ixvira.fftm.utils.LogUtils;

public class PygMoreSortActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pyg_more);
		ViewUtils.inject(this);
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra(PygActivity.KEY_PYG_CAT, Category.NONE);
		setResult(1, intent);
		finish();
	}
	
	@OnClick({ R.id.pyg_back_btn, R.id.rl_pyg_jiaju, R.id.rl_pyg_muying, R.id.rl_pyg_lingshi, R.id.rl_pyg_nvzhuang, R.id.rl_pyg_nanzhuang,
		R.id.rl_pyg_meizhuang, R.id.rl_pyg_shuma, R.id.rl_pyg_nvzhuang, R.id.rl_pyg_peishi, R.id.rl_pyg_xiebao, R.id.rl_pyg_outdoors,
		R.id.rl_pyg_nine, R.id.rl_pyg_qita })
	public void onClick(View v) {
		// Stays ALL for any clicked id that no case matches.
		Category cat = Category.ALL;
		
		switch (v.getId()) {
			case R.id.pyg_back_btn:
				cat = Category.NONE;
	            break;
			case R.id.rl_pyg_jiaju:
				cat = Category.HOME;
				break;
			case R.id.rl_pyg_muying:
				cat = Category.MATERNAL_CHILD;
				break;
			case R.id.rl_pyg_lingshi:
				cat = Category.FOOD;
				break;
			case R.id.rl_pyg_nvzhuang:
				cat = Category.SUIT;
				break;
			case R.id.rl_pyg_nanzhuang:
				cat = Category.MEN;
				break;
			case R.id.rl_pyg_meizhuang:
				cat = Category.MAKEUP;
				break;
			case R.id.rl_pyg_shuma:
				cat = Category.DIGITAL;
				break;
			case R.id.rl_pyg_peishi:
				cat = Category.ACC;
				break;
			case R.id.rl_pyg_xiebao:
				cat = Category.SHOE_BAG;
				break;
			case R.id.rl_pyg_outdoors:
				cat = Category.OUTDOORS;
				break;
			// NINE is returned like a category; PygActivity turns it into a price filter.
			case R.id.rl_pyg_nine:
				cat = Category.NINE;
				break;
			case R.id.rl_pyg_qita:
				cat = Category.OTHER;
				break;
				
		}

		// The chosen category's name is logged before the result is set, including NONE for the
		// back button.
		LogUtils.writeButtonLog("more_cat", "activity", cat.name, "button", null);
		Intent intent = new Intent();
		intent.putExtra(PygActivity.KEY_PYG_CAT, cat);
		setResult(1, intent);
		finish();
		
	}
	
	@OnClick(R.id.btn_search)
	public void onSearchClick(View v) {
		startActivity(new Intent(this, SearchActivity.class));
	}
	
}
