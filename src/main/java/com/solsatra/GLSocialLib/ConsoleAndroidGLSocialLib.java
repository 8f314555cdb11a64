package com.solsatra.GLSocialLib;

import android.util.Log;

public class ConsoleAndroidGLSocialLib
{
	public static final String TAG = "GLSocialLib";

	public static void Log_Debug(String message)
	{
		Log.d(TAG, message);
	}

	public static void Log_Major_Error(String message)
	{
		Log.e(TAG, message);
	}

	public static void Log_Fatal_Error(String message)
	{
		Log.println(Log.ASSERT, TAG, message);
	}
};
