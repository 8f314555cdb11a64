package com.solsatra.android.GloftDPMF.PushNotification;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class DontDisturbPolicy
{
	/** Whether the device is in do-not-disturb now: any interruption filter but "all". */
	public static boolean isDontDisturbeTime(Context context)
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			return false;
		}
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		int filter = nm.getCurrentInterruptionFilter();
		return filter != NotificationManager.INTERRUPTION_FILTER_ALL && filter != NotificationManager.INTERRUPTION_FILTER_UNKNOWN;
	}
}
