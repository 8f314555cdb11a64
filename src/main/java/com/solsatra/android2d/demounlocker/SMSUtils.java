package com.solsatra.android2d.demounlocker;

/**
 * State of the demo unlock.
 */
public class SMSUtils {
	/** Set only by the debug-unlock broadcast, and only in a debug build (is_debug_mode 1). */
	public static boolean debugUnlocked = false;
}
