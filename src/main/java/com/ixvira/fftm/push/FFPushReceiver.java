/*
 * Receives push broadcasts and acts only on action 10001. It acknowledges the message to the push
 * SDK with feedback code 90001, then reuses the incoming intent to open an activity: MainActivity
 * when the stored is_app_running flag is true, and SplashActivity otherwise. A non-empty payload
 * is decoded as JSON into a map and attached as the push_params extra.
 */
package com.ixvira.fftm.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.ixvira.fftm.SplashActivity;
import com.ixvira.fftm.ui.activity.MainActivity;
import com.ixvira.fftm.utils.JSONUtils;
import com.ixvira.fftm.utils.PhoneUtils;

import java.util.HashMap;

import org.codehaus.jackson.type.TypeReference;

public class FFPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		
		Log.e("FFReceiver", "action="+bundle.getInt("action"));
		
		switch (bundle.getInt("action")) {
		case 10001:
			// 获取透传(payload)数据
			byte[] payload = bundle.getByteArray("payload");
			
			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");
			
			PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
			
			updateContent(context,intent,payload);
			
			break;
			
		default:
			break;
		}
	}

	private void updateContent (Context context , Intent intent,byte[] payload) {
		// A missing flag reads as false, so when the running state is unknown the push opens
		// SplashActivity.
		boolean appOn = PhoneUtils.getPreferences(context).getBoolean("is_app_running", false);
		if (appOn) {
			intent.setClass(context, MainActivity.class);
		} else {
			intent.setClass(context, SplashActivity.class);
		}
		// When the payload is null or empty, no push_params extra is attached, so the target
		// activity has to handle its absence.
		if ((payload != null) && (payload.length > 0)) {
			HashMap<String,Object> params =  JSONUtils.toObject(payload, new TypeReference<HashMap<String,Object>>(){});
			intent.putExtra("push_params", params);
		}
		
		// NEW_TASK is needed to start an activity from a receiver's context. SINGLE_TOP with
		// CLEAR_TOP reuses an existing instance and drops the activities above it instead of
		// stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.getApplicationContext().startActivity(intent);
	}
}
