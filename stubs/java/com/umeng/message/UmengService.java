// Stand-in for the Umeng push SDK: the push service the app subclasses; it does nothing.
package com.umeng.message;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class UmengService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
