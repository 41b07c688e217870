/*
 * Runs only as a started service, since onBind gives null. Each onCreate reads the device's
 * ANDROID_ID, takes the notification manager and builds a PendingIntent that opens GameActivity.
 * It then hands all of them to a newly started NoticerThread, which does the rest.
 */
package com.pelnedor.sh.xcdownjoy2;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.provider.Settings;

/**
 * Runs one NoticerThread for as long as the service lives; a tapped notice opens the game.
 */
public class HyshNotice2Service extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		String mDeviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(this, GameActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		new NoticerThread(mDeviceID, notificationManager, this, notificationIntent, contentIntent).start();
	}
}
