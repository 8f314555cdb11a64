package com.solsatra.android.GloftDPMF.GLUtils.PushBuilders;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/**
 * What one push notification shows; the receiver fills the fields and a builder for the
 * running API level turns them into a Notification.
 */
public abstract class PushBuilder
{
	public Context context;
	public String channelId = null;
	public String title = null;
	public String text = null;
	public long when = 0;
	public PendingIntent contentIntent = null;
	public boolean autoCancel = true;
	public int number = 0;
	public String[] lines = null;
	public boolean silent = false;
	public int messageCount = 1;
	public PendingIntent deleteIntent = null;
	public boolean showProgress = false;
	public int progressMax = 0;
	public int progress = 0;
	public boolean progressIndeterminate = false;

	public PushBuilder(Context c)
	{
		this.context = c;
		this.when = System.currentTimeMillis();
	}

	public abstract Notification buildNotification();
}
