/*
 * Provides a base Activity that restarts the app from its MainActivity when recreated from saved
 * state. It also finishes itself when a fixed broadcast action arrives, so every activity derived
 * from it can be closed at once. The receiver is registered only on a fresh start, and the
 * registered flag makes onDestroy unregister it only in that case.
 */
package com.solsatra.android.GloftDPMF;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

public class BaseActivity extends Activity
{
  public static final IntentFilter intentFilter = createIntentFilter();
  public BroadcastReceiver receiver = new ActivityFinishReceiver();
  public boolean registered = false;

  public void onCreate(Bundle savedInstanceState)
  {
    registered = false;
    super.onCreate(savedInstanceState);
    String className = getClass().getSimpleName();
    Log.d("BaseActivity", "onCreate className = " + className);
    Log.d("BaseActivity", "savedInstanceState = null? " + (savedInstanceState == null));
    // A non-null bundle means Android is recreating this activity from saved state. Instead of
    // restoring, the app's MainActivity is relaunched with StartFromOutMem set to Yes.
    if (savedInstanceState != null)
    {
      Log.d("BaseActivity", "className = " + className + " START FROM OUT OF MEMORY");
      Intent intent = new Intent();
      intent.putExtra("StartFromOutMem", "Yes");
      intent.setClassName(getPackageName(), getPackageName() + ".MainActivity");
      // NEW_TASK with CLEAR_TASK clears the existing task's activities before MainActivity starts.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      startActivity(intent);
      finish();
      // registered is still false here, so this call does not unregister a receiver that was never
      // registered.
      onDestroy();
      return;
    }
    // Set before registering so that onDestroy knows the receiver must be removed.
    registered = true;
    registerReceiver(receiver, intentFilter);
  }

  public void onDestroy()
  {
    super.onDestroy();
    if (registered)
    {
      registered = false;
      unregisterReceiver(receiver);
    }
  }

  public static IntentFilter createIntentFilter()
  {
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.solsatra.android.wrapper.FISH_ALL_ACTIVITIES_RUNNING.com.solsatra.android.GloftDPMF");

    return filter;
  }

  public void onResume()
  {
    super.onResume();
  }

  public void onWindowFocusChanged(boolean hasFocus)
  {
    super.onWindowFocusChanged(hasFocus);
  }

  public class ActivityFinishReceiver extends BroadcastReceiver
  {
    public void onReceive(Context context, Intent intent)
    {
      // The action string has to stay identical to the one in createIntentFilter.
      if (intent.getAction().equals("com.solsatra.android.wrapper.FISH_ALL_ACTIVITIES_RUNNING.com.solsatra.android.GloftDPMF"))
        BaseActivity.this.finish();
    }
  }
}
