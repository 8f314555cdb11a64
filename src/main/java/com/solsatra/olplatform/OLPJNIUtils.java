/*
 * Static helpers that answer a memory query and a browser user-agent query using the Activity
 * stored by SetActivity; both return a neutral value (0 or an empty string) until that call has
 * happened.
 */
package com.solsatra.olplatform;

import android.app.Activity;
import android.app.ActivityManager;
import android.webkit.WebView;

public class OLPJNIUtils {
    
    public static Activity activity;

    public static volatile String userAgent = "";
    
    public static void SetActivity(Activity newActivity)
    {
        activity = newActivity;
    }
    
    /**
     * Returns device-wide RAM in use as totalMem minus availMem, in bytes, e.g. 4,000,000,000
     * total and 1,500,000,000 available gives 2.5e9.
     */
    public static float GetApplicationUsedMemory() {
        
        if (activity == null) {
            return 0.0f;
        }
        
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        
        ActivityManager am = (ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE);
        am.getMemoryInfo(memoryInfo);
        
        return memoryInfo.totalMem - memoryInfo.availMem;
    }
    
    public static String GetWebViewUserAgent() {
        
        if (activity == null) {
            return "";
        }
        
        if (!userAgent.isEmpty()) {
            return userAgent;
        }
        
        // The WebView must be built on the UI thread, so from another thread this only queues the
        // work and returns the cache as it stands, empty until the runnable has run; a later call
        // then returns the stored string.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    WebView wv = new WebView(activity);
                    userAgent = wv.getSettings().getUserAgentString();
                    wv.destroy();
                } catch (Exception e) {
                    userAgent = "";
                }
            }
        });
        
        return userAgent;
    }
}
