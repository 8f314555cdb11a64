/*
 * Builds a notification bound to a channel from the fields held by the base builder, then swaps
 * its collapsed and expanded layouts for copies that carry a background image and a single text
 * colour. A second builder without a channel exists only to produce the expanded big-text layout.
 * Both layouts get the same background view and tint before they are attached to the first
 * builder.
 */
package app.push;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.RemoteViews;

import com.solsatra.android.GloftDPMF.GLUtils.PushBuilders.PushBuilder;
import com.solsatra.android.GloftDPMF.GLUtils.PushBuilders.PushTheme;
import com.solsatra.android.GloftDPMF.PushNotification.RemoteImageManager;
import com.solsatra.android.GloftDPMF.PushNotification.SimplifiedAndroidUtils;
import com.solsatra.android.GloftDPMF.R;

public class ChannelPushBuilder extends PushBuilder {
    public ChannelPushBuilder(Context c) {
        super(c);
    }

    @Override
    public Notification buildNotification() {
        Notification.Builder builder = new Notification.Builder(this.context, this.channelId);
        builder.setContentTitle(this.title).setContentText(this.text).setSmallIcon(R.drawable.pn_status_icon)
                .setWhen(this.when).setContentIntent(this.contentIntent).setTicker(this.title).setAutoCancel(this.autoCancel)
                .setChannelId(this.channelId).setNumber(this.number);
        // The inbox style is used only for two or more lines; null, empty or single-line input
        // keeps the plain text.
        if (!(this.lines == null || this.lines.length <= 1)) {
            Notification.InboxStyle inbox = new Notification.InboxStyle();
            inbox.setBigContentTitle(this.title);
            // Lines are added from last to first, so {a, b, c} shows as c, b, a.
            for (int i = this.lines.length - 1; i >= 0; i--) {
                inbox.addLine(this.lines[i]);
            }
            builder.setStyle(inbox);
        }
        if (!this.silent) {
            builder.setDefaults(Notification.DEFAULT_ALL);
        }
        Bitmap icon = BitmapFactory.decodeResource(this.context.getResources(), PushTheme.getIcon());
        builder.setLargeIcon(icon);
        // A count above one overrides the number set earlier; 0 or 1 leaves this.number in place.
        if (this.messageCount > 1) {
            builder.setNumber(this.messageCount);
        }
        if (this.deleteIntent != null) {
            builder.setDeleteIntent(this.deleteIntent);
        }
        if (this.showProgress) {
            builder.setProgress(this.progressMax, this.progress, this.progressIndeterminate);
        }
        // The default tint is opaque ARGB(255, 82, 57, 64). A custom colour replaces it only when
        // it is enabled and present, and Color.parseColor throws IllegalArgumentException on a
        // string it cannot read.
        int tcolor = Color.argb(255, 82, 57, 64);
        if (SimplifiedAndroidUtils.useCustomColor && SimplifiedAndroidUtils.customColor != null) {
            tcolor = Color.parseColor(SimplifiedAndroidUtils.customColor);
        }
        builder.setColor(tcolor);
        // Falls back to the packaged background when no remote asset is loaded.
        Bitmap background = RemoteImageManager.GetAsset();
        if (background == null) {
            background = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.pn_default_background);
        }
        // Taken before any custom view is set, so this is the builder's own standard layout.
        RemoteViews customContentView = builder.createContentView();
        // second builder only used to obtain the expanded layout
        Notification.Builder customContentBuilder = new Notification.Builder(this.context);
        customContentBuilder.setContentTitle(this.title).setContentText(this.text).setSmallIcon(R.drawable.pn_status_icon)
                .setLargeIcon(icon).setWhen(this.when).setContentIntent(this.contentIntent).setTicker(this.title).setAutoCancel(this.autoCancel)
                .setChannelId(this.channelId).setNumber(this.number).setColor(tcolor)
                .setStyle(new Notification.BigTextStyle().bigText(this.text));
        RemoteViews bigContentView = customContentBuilder.createBigContentView();
        RemoteViews bgView = new RemoteViews(this.context.getPackageName(), R.layout.background_pn_imageview);
        bgView.setImageViewBitmap(R.id.remoteview_notification_background, background);
        // The background view goes into the view whose id matches the root of the inflated layout.
        customContentView.addView(LayoutInflater.from(this.context).inflate(customContentView.getLayoutId(), null).getId(), bgView);
        // Each system text id is resolved by name at run time and recoloured through setTextColor,
        // so title, text, time and first line all share tcolor.
        customContentView.setInt(this.context.getResources().getIdentifier("android:id/text", "id", this.context.getPackageName()), "setTextColor", tcolor);
        customContentView.setInt(this.context.getResources().getIdentifier("android:id/title", "id", this.context.getPackageName()), "setTextColor", tcolor);
        customContentView.setInt(this.context.getResources().getIdentifier("android:id/time", "id", this.context.getPackageName()), "setTextColor", tcolor);
        customContentView.setInt(this.context.getResources().getIdentifier("android:id/text_line_1", "id", this.context.getPackageName()), "setTextColor", tcolor);
        // The expanded layout gets the same background and tint, with big_text in place of text.
        bigContentView.addView(LayoutInflater.from(this.context).inflate(bigContentView.getLayoutId(), null).getId(), bgView);
        bigContentView.setInt(this.context.getResources().getIdentifier("android:id/big_text", "id", this.context.getPackageName()), "setTextColor", tcolor);
        bigContentView.setInt(this.context.getResources().getIdentifier("android:id/title", "id", this.context.getPackageName()), "setTextColor", tcolor);
        bigContentView.setInt(this.context.getResources().getIdentifier("android:id/time", "id", this.context.getPackageName()), "setTextColor", tcolor);
        bigContentView.setInt(this.context.getResources().getIdentifier("android:id/text_line_1", "id", this.context.getPackageName()), "setTextColor", tcolor);
        // Both custom views are set last, so build uses these modified layouts.
        builder.setCustomContentView(customContentView);
        builder.setCustomBigContentView(bigContentView);
        return builder.build();
    }
}
