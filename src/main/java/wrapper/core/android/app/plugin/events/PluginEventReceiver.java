package wrapper.core.android.app.plugin.events;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

/**
 * A plugin of MainActivity: started with the activity and its main layout, then told of the
 * activity's pause, resume, stop, destroy and activity results.
 */
public interface PluginEventReceiver
{
  public void onPluginStart(Activity activity, ViewGroup layout);

  public void onPause();

  public void onResume();

  public void onStop();

  public void onDestroy();

  /** Returns true when the result was for this plugin. */
  public boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
