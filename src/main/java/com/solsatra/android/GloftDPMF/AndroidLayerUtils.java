/*
 * Provides a plugin receiver whose lifecycle hooks do nothing, plus static helpers for a blocking
 * modal alert and for the device region. ShowAlert builds and shows a non-cancelable dialog on the
 * UI thread and blocks its caller until the dialog is on screen. The static dialog field is set
 * when the alert is shown and cleared when its button is tapped, and IsAlertVisible reads that
 * field.
 */
package com.solsatra.android.GloftDPMF;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;

import com.solsatra.android.GloftDPMF.GLUtils.Device;
import com.solsatra.android.GloftDPMF.GLUtils.SUtils;

import wrapper.core.android.app.plugin.events.PluginEventReceiver;

public class AndroidLayerUtils
  implements PluginEventReceiver
{
  public static AlertDialog dialog;

  @Override
  public void onPause()
  {
  }

  @Override
  public void onResume()
  {
  }

  @Override
  public void onStop()
  {
  }

  @Override
  public void onDestroy()
  {
  }

  @Override
  public void onPluginStart(Activity activity, ViewGroup layout)
  {
  }

  @Override
  public boolean onActivityResult(int requestCode, int resultCode, Intent data)
  {
    return false;
  }

  public static boolean IsAlertVisible()
  {
    return dialog != null;
  }

  public static void ShowAlert(final String title, final String message, final String buttonText)
  {
    Runnable showTask = new Runnable()
    {
      public void run()
      {
    	  dialog = new AlertDialog.Builder(SUtils.getActivity())
        .setTitle(title)  // alert title
        .setMessage(message)// alert message
        .setCancelable(false)
        .setPositiveButton(buttonText, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
        	  // Because the dialog is not cancelable, tapping this button is the only path that
        	  // clears the field.
        	  AndroidLayerUtils.dialog = null;
          }
        }).show();   
        // Here "this" is showTask itself, so this is the same monitor the caller waits on.
        synchronized (this)
        {
          notify();
        }
      }
    };
    // The caller holds the lock while posting the task, and wait releases it. The UI thread can
    // only notify after the wait has begun, so the wakeup cannot be missed.
    synchronized (showTask)
    {
      SUtils.runOnUiThread(showTask);
      try
      {
        // Returns once the dialog is shown, not when it is dismissed; an interrupt also ends the
        // wait silently.
        showTask.wait();
      }
      catch (InterruptedException e)
      {
      }
    }
  }

  static public String GetDeviceRegion()
  {
	  return Device.retrieveDeviceRegion();
  }
}
