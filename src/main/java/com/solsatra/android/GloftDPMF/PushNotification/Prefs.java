package com.solsatra.android.GloftDPMF.PushNotification;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs
{
	public static final String NAME = "pn_prefs";

	public static SharedPreferences get(Context context)
	{
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}
}
