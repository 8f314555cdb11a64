/*
 * Forwards Activity results to the Facebook helper that onPluginStart creates. onActivityResult
 * claims the four Facebook request codes and passes them to that helper, returning true to mark
 * them handled. Any other code returns false for other receivers. onPluginStart must run before a
 * Facebook result arrives, because the facebook field is null until then.
 */
package com.solsatra.GLSocialLib;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.solsatra.GLSocialLib.facebook.FacebookAndroidGLSocialLib;

import wrapper.core.android.app.plugin.events.PluginEventReceiver;

public class SocialPlugin implements PluginEventReceiver
{
  public FacebookAndroidGLSocialLib facebook = null;

  @Override
  public boolean onActivityResult(int requestCode, int resultCode, Intent data)
  {
    switch (requestCode)
    {
    default: 
    	return false;
    case FacebookAndroidGLSocialLib.LOGIN_REQUEST_CODE: 
    case FacebookAndroidGLSocialLib.SHARE_REQUEST_CODE: 
    case FacebookAndroidGLSocialLib.REQUEST_REQUEST_CODE: 
    case FacebookAndroidGLSocialLib.LIKE_REQUEST_CODE: 

    	this.facebook.onActivityResult(requestCode, resultCode, data);
      return true;
    }
  }

  /**
   * These lifecycle callbacks do nothing; only plugin start and activity results involve this
   * plugin.
   */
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
  public void onPluginStart(Activity activity, ViewGroup mainLayout)
  {
	  this.facebook = new FacebookAndroidGLSocialLib(activity, activity, mainLayout);
  }
}
