/*
 * Runs a background thread with its own message loop, and publishes its Handler in the static
 * m_handler so other code can post work to run there. m_handler stays null until run has prepared
 * the Looper and built the Handler. Code that posts must therefore start the thread and wait until
 * the field is set. Looper.loop blocks until the looper quits; any Throwable is logged and the
 * thread ends.
 */
package com.solsatra.GLSocialLib.facebook;

import android.os.Handler;
import android.os.Looper;

import com.solsatra.GLSocialLib.ConsoleAndroidGLSocialLib;

public class FacebookAndroidGLSocialLibThread extends Thread
{
	/**
	 * Static and shared, so starting a second instance of this thread replaces the handler of the
	 * first.
	 */
	public static Handler m_handler = null;

	public void run()
	{
		try
		{
			ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: FacebookAndroidGLSocialLibThread Looper.prepare()");
			// A Handler built with no arguments binds to the current thread's Looper, so prepare
			// has to run before it.
			Looper.prepare();	
			
			ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: FacebookAndroidGLSocialLibThread m_handler = new Handler()");
			m_handler = new Handler();		
		
			ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: FacebookAndroidGLSocialLibThread Looper.loop();");
			Looper.loop();
			
			ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: FacebookAndroidGLSocialLibThread end loop");
		}
		catch (Throwable e)
		{
			ConsoleAndroidGLSocialLib.Log_Major_Error("FacebookAndroidGLSocialLib: FacebookAndroidGLSocialLibThread halted due to an error" + e.toString());
		}
	}
}
