/*
 * Static entry points between native code and the popup web view: native calls in to set up, size,
 * show, hide and destroy the view and to run JavaScript, and the On* and Log methods call back out
 * through the native declarations. Setup order matters: InitBridgeLibrary stores the Activity and
 * layout, InitPopUps creates the view component, SetPopUpsViewSize gives it bounds, and only then
 * can ShowPopUpsView build the web view. View work is posted to the UI thread, and the static
 * activity here is separate from the manager's activity, which DestroyPopUps clears.
 */
package com.solsatra.popupslib;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.RelativeLayout;

import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class PopUpsBridgeClass {

    /**
     * Set by InitBridgeLibrary even when null and not cleared by DestroyPopUps; ShowPopUpsView,
     * DestroyPopUps and HidePopUpsView post through it.
     */
    public static Activity activity;
    
    // Native functions
    public static native void nativeOnScreenSizeChanged();
    public static native void nativeOnDownloadState(int state);
    public static native void nativeOnAssetTracking(String json);
    public static native void nativeOnViewState(int viewState);
    public static native void nativeOnErrorMessage(int errorCode);
    public static native void nativeOnJavaScriptEvaluation(String json, long functionPtr);
    public static native void nativeLog(int logLevel, String message, String filename, int line);
    
    // Initializing the bridge class
    public static void InitBridgeLibrary(Activity mainActivity, RelativeLayout mainLayout) {
        // The manager is wired up only when both arguments are present; otherwise native receives
        // E_UNDEFINED (-1) and the manager keeps whatever it had.
        PopUpsManager manager = PopUpsManager.GetInstance();
        
        if (mainActivity != null && mainLayout != null) {
            manager.activity = mainActivity;
            manager.layout = mainLayout;
        } else {
            OnErrorMessage(PopUpsManager.PopUpsError.E_UNDEFINED.code);
        }
        
        activity = mainActivity;
    }
    
    public static boolean InitPopUps() {        
        // Replaces any existing component without destroying its web view, so run DestroyPopUps
        // first when re-initialising; the new component has no bounds until SetPopUpsViewSize.
        PopUpsManager manager = PopUpsManager.GetInstance();
        manager.viewComponent = new PopUpsViewComponent(manager);
        return true;
    }
    
    // Control container size
    public static void SetPopUpsViewSize(int x, int y, int width, int height) {
        final PopUpsViewComponent component = PopUpsManager.GetInstance().viewComponent;
        
        if (component != null) {
            // Bounds are stored on the calling thread at once and the runnable reads
            // component.bounds when it runs, so the latest call's size wins; createWebView uses
            // these bounds even when the resize below is rejected.
            component.bounds = component.new Bounds(x, y, width, height);
            
            component.manager.activity.runOnUiThread(new Runnable(){
                    // A field of the runnable starting false, so orientations other than landscape
                    // and portrait, and square sizes, count as valid.
                    boolean invalid = false;
                @Override
                public void run() {
                    PopUpsViewComponent.Bounds bounds = component.bounds;
                    int orientation = component.manager.activity.getResources().getConfiguration().orientation;
                	
                	// Rejects sizes that contradict the current orientation: in portrait, width
                	// 1920 and height 1080 is invalid and nothing is resized, while 1080 by 1920
                	// is applied.
                	if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
	    				if(bounds.width < bounds.height) {
	    					invalid = true;
	    				} else {
	    					invalid = false;
	    				}
	    			} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
	    				if(bounds.width > bounds.height) {
	    					invalid = true;
	    				} else {
	    					invalid = false;
	    				}
	    			} else if (orientation == Configuration.ORIENTATION_UNDEFINED) {
	    				invalid = false;
	    			}
                    // The container gets fresh parameters without alignment rules, while the web
                    // view below reuses the parameters from createWebView so its ALIGN_PARENT
                    // rules survive.
                    if (component.container != null) {
                    	if(!invalid) {
                    		component.container.setLayoutParams(new RelativeLayout.LayoutParams( bounds.width, bounds.height));	
                    	}
                    }
                    if (component.layoutParams != null && component.webView != null && !invalid) {
                        component.layoutParams.width = bounds.width;
                        component.layoutParams.height = bounds.height;
                        
                        component.webView.setLayoutParams(component.layoutParams);
                    }
                }
            });
        }
    }
    
    // Show view
    public static int ShowPopUpsView(final String localPath) {
        
        FutureTask<PopUpsManager.PopUpsError> postTask = null;
        PopUpsManager.PopUpsError error = PopUpsManager.PopUpsError.E_UNDEFINED;
        
        // The view is built on the UI thread while the caller blocks on get() until it finishes;
        // called from the UI thread itself, runOnUiThread runs the task at once so get() does not
        // wait.
        try {
            postTask = new FutureTask<PopUpsManager.PopUpsError>( 
                new Callable<PopUpsManager.PopUpsError>() {
                    @Override
                    public PopUpsManager.PopUpsError call() {
                        PopUpsManager manager = PopUpsManager.GetInstance();
                        PopUpsManager.PopUpsError result;
                        
                        if (manager.viewComponent == null) {
                            // No component means InitPopUps was not called or DestroyPopUps
                            // cleared it; native gets E_FAILED_TO_CREATE_WEBVIEW (6) both as an
                            // error message and as the return value.
                            result = PopUpsManager.PopUpsError.E_FAILED_TO_CREATE_WEBVIEW;
                            OnErrorMessage(result.code);
                        } else {
                            result = manager.viewComponent.showComponent(true, localPath);
                        }
                        
                        return result;
                    }
                } );
            
            // Execute the show in ui message looper thread 
            activity.runOnUiThread(postTask);
        
            // wait for the show to complete and get result
            error = postTask.get();

        } catch (Exception e) {       
        }

        // Any exception, such as a null static activity or an interrupted wait, leaves error at
        // E_UNDEFINED so the caller receives -1; a started load returns 0.
        return error.code;
    }
    
    // Destroy view
    public static void DestroyPopUps() {
        // Tears down on the UI thread: the web view is hidden, its container detached from the
        // layout and the web view destroyed before the references are dropped.
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                final PopUpsManager manager = PopUpsManager.GetInstance();
                PopUpsViewComponent viewComponent = manager.viewComponent;
                
                if (viewComponent != null && manager.activity != null) {
                    
                    if (viewComponent.webView != null) {
                        viewComponent.webView.setVisibility(View.GONE);
                        
                        viewComponent.manager.layout.removeView(viewComponent.container);
                        
                    	viewComponent.container.removeView(viewComponent.webView);
                        viewComponent.webView.destroy();
                        viewComponent.webView = null;
                        viewComponent.container = null;
                    }
                    
                    viewComponent.client = null;
                	
                    // Already on the UI thread here, so this runs at once and the dialog is
                    // dismissed before the manager fields are cleared below.
                    manager.activity.runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            // Hides the progress dialog, if any
                            if (manager.progressDialog != null) {
                                manager.progressDialog.dismiss();
                                manager.progressDialog = null;
                            }
                        }
                    });
                    
                    // With activity and layout cleared, InitBridgeLibrary and InitPopUps must run
                    // again before another show; this class's static activity stays set.
                    manager.viewComponent = null;
                    manager.layout = null;
                    manager.activity = null;
                }
            }
        });
    }
    
    // Hide view
    public static void HidePopUpsView()
    {
        // Does nothing before InitBridgeLibrary has stored an Activity.
        if (activity != null)
        {
            activity.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    // DestroyPopUps may have cleared the component.
                    PopUpsViewComponent component = PopUpsManager.GetInstance().viewComponent;
                    if (component != null) {
                        component.hide();
                    }
                }
            });
        }
    }
    
    // View state getter
    public static int PopUpsViewState() {
        return PopUpsManager.GetInstance().PopUpsViewState();
    }
    
    // Evaluate js
    public static void CallJavascript(String js) {
        // Fire-and-forget: the component runs the code through loadUrl and no result comes back;
        // EvaluateJavascript is the path that returns a value.
        PopUpsViewComponent component = PopUpsManager.GetInstance().viewComponent;
        
        if (component != null) {
            component.evaluateJavascript(js);
        }
    }
    
    // Evaluate js with return callback
    public static void EvaluateJavascript(String js, final long function) {
        // function is an opaque value handed back unchanged to nativeOnJavaScriptEvaluation
        // together with the result string, so native can match the answer to its request.
        final PopUpsViewComponent component = PopUpsManager.GetInstance().viewComponent;
        
        if (component != null) {
            Log(1, "Calling Javascript: " + js, "C:/_Project/trunk_GE1_Update/sources/trident/sources/libs/PopUpsLib/src/PopUpsLib/os/android/PopUpsViewComponent.java", 105 );
            
            if (component.webView != null) {
                final String jscode = "javascript:" + js;
                component.webView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the UI thread because DestroyPopUps may have run since
                        // posting; in that case, or with no web view at call time, native never
                        // receives the callback.
                        if (component.webView != null) {
                            component.webView.evaluateJavascript(jscode, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                    OnJavaScriptEvaluation(value, function);
                                }
                            });
                        }
                    }
                });
            }
        }
    }
    
    /**
     * Each argument is a 0-255 channel, e.g. (0, 0, 0, 0) gives the fully transparent background
     * that createWebView sets.
     */
    public static void SetBackgroundColor( final int a, final int r, final int g, final int b ) {
        // Set on the UI thread, and only while there is a web view, as in EvaluateJavascript.
        final PopUpsViewComponent component = PopUpsManager.GetInstance().viewComponent;
        
        if (component != null && component.webView != null) {
            component.webView.post(new Runnable() {
                @Override
                public void run() {
                    if (component.webView != null) {
                        component.webView.setBackgroundColor( Color.argb( a, r, g, b ) );
                    }
                }
            });
        }
    }
    
    public static void OpenBrowser(String url) {

        Log(1, "PopUpsAndroid", "C:/_Project/trunk_GE1_Update/sources/trident/sources/libs/PopUpsLib/src/PopUpsLib/os/android/PopUpsBridgeClass.java", 63 );
        
        PopUpsManager instance = PopUpsManager.GetInstance();
        
        // Null or empty URLs are ignored without any report.
        if (url == null || url.isEmpty()) {
            return;
        }
        
        // Opened through the manager's Activity, which DestroyPopUps clears; any exception, such
        // as no app able to handle the URL, is swallowed.
        try {
            
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            instance.activity.startActivity(intent);
            
        }catch(Exception e){
        }
    }

    public static void OnControllerEvent(int what, double arg2) {
        // Locale.US keeps a dot as the decimal separator in the generated JavaScript: what 3 and
        // arg2 0.5 give onControllerEvent(3, 0.500000).
        CallJavascript( String.format( Locale.US, "onControllerEvent(%d, %f)", what, arg2 ) );
    }
    
    /// Interaction with native code
    public static void onScreenSizeChanged() {
        // Makes sure the manager singleton exists before native is told of the size change.
        PopUpsManager.GetInstance();
        nativeOnScreenSizeChanged();
    }
    
    /**
     * The On* methods pass their arguments unchanged to the matching native method; state and
     * error values are the PopUpsManager enum codes.
     */
    public static void OnDownloadState(int state) {
        nativeOnDownloadState(state);
    }
    
    public static void OnAssetTracking(String point) {
        nativeOnAssetTracking(point);
    }
    
    public static void OnViewState(int viewState) {
        nativeOnViewState(viewState);
    }
    
    public static void OnErrorMessage(int errorCode) {
        nativeOnErrorMessage(errorCode);
    }
    
    public static void OnJavaScriptEvaluation(String json, long function) {
        nativeOnJavaScriptEvaluation(json, function);
    }
    
    /**
     * The calls in this code pass level 1, 2 or 3, with 3 used for load failures and caught
     * exceptions.
     */
    public static void Log(int logLevel, String message, String filename, int line) {
        nativeLog(logLevel, message, filename, line);
    }
}
