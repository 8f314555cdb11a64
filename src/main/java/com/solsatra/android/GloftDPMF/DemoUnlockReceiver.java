/*
 * On any broadcast, sets SMSUtils.debugUnlocked when the is_debug_mode resource is true and
 * otherwise does nothing. CheckRuleforPromo returns false whatever context it gets.
 */
package com.solsatra.android.GloftDPMF;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solsatra.android2d.demounlocker.SMSUtils;

public class DemoUnlockReceiver extends BroadcastReceiver {
	public void onReceive(Context context, Intent intent) {
		if (context.getResources().getBoolean(R.integer.is_debug_mode)) {
			SMSUtils.debugUnlocked = true;
		}
	}

	public static boolean CheckRuleforPromo(Context context) {
		return false;
	}
}
