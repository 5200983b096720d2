/*
 * Shows a fixed screen of three item images. Tapping one reads the item id stored in that view's
 * tag and opens the mall item detail screen with it. The back image closes the screen, and a
 * page-view log entry is written on each creation.
 */
package com.ixvira.fftm.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvira.fftm.R;
import com.ixvira.fftm.mall.activity.MallItemDetailActivity;
import com.ixvira.fftm.utils.LogUtils;

public class TmpSpeActivity extends Activity {
	
	private static final String pageName = "tmp_spe_sub";
	private static final String pageType = "activity";
	
	@ViewInject(R.id.tv_title)
	private TextView titleView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spe_list);
		// Injection must follow setContentView so the annotated fields and click handlers bind to
		// views in the inflated layout.
		ViewUtils.inject(this);
		
		LogUtils.writePvLog(pageName, pageType);
	}

	@OnClick({R.id.iv_spe_1, R.id.iv_spe_2, R.id.iv_spe_3})
	public void onItemClick(View v){
		Object data = v.getTag();
		if(data != null)
		{
			// The tag must hold a numeric string; a tag that does not parse throws
			// NumberFormatException.
			long id = Long.parseLong(data.toString());
			Intent intent = new Intent(this,MallItemDetailActivity.class);
			intent.putExtra("shop_goods_item_id",id);
			startActivity(intent);
		}
	}
	
	@OnClick(R.id.iv_back)
	public void onClick(View v){
		finish();
	}
}
