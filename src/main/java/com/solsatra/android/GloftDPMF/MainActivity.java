package com.solsatra.android.GloftDPMF;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.solsatra.GLSocialLib.SocialPlugin;
import com.solsatra.android.GloftDPMF.GLUtils.SUtils;
import com.solsatra.android.GloftDPMF.GLUtils.VirtualKeyboard;
import com.solsatra.android.GloftDPMF.PackageUtils.LogoViewPlugin;
import com.solsatra.olplatform.OLPJNIUtils;
import com.solsatra.popupslib.PopUpsBridgeClass;
import com.solsatra.popupslib.PopUpsManager;

import java.util.ArrayList;

import app.ui.AudioFocusListener;

import wrapper.core.android.app.plugin.events.PluginEventReceiver;

/**
 * The launcher activity: shows mainLayout, starts the plugins on it and tells them of its
 * life cycle, and hands itself and the layout to the classes the engine calls.
 */
public class MainActivity extends BaseActivity
{
  public RelativeLayout mainLayout;
  public RelativeLayout loadingOverlay;
  public ArrayList<PluginEventReceiver> plugins = new ArrayList<PluginEventReceiver>();
  public AudioFocusListener audioFocusListener;

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // A restore after out of memory has already restarted through a new MainActivity.
    if (isFinishing())
      return;
    SUtils.setActivity(this);
    UtilsWrapper.setActivity(this);
    OLPJNIUtils.SetActivity(this);
    mainLayout = new RelativeLayout(this);
    // The game's surface takes the key input, and gets the focus back from the keyboard.
    mainLayout.setFocusable(true);
    mainLayout.setFocusableInTouchMode(true);
    setContentView(mainLayout);
    mainLayout.requestFocus();
    VirtualKeyboard.parentLayout = mainLayout;
    PopUpsBridgeClass.InitBridgeLibrary(this, mainLayout);
    plugins.add(new SocialPlugin());
    plugins.add(new AndroidLayerUtils());
    plugins.add(new LogoViewPlugin());
    for (PluginEventReceiver plugin : plugins)
      plugin.onPluginStart(this, mainLayout);
    audioFocusListener = new AudioFocusListener();
    AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
    audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
  }

  public void onPause()
  {
    super.onPause();
    for (PluginEventReceiver plugin : plugins)
      plugin.onPause();
  }

  public void onResume()
  {
    super.onResume();
    for (PluginEventReceiver plugin : plugins)
      plugin.onResume();
  }

  public void onStop()
  {
    super.onStop();
    for (PluginEventReceiver plugin : plugins)
      plugin.onStop();
  }

  public void onDestroy()
  {
    super.onDestroy();
    for (PluginEventReceiver plugin : plugins)
      plugin.onDestroy();
  }

  public void onBackPressed()
  {
    // While a web pop-up shows, Back goes to its page and the game stays open.
    if (PopUpsManager.IsPopupShow())
      PopUpsManager.handleBackKey();
    else
      super.onBackPressed();
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // The first plugin that takes the result ends the search.
    for (PluginEventReceiver plugin : plugins)
      if (plugin.onActivityResult(requestCode, resultCode, data))
        return;
  }
}
