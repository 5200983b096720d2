/*
 * Settings screen showing the app version, the app's cache size and a message-push toggle stored
 * as the "umeng_auto_push" preference, with rows for clearing cache, checking for updates and
 * opening help and disclaimer pages. The cache size is requested through PackageManager's
 * getPackageSizeInfo, called by reflection with MyStatsObserver, which receives the stats later
 * and posts the formatted size to the UI thread. Clearing calls freeStorageAndNotify by reflection
 * in the same way. onCreate must create mPm and the observer before init runs, because init uses
 * both. Each click is logged under the page name "setting".
 */
package com.ixvira.fftm.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;
import com.ixvira.fftm.R;
import com.ixvira.fftm.utils.FFViewUtils;
import com.ixvira.fftm.utils.LogUtils;
import com.ixvira.fftm.utils.PhoneUtils;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.lang.reflect.Method;

public class MineSettingActivity extends Activity{
	@ViewInject(R.id.setting_back_btn)
	private ImageButton backButton;
	@ViewInject(R.id.tv_mine_setting_version)
	private TextView mineVersion;
	@ViewInject(R.id.tv_mine_setting_cache)
	private TextView fftmCache;
	@ViewInject(R.id.cb_mine_setting_messagepush)
	private CheckBox msgPush;
	@ViewInject(R.id.rl_mine_setting_update)
	private RelativeLayout settingUpdate;
	@ViewInject(R.id.rl_mine_setting_clear)
	private RelativeLayout clearCache;
	
	
	 /*PackageManager.getPackageSizeInfo是一个@hide的函数；
	PackageManager.freeStorageAndNotify 也是@hide的函数;
	android.content.pm.IPackageStatsObserver.Stub 这是个系统内部的接口;
	android.content.pm.PackageStats这是一个实体类;
	android.content.pm.IPackageDataObserver.Stub;	*/
	
    private PackageManager mPm;  
    /**
     * Created once in onCreate and passed to every size request.
     */
    private MyStatsObserver myStatsObserver;  
    /**
     * Application context, used for preferences and toasts.
     */
    private Context mContext;
	
    /**
     * Stays null if the version lookup throws, in which case setText(null) shows empty text.
     */
    String versionName;
    
    /**
     * Page tag shared by the page-view log and every button log.
     */
    private String pageName = "setting";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_setting);
		
		mContext = getApplicationContext(); 
        mPm = getPackageManager(); 
        myStatsObserver = new MyStatsObserver();
		ViewUtils.inject(this);
		init();
		LogUtils.writePvLog(pageName, "activity");
	}

	@OnCompoundButtonCheckedChange(R.id.cb_mine_setting_messagepush)
	public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
		PhoneUtils.getEditor(mContext).putBoolean("umeng_auto_push", isChecked).commit();
    }

	private void init() {
		// Push defaults to true, so the box starts checked until the user turns it off.
		boolean status = PhoneUtils.getPreferences(mContext).getBoolean("umeng_auto_push", true);
		msgPush.setChecked(status);
		try {
			versionName = this.getVersionName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mineVersion.setText(versionName);
		// Any failure while looking up or invoking the method is only printed, and the cache label
		// keeps its layout text.
		try {
			//反射
			Class<?> c = MainActivity.class.getClassLoader().loadClass("android.content.pm.PackageManager");  
            //得到方法的实例  
            Method getPackageSizeInfo = c.getDeclaredMethod("getPackageSizeInfo", String.class,  
                    IPackageStatsObserver.class);  
            //给方法执行  
            getPackageSizeInfo.invoke(mPm, "com.ixvira.fftm", myStatsObserver);  
		} catch (Exception e) {
			e.printStackTrace();

		}
		
	}
	
	@OnClick({R.id.setting_back_btn, R.id.rl_mine_setting_clear ,
		R.id.rl_mine_setting_update, R.id.rl_more_use_help, R.id.rl_more_avoid_statement})
	public void onClick(View v){
		// Unmatched ids leave the name empty, but a log line is still written after the switch.
		String buttonName = "";
		String buttonType = "button";
		switch (v.getId()) {
		case R.id.setting_back_btn:
			finish();
			buttonName = "setting_back";
			break;
		case R.id.rl_mine_setting_clear:
			clear(fftmCache);
			buttonName = "click_setting_clear_cache";
			break;
		case R.id.rl_mine_setting_update:
			//友盟更新检查
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent
					.setUpdateListener(new UmengUpdateListener() {
						@Override
						public void onUpdateReturned(int updateStatus,
								UpdateResponse updateInfo) {
							// Status 0 opens the update dialog, 1 to 3 show toasts, and any other
							// status does nothing.
							switch (updateStatus) {
							case 0: // has update
								UmengUpdateAgent.showUpdateDialog(
										MineSettingActivity.this, updateInfo);
								break;
							case 1: // has no update
								Toast.makeText(mContext, "已经是最新版本",
										Toast.LENGTH_SHORT).show();
								break;
							case 2: // none wifi
								Toast.makeText(mContext, "有新版本，建议在Wifi环境下升级",
										Toast.LENGTH_SHORT).show();
								break;
							case 3: // time out
								Toast.makeText(mContext, "超时",
										Toast.LENGTH_SHORT).show();  
								break;
							}
						}
					});
			UmengUpdateAgent.update(this);
			buttonName = "click_setting_version_update";
			break;
		case R.id.rl_more_use_help:
			FFViewUtils.startCommonWebView(getString(R.string.more_help), "http://topic.shop.example/help.htm", this);
			buttonName = "click_use_help";
			break;
		case R.id.rl_more_avoid_statement:
			FFViewUtils.startCommonWebView(getString(R.string.more_notice), "http://topic.shop.example/Disclaimer.htm", this);
			buttonName = "click_avoid_statement";
			break;
		default:
			break;
		}
		// Runs for every id, including the back button after finish has been called.
		LogUtils.writeButtonLog(pageName , "activity" , buttonName , buttonType , null);
	}
	/**
	 * The label and the success toast are set before the reflective call, and an exception from
	 * that call is only printed.
	 */
	public void clear(View view) {  
        fftmCache.setText("0.0KB");  
        Toast.makeText(mContext, "清理成功！", Toast.LENGTH_SHORT).show();  
   
        try {  
          
            //反射  
            Class<?> c = MainActivity.class.getClassLoader().loadClass("android.content.pm.PackageManager");  
            //得到方法的实例  
            Method freeStorageAndNotify = c.getDeclaredMethod("freeStorageAndNotify", long.class,  
                    IPackageDataObserver.class);  
            //给方法执行  
            freeStorageAndNotify.invoke(mPm,Integer.MAX_VALUE,  
                     new MyPackageDataObserver());  
        } catch (Exception exception) {  
            exception.printStackTrace();  
          
        }  
          
    }  
   
   
    /**
     * Completion callback with an empty body, so nothing follows a clear.
     */
    private class MyPackageDataObserver extends IPackageDataObserver.Stub {  
          
        @Override  
        public void onRemoveCompleted(String packageName, boolean succeeded)  
                throws RemoteException {  
        }  
          
    }  
   
    /**
     * Called on a binder thread once the size request in init finishes.
     */
    private class MyStatsObserver extends IPackageStatsObserver.Stub {  
        @Override  
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)  
                throws RemoteException {  
  
      
          //缓存信息  
          long cacheSize = pStats.cacheSize;  
          // Turns the byte count into a short size string with a unit, using the device locale.
          final String cache = Formatter.formatFileSize(getApplicationContext(), cacheSize);  
          // Called on a binder thread, so the label is set on the UI thread.
          runOnUiThread(new Runnable() {
              @Override
              public void run() {
                  fftmCache.setText(cache);
              }
          });
        }  
    }  
	
	/**
	 * Throws NameNotFoundException if the package lookup fails, and init catches it.
	 */
	private String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是当前应用的包名
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		return packInfo.versionName;
	}
}
