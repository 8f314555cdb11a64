package com.solsatra.android.GloftDPMF.PushNotification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.push.ChannelPushBuilder;
import app.push.StandardPushBuilder;

import com.solsatra.android.GloftDPMF.GLUtils.PushBuilders.PushBuilder;
import com.solsatra.android.GloftDPMF.R;

/**
 * Receives a push message (action com.solsatra.android.GloftDPMF.PUSH) and posts it as a
 * notification. Extras: "id" (int, the notification id; a new one when absent), "title", "text",
 * "lines" (String[], the inbox lines), "count" (int, messages in the notification), "number"
 * (int), "silent" (boolean), "progress", "progress_max" (int), "progress_indeterminate"
 * (boolean), "content_intent" and "delete_intent" (PendingIntent; the content intent opens the
 * game when absent).
 */
public class PushReceiver extends BroadcastReceiver
{
	private static int lastId = 0;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		PushBuilder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			String channelId = context.getString(R.string.pn_channel_id);
			nm.createNotificationChannel(new NotificationChannel(channelId, context.getString(R.string.pn_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new ChannelPushBuilder(context);
			builder.channelId = channelId;
		}
		else
		{
			builder = new StandardPushBuilder(context);
		}
		builder.title = intent.getStringExtra("title");
		builder.text = intent.getStringExtra("text");
		builder.lines = intent.getStringArrayExtra("lines");
		builder.messageCount = intent.getIntExtra("count", 1);
		builder.number = intent.getIntExtra("number", 0);
		builder.silent = intent.getBooleanExtra("silent", false);
		builder.progressIndeterminate = intent.getBooleanExtra("progress_indeterminate", false);
		builder.showProgress = intent.hasExtra("progress") || builder.progressIndeterminate;
		builder.progress = intent.getIntExtra("progress", 0);
		builder.progressMax = intent.getIntExtra("progress_max", 100);
		builder.deleteIntent = intent.getParcelableExtra("delete_intent");
		builder.contentIntent = intent.getParcelableExtra("content_intent");
		if (builder.contentIntent == null)
		{
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			if (launch != null)
			{
				builder.contentIntent = PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
			}
		}
		nm.notify(intent.getIntExtra("id", ++lastId), builder.buildNotification());
	}
}
