package com.solsatra.android2d.demounlocker;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.solsatra.android2d.igp.IGP;

/**
 * The device side of an SMS purchase.
 */
public class SMSDevice {

	/** The SIM state from the telephony service (TelephonyManager.SIM_STATE_*). */
	public int getSimState() {
		return ((TelephonyManager) IGP.appContext
				.getSystemService(Context.TELEPHONY_SERVICE)).getSimState();
	}
}
