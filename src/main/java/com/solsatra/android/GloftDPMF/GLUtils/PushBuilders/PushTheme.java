package com.solsatra.android.GloftDPMF.GLUtils.PushBuilders;

import com.solsatra.android.GloftDPMF.R;

public class PushTheme
{
	/** The large icon of a push notification: the game's icon. */
	public static int getIcon()
	{
		return R.drawable.icon;
	}
}
