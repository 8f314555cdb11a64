/*
 * Builds a notification without a channel from the base builder's fields, choosing one expanded
 * style and one sound setup. The style falls from big picture, to inbox, to the big-text style set
 * first. Sound is skipped during quiet time or for silent messages; otherwise a named raw resource
 * or the full default set is used.
 */
package app.push;

import android.app.Notification;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.solsatra.android.GloftDPMF.GLUtils.PushBuilders.PushBuilder;
import com.solsatra.android.GloftDPMF.GLUtils.PushBuilders.PushTheme;
import com.solsatra.android.GloftDPMF.PushNotification.DontDisturbPolicy;
import com.solsatra.android.GloftDPMF.PushNotification.RemoteImageManager;
import com.solsatra.android.GloftDPMF.PushNotification.SimplifiedAndroidUtils;
import com.solsatra.android.GloftDPMF.R;

public class StandardPushBuilder extends PushBuilder {
    public StandardPushBuilder(Context c) {
        super(c);
    }

    @Override
    public Notification buildNotification() {
        Notification.Builder builder = new Notification.Builder(this.context);
        builder.setContentTitle(this.title).setContentText(this.text).setSmallIcon(R.drawable.pn_status_icon)
                .setWhen(this.when).setContentIntent(this.contentIntent).setTicker(this.title).setAutoCancel(this.autoCancel)
                .setStyle(new Notification.BigTextStyle().bigText(this.text));
        // Big picture needs the flag, a picture setting and a loaded remote asset, and it replaces
        // the big-text style set above.
        if (SimplifiedAndroidUtils.useBigPicture && SimplifiedAndroidUtils.bigPicture != null && RemoteImageManager.GetAsset() != null) {
            Notification.BigPictureStyle bigPicture = new Notification.BigPictureStyle();
            bigPicture.setBigContentTitle(this.title);
            bigPicture.setSummaryText(this.text);
            bigPicture.bigPicture(RemoteImageManager.GetAsset());
            builder.setStyle(bigPicture);
        } else if (!(this.lines == null || this.lines.length <= 1)) {
            Notification.InboxStyle inbox = new Notification.InboxStyle();
            inbox.setBigContentTitle(this.title);
            // Lines are added in reverse, so {a, b, c} appears as c, b, a.
            for (int i = this.lines.length - 1; i >= 0; i--) {
                inbox.addLine(this.lines[i]);
            }
            builder.setStyle(inbox);
        }
        // During the do-not-disturb time, or for a silent message, no defaults or sound are set, so
        // the notification arrives silently.
        boolean quiet = DontDisturbPolicy.isDontDisturbeTime(this.context);
        if (!quiet && !this.silent) {
            if (!SimplifiedAndroidUtils.useCustomSound || SimplifiedAndroidUtils.customSound == null) {
                builder.setDefaults(Notification.DEFAULT_ALL);
            } else {
                try {
                    // The sound name is looked up as a raw resource; 0 means no such resource
                    // exists.
                    int customSound = this.context.getResources().getIdentifier(SimplifiedAndroidUtils.customSound, "raw", this.context.getPackageName());
                    if (customSound > 0) {
                        builder.setSound(Uri.parse("android.resource://" + this.context.getPackageName() + "/raw/" + SimplifiedAndroidUtils.customSound));
                        // the sound is the custom one
                        builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
                    } else {
                        builder.setDefaults(Notification.DEFAULT_ALL);
                    }
                } catch (Exception e) {
                    // Any failure in the lookup falls back to all defaults, so the notification
                    // still sounds.
                    builder.setDefaults(Notification.DEFAULT_ALL);
                }
            }
        }
        builder.setLargeIcon(BitmapFactory.decodeResource(this.context.getResources(), PushTheme.getIcon()));
        // Only counts above one are shown.
        if (this.messageCount > 1) {
            builder.setNumber(this.messageCount);
        }
        if (this.deleteIntent != null) {
            builder.setDeleteIntent(this.deleteIntent);
        }
        // Uses the maximum, the current value and the indeterminate flag as set on the base
        // builder.
        if (this.showProgress) {
            builder.setProgress(this.progressMax, this.progress, this.progressIndeterminate);
        }
        return builder.build();
    }
}
