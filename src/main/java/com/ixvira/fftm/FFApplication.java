/*
 * Process-wide store of device, build channel, login and network state, filled in once when the
 * application starts. onCreate installs a crash handler and configures analytics and update
 * checks. It then calls initMetaData to read the version, manifest metadata and the saved login
 * and device id. After that it sets up push, image loading, services and the database, and records
 * the active connection with buildNetWorkInfo. Other code reads the public fields through the
 * static instance.
 */
package com.ixvira.fftm;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.ixvira.fftm.service.BaseService;
import com.ixvira.fftm.service.CheckService;
import com.ixvira.fftm.service.ServiceFactory;
import com.ixvira.fftm.ui.handler.MainHandler;
import com.ixvira.fftm.utils.ImageLoaderUtil;
import com.ixvira.fftm.utils.LogUtils;
import com.ixvira.fftm.utils.PhoneUtils;
import com.ixvira.fftm.utils.PropertiesUtils;
import com.ixvira.fftm.utils.TaeUtils;
import com.taobao.tae.sdk.TaeSDK;
import com.taobao.tae.sdk.callback.InitResultCallback;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.Locale;
import java.util.UUID;

public class FFApplication extends Application {
	
	public static FFApplication instance;
	
	public static String osVersion = Build.VERSION.RELEASE;
	public static String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.CHINA);
	public static String deviceModel = Build.MODEL.toLowerCase(Locale.CHINA);
	public static String deviceNum = Build.SERIAL.toLowerCase(Locale.CHINA);
	
	/**
	 * Looked up from the channel in initMetaData; stays null if metadata reading throws before
	 * that point.
	 */
	public static String TAOKE_PID ;
	
	public int appVersion;
	public String appVersionName;
	public String channel;
	public String uuid;
	/**
	 * -1 marks the screen size as unknown; SplashActivity measures the screen only while width is
	 * not positive.
	 */
	public int width = -1;
	public int height = -1;
	public String actChannelList;
	public String serviceHost;
	public boolean isDebug;
	public long userId;
	public String userPhone;
	public String sid;
	public String nickname;
	public String avatar;
	public String network;
	public long loginTime;
	
	public static final String OS_TYPE = "Android";
	
	public static MainHandler mainHandler = new MainHandler();
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Guard so the setup below runs once per process, with instance set first.
		if (instance == null) {
			instance = this;
			Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance());
			MobclickAgent.setDebugMode(true);
			MobclickAgent.openActivityDurationTrack(false);
		    MobclickAgent.updateOnlineConfig(this);
	        UmengUpdateAgent.setUpdateOnlyWifi(false);  //允许非wifi下升级
	        
	        //设置app是否运行中
	        PhoneUtils.getEditor(this).putBoolean("is_app_running", false).commit();
	        
	        // Must run before the userId check at the end, since this is what loads the saved
	        // login.
	        initMetaData();
	        
	        PushManager.getInstance().initialize(this);
	        ImageLoaderUtil.initImageLoader(this);
	        BaseService.init(this);
	        ServiceFactory.initDB(this);
			buildNetWorkInfo();
			
			TaeUtils.checkPay(this);
			
			TaeSDK.asyncInit(this,new InitResultCallback() {
				
				@Override
				public void onSuccess() {
					
				}
				
				@Override
				public void onFailure(int code, String msg) {
					String errorMsg = String.format(Locale.CHINA, "TAE初始化失败, 失败原因  :(%s), 失败代码 ： (%d)", msg,code);
					LogUtils.postErrorLog(errorMsg);
				}
			});
			
			// Only a saved login, meaning userId above zero after initMetaData, triggers the
			// points request.
			if(userId > 0){
				CheckService.questPoints("REGIST", this);
			}
			
		}
	}
	
	
	/**
	 * Called again by SplashActivity, so it rereads the package data and preferences each time.
	 */
	public void initMetaData(){
		PackageManager pm = getPackageManager();
		// Any exception here, including a missing metadata bundle, is swallowed. Fields not yet
		// assigned keep their earlier values, and the preference reads below still run.
		try {
			PackageInfo pinfo = pm.getPackageInfo("com.ixvira.fftm", PackageManager.GET_CONFIGURATIONS);
			appVersion = pinfo.versionCode;
			appVersionName = pinfo.versionName;
			
			ApplicationInfo appInfo = pm.getApplicationInfo("com.ixvira.fftm", PackageManager.GET_META_DATA);
			channel = appInfo.metaData.getString("UMENG_CHANNEL");
			actChannelList=appInfo.metaData.getString("ACT_CHANNEL_LIST");
			serviceHost=appInfo.metaData.getString("SERVICE_HOST");
			isDebug = appInfo.metaData.getBoolean("IS_DEBUG",false);
			TAOKE_PID = PropertiesUtils.getPid(channel);
			Log.e("channel",channel+",,, "+TAOKE_PID);
		} catch (Exception e) {
			//ignore
		}
		SharedPreferences sf = PhoneUtils.getPreferences(this);
		//用户登录信息
		userId = sf.getLong("LOGIN_USER_ID", -1);
		userPhone = sf.getString("LOGIN_USER_PHONE", null);
		sid = sf.getString("LOGIN_SESSION_ID", null);
		if(this.userId >  0){
			this.nickname = sf.getString("LOGIN_NICKNAME", null);
			this.avatar = sf.getString("LOGIN_AVATAR", null);
			this.loginTime = sf.getLong("LOGIN_TIME", -1);
			//检查是否有登录信息，如果是，判断是否超过30天，如果超过30天，则删除登录信息
			long now = System.currentTimeMillis();
			// A missing stored time is replaced by now in memory only. Otherwise a login 30 days
			// old or more (30 * 24 * 3600 * 1000 = 2,592,000,000 ms) goes to
			// PhoneUtils.removeUser. The long literals keep the product from overflowing int,
			// whose limit is 2,147,483,647.
			if(this.loginTime < 0){
				this.loginTime = now;
			}else if(now - this.loginTime >= 30 * 24L * 3600L * 1000L){
				PhoneUtils.removeUser(this);
			}
		}
		uuid = sf.getString("uuid", null);
		// The first run generates a random UUID and commits it, so later starts reuse the same id.
		if(uuid == null) {
			uuid = UUID.randomUUID().toString();
			PhoneUtils.getEditor(this).putString("uuid", uuid).commit();
		}
	}
	
	
	public void setPhoneSize(Point point){
		setPhoneSize(point.x, point.y);
	}
	
	public void setPhoneSize(int w,int h){
		this.width =w;
		this.height = h;
	}
	
	/**
	 * Returns true when an active network exists; otherwise network becomes null and false is
	 * returned.
	 */
	public boolean buildNetWorkInfo(){
		boolean result = false;

		ConnectivityManager cmgr = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);   
		NetworkInfo netinfo = cmgr.getActiveNetworkInfo();  
		 if (netinfo == null){   
			 network = null;
		} else{
			String netType = netinfo.getTypeName().toLowerCase(Locale.CHINA);
			if("wifi".equals(netType)){
				network = "wifi";
			}else{
				// Non-wifi types join the lowercased type name with the extra info, for example
				// "mobile_" plus that info, or "mobile_null" when it is null.
				network = netType + "_" + netinfo.getExtraInfo();
			}
			result = true;
		} 
		 return result;
	}
	
}
