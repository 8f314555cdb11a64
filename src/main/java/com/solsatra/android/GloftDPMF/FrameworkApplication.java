/*
 * Keeps the application Context in a static field for code that has no Context of its own.
 * onCreate stores it. getContext() throws ContextException if called before that, while
 * getContext(Activity) fills the field lazily from the activity. attachBaseContext installs
 * MultiDex only below Lollipop, since later releases load multiple dex files natively.
 */
package com.solsatra.android.GloftDPMF;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import androidx.multidex.MultiDex;

public class FrameworkApplication extends Application {
	public static Context context;

	public static Context getContext() {
		if (FrameworkApplication.context == null)
			throw new ContextException(
					"getContext() FrameworkApplication.context == null");

		return FrameworkApplication.context;
	}

	public static Context getContext(Activity activity) {
		// Lets code running in an activity obtain the context even if Application.onCreate has not
		// stored it yet.
		if (FrameworkApplication.context == null) {

			FrameworkApplication.context = activity.getApplicationContext();

			if (FrameworkApplication.context == null)
				throw new ContextException(
						"getContext(Activity) FrameworkApplication.context == null");

		}
		return FrameworkApplication.context;
	}

	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static class ContextException extends RuntimeException {
		public ContextException(final String msg) {
			super(msg);
		}
	}
}
