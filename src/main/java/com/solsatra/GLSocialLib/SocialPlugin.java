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
  public boolean onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
  {
    switch (paramInt1)
    {
    default: 
    	return false;
    case FacebookAndroidGLSocialLib.LOGIN_REQUEST_CODE: 
    case FacebookAndroidGLSocialLib.SHARE_REQUEST_CODE: 
    case FacebookAndroidGLSocialLib.REQUEST_REQUEST_CODE: 
    case FacebookAndroidGLSocialLib.LIKE_REQUEST_CODE: 

    	this.facebook.onActivityResult(paramInt1, paramInt2, paramIntent);
      return true;
    }
  }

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
  public void onPluginStart(Activity paramActivity, ViewGroup paramViewGroup)
  {
	  this.facebook = new FacebookAndroidGLSocialLib(paramActivity, paramActivity, paramViewGroup);
  }
}
