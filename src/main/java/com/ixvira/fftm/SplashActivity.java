/*
 * Launch screen that fills the collection cache, measures the screen, then either shows a
 * three-page guide or schedules a jump to MainActivity. On the first start after the stored
 * version code differs, the guide pager is shown and the back key is ignored until the button on
 * the last page is pressed. Otherwise doHandler posts a delayed message carrying this activity to
 * the shared MainHandler, and refresh acts on the arg1 of such a message. finishThis, reached from
 * the button, the back key or refresh, starts MainActivity once, passing on a view URI or push
 * parameters from the launching intent.
 */
package com.ixvira.fftm;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvira.fftm.model.FFResponse;
import com.ixvira.fftm.service.CollectionService;
import com.ixvira.fftm.service.ServiceFactory;
import com.ixvira.fftm.ui.activity.MainActivity;
import com.ixvira.fftm.ui.adapter.ImageViewPagerAdapter;
import com.ixvira.fftm.ui.handler.HandlerCallback;
import com.ixvira.fftm.ui.handler.MainHandler;
import com.ixvira.fftm.ui.listener.BaseVollyListener;
import com.ixvira.fftm.utils.JSONUtils;
import com.ixvira.fftm.utils.LogUtils;
import com.ixvira.fftm.utils.PhoneCacheUtil;
import com.ixvira.fftm.utils.PhoneUtils;
import com.ixvira.fftm.utils.UmengUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

import org.codehaus.jackson.type.TypeReference;

public class SplashActivity extends Activity implements ViewPager.OnPageChangeListener, HandlerCallback {
	
	private static final String pageName = "splash";
	private static final String pageType = "activity";
	/**
	 * Set by the first finishThis call, so the button, the back key and the delayed message start
	 * MainActivity at most once between them.
	 */
	private boolean isFinished = false;
	
	private int[] imageIds = new int[] { R.drawable.im_guide1, R.drawable.im_guide2, R.drawable.im_guide3 };
	
	@ViewInject(R.id.vp_guide) private ViewPager guideView;
	@ViewInject(R.id.btn_guide) private View guideBtn;
	
	private FFApplication mContext;
	/**
	 * True while the guide is shown, which makes onBackPressed do nothing.
	 */
	private boolean isUpdate = false;

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_splash);
		 mContext = (FFApplication) getApplicationContext();
		 MobclickAgent.updateOnlineConfig(this);
		
	    // Push is started unless the user turned it off; the preference defaults to true.
	    boolean isAutoPush = PhoneUtils.getPreferences(mContext).getBoolean("umeng_auto_push", true);
		if(isAutoPush) {
			UmengUtils.initPushAgent(mContext);
			PushAgent.getInstance(mContext).onAppStart();
		}
		 
		// Rereads the saved login so that init sees the current userId and sid.
		mContext.initMetaData();
		
		// Injection must happen before init, which uses guideView and the pager listener.
		ViewUtils.inject(this);

		init();
		
	}
	
	/**
	 * Posts after 2500 ms with this activity as obj and param as arg1. The only caller passes 1,
	 * which refresh treats as a jump to MainActivity.
	 */
	private void doHandler(int param){
		Message msg = new Message();
		msg.obj = this;
		msg.what = MainHandler.MSG_WHAT_SPLASH;
		msg.arg1 = param;
		FFApplication.mainHandler.sendMessageDelayed(msg, 2500);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}


	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public void initSize(){
		Point size = new Point();  
		getWindowManager().getDefaultDisplay().getSize(size);
		mContext.setPhoneSize(size);
	}	
	
	@SuppressWarnings("deprecation")
	public void initSizeLower(){
		Display display = getWindowManager().getDefaultDisplay();
		mContext.setPhoneSize(display.getWidth(), display.getHeight());
	}
	
	private void init(){
		CollectionService collService = ServiceFactory.createInstance(CollectionService.class);
		long userId = mContext.userId;
		//添加缓存
		Set<Long> localIds = collService.getAllCollId();
		// Local collection ids go in first with the flag set to true. For a logged-in user, the
		// server's ids are added later with the flag set to false, when the response arrives.
		PhoneCacheUtil.fillCache(localIds, true);
		
		if(userId > 0){
			//加载所有收藏的id
			BaseVollyListener listener = new BaseVollyListener(mContext) {
				@Override
				public void onResponse(String response) {
					if(!TextUtils.isEmpty(response)){
						FFResponse<List<Long>> resp = JSONUtils.toObject(response,new TypeReference<FFResponse<List<Long>>>() {
						});
						
						// Only a parsed response whose status is "success" fills the cache; empty
						// bodies and other statuses are dropped.
						if(resp!= null && resp.status.equals("success") ){
							List<Long> data = resp.getData();
							PhoneCacheUtil.fillCache(data, false);
							
						}
					}
				}
			};
			collService.getAllIds(userId, mContext.sid, listener);
		}
		
		UmengUpdateAgent.update(mContext);

		UmengUtils.initFeedbackAgent(this);

		
        // Measured only while width still holds the -1 default, so later launches in the same
        // process keep the first size.
        if(mContext.width <= 0) {
			
			// Display.getSize needs API 13; older devices use the deprecated width and height
			// getters.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				  initSize();
			}else {
				 initSizeLower();
			}
        } 
        
        // -1 when no version is stored, so a fresh install always differs from appVersion and sees
        // the guide. For example, a stored 5 with appVersion 6 shows the guide and stores 6.
        int appVersionCode = PhoneUtils.getPreferences(mContext).getInt("versionCode", -1);
        
        if(mContext.appVersion != appVersionCode){//判断版本号
        	isUpdate = true;
        	
        	PhoneUtils.getEditor(mContext).putInt("versionCode", mContext.appVersion).commit();
        	guideView.setAdapter(new ImageViewPagerAdapter(imageIds, getApplicationContext(), ImageView.ScaleType.FIT_XY));
        	guideView.setVisibility(View.VISIBLE);
        	guideView.setOnPageChangeListener(this);
        }else{
            doHandler(1);
        }
        
        LogUtils.writePvLog(pageName, pageType);
	}
	
	@Override
	public void onBackPressed() {
		 if(!isUpdate) finishThis();
		 
	}
	
	private void finishThis(){
        if(!this.isFinished){
        	
        	isFinished = true;
            //判断是intent跳转还是推送跳转
    		Intent mIntent = getIntent();
    		String action = mIntent.getAction();
    		if(action != null){
    			Log.e("ACTION", action);
    		}
    		Intent intent;
    		// A view intent forwards its data URI and action to MainActivity; any other launch
    		// forwards only the "push_params" extra, when present.
    		if(Intent.ACTION_VIEW.equals(action)){
    			intent = new Intent(this, MainActivity.class);
    			Uri data = mIntent.getData();
    			if(data != null){
    				intent.setData(data);
    				intent.setAction(Intent.ACTION_VIEW);
    			}
    		}else{
    			Bundle bundle = mIntent.getExtras();
    			intent = new Intent(this, MainActivity.class);
    			if(bundle != null){
    				Serializable push_params = bundle.getSerializable("push_params");
    				if(push_params!= null) intent.putExtra("push_params", push_params);
    			}
    		}
        	startActivity(intent);
            finish();
        }
	}

	@OnClick(R.id.btn_guide)
	public void onClick(View v) {
		finishThis();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	//最后一张显示按钮
	@Override
	public void onPageSelected(int select) {
		// With three images the button shows only on page 2 and is hidden on pages 0 and 1.
		if(select == imageIds.length - 1) {
			guideBtn.setVisibility(View.VISIBLE);
		} else {
			guideBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void refresh(Message msg) {
		// An arg1 of 1 goes on to MainActivity; any other value finishes and kills the whole
		// process.
		if (msg.arg1 == 1){
			finishThis();
		}else{
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
}
