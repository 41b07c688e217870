/*
 * Starts HyshNotice2Service on any broadcast this receiver gets, using the receiving context; the
 * intent's action is never checked.
 */
package com.pelnedor.sh.xcdownjoy2;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
	private PendingIntent mAlarmSender;

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent noticeIntent = new Intent(context, HyshNotice2Service.class);
		// 启动Service
		context.startService(noticeIntent);

	}

}
