package com.solsatra.android.GloftDPMF;

import android.app.Activity;

public class UtilsWrapper
{
  public static Activity activity;

  public static void setActivity(Activity newActivity)
  {
    activity = newActivity;
  }

  public static Activity getActivity()
  {
    return activity;
  }

  /** The display's rotation, one of Surface.ROTATION_0 to ROTATION_270 (3). */
  public static int GetOrientation()
  {
    return activity.getWindowManager().getDefaultDisplay().getRotation();
  }
}
