/*
 * Owns one popup WebView inside a full-size RelativeLayout container added to the manager's
 * layout, and tracks its lifecycle in flags that PopUpsManager turns into a view state.
 * showComponent destroys and rebuilds the web view on every call, loading the given path when
 * showing, and the WebClient decides visibility when the page finishes. A page-initiated
 * navigation, a load error on a visible view or a lost renderer goes through hide, which rebuilds
 * a hidden view and reports E_VS_INVISIBLE to native. Bounds must be set before createWebView
 * runs.
 */
package com.solsatra.popupslib;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.solsatra.android.GloftDPMF.GLUtils.TopLayer;

public class PopUpsViewComponent {
    
    /* Classes */
    public class Bounds {
        
        /**
         * left and top become container padding that places the web view; width and height become
         * its layout size, in pixels.
         */
        public int left;
        public int top;
        public int width;
        public int height;
        
        public Bounds(int left, int top, int width, int height) {
            this.left = left;
            this.top = top;
            this.width = width;
            this.height = height;
        }
    }
    
    public class WebClient extends WebViewClient {

        /**
         * Set true by onLoadFailed and reset by onNavigationStart.
         */
        public boolean failed;
        /**
         * onPageFinished acts only while this is false, and onNavigationStart resets it to false
         * at every page start.
         */
        public boolean loading = false;
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true cancels the navigation; onUrlOverride hides the popup and reports the
            // target URL to native instead.
            return onUrlOverride(url);
        }
        
        @Override
        public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
            onNavigationStart(this, url);
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
        	// Reports E_VS_VISIBLE (2) to native for each finished page, then shows the view only
        	// if showComponent last asked to show; otherwise it stays GONE.
        	if (!loading) {
                PopUpsBridgeClass.OnViewState(PopUpsManager.ViewState.E_VS_VISIBLE.code);

        		PopUpsBridgeClass.Log(1, "Page finished loading " + url, "C:/_Project/trunk_GE1_Update/sources/trident/sources/libs/PopUpsLib/src/PopUpsLib/os/android/PopUpsViewComponent.java", 341 );
        		
        		int newVisiblilty;
        		if (!shown) {
        		    PopUpsBridgeClass.Log(2, "Control not visible", "C:/_Project/trunk_GE1_Update/sources/trident/sources/libs/PopUpsLib/src/PopUpsLib/os/android/PopUpsViewComponent.java", 346 );
        			newVisiblilty = View.GONE;
        			controlVisible = false;
        		} else {
        		    
        		    PopUpsBridgeClass.Log(1, "Control visible", "C:/_Project/trunk_GE1_Update/sources/trident/sources/libs/PopUpsLib/src/PopUpsLib/os/android/PopUpsViewComponent.java", 350 );
        			newVisiblilty = View.VISIBLE;
        			controlVisible = true;
        		}
        		
        		// Set before the visibility change; PopUpsManager and showComponent's UI step use
        		// it to tell a loaded page from one still loading.
        		pageFinished = true;
        		
        		PopUpsBridgeClass.Log(1, "Setting visibility " + newVisiblilty + " expected 0", "C:/_Project/trunk_GE1_Update/sources/trident/sources/libs/PopUpsLib/src/PopUpsLib/os/android/PopUpsViewComponent.java", 356 );
        		view.setVisibility(newVisiblilty);
        	}
        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String url) {
            
        	// onLoadFailed hides the view only when it was visible.
        	onLoadFailed(this, url);
        }
        
        @Override
        public void onReceivedSslError(WebView view, android.webkit.SslErrorHandler handler, android.net.http.SslError error)
        {
            // Leaves the certificate decision to the default WebViewClient handling.
            super.onReceivedSslError(view, handler, error);
        }
        
        @Override
        public boolean onRenderProcessGone (WebView view, android.webkit.RenderProcessGoneDetail detail)
        {
            // Returning true tells the system the app handled the lost renderer; the dead WebView
            // cannot be reused, so hide through onUrlOverride replaces it, and native receives
            // Crash: as the tracked URL.
            super.onRenderProcessGone(view, detail);
            
            onUrlOverride("Crash:");
            
            return true;
        }
    }
    
    /* Members */
    public PopUpsManager manager;
    
    public WebView webView;
    public WebClient client;
    public RelativeLayout container;
    public RelativeLayout.LayoutParams layoutParams;
    /**
     * Set by SetPopUpsViewSize; createWebView reads it, so it must be set before any show or hide
     * rebuilds the view.
     */
    public Bounds bounds;
    
    /**
     * shown is the last value given to showComponent, while controlVisible records whether the web
     * view was last made visible.
     */
    public boolean shown = false;
    public boolean controlVisible = false;
    public boolean navigating = false;
    /**
     * Set when a page finishes and cleared on load failure; createWebView does not reset it, so it
     * carries over across rebuilds.
     */
    public boolean pageFinished = false;
    
    public PopUpsViewComponent(final PopUpsManager parentManager) {
        manager = parentManager;
    }
    
    public final void createWebView() {
        
        // Needs manager.activity, manager.layout and bounds; e.g. bounds (100, 50, 800, 600) pads
        // the container 100 pixels left and 50 top, placing an 800 by 600 web view there.
        container = new RelativeLayout(manager.activity);
        container.setPaddingRelative(bounds.left, bounds.top, 0, 0);
        
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 
                RelativeLayout.LayoutParams.MATCH_PARENT);
        
        manager.layout.addView(container, containerParams);
        
        client = new WebClient();
        
        webView = new WebView(manager.activity);
        // JavaScript is enabled because both JavaScript paths and handleBackKey's redir('exit:')
        // depend on it.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.setWebViewClient(client);
        
        // Page console messages go to native Log at level 1; returning true stops the default
        // console logging.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(android.webkit.ConsoleMessage consoleMessage) {
                String message = "Javascript Console: ";
                message += consoleMessage.message();
                message += " " + consoleMessage.sourceId();
                message += " " + consoleMessage.lineNumber();
                
                PopUpsBridgeClass.Log(1, message, "C:/_Project/trunk_GE1_Update/sources/trident/sources/libs/PopUpsLib/src/PopUpsLib/os/android/PopUpsViewComponent.java", 238 );
                      
                return true;
            }
        });
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setBackgroundColor( Color.TRANSPARENT );
        // Starts hidden and transparent; only onPageFinished or showComponent's UI step makes it
        // visible, and only after a page has finished.
        webView.setVisibility(View.GONE);
        
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        
        layoutParams = new RelativeLayout.LayoutParams(bounds.width, bounds.height);
        // Pinned to the container's top-left so the padding alone sets the position;
        // SetPopUpsViewSize reuses this object to keep these rules.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        
        container.addView(webView, layoutParams);
        
        TopLayer.Present(container);
		webView.bringToFront();
        
		PopUpsBridgeClass.Log(1, "Creating web view", "C:/_Project/trunk_GE1_Update/sources/trident/sources/libs/PopUpsLib/src/PopUpsLib/os/android/PopUpsViewComponent.java", 170 );
    }
    
    public final void destroyWebView() {
        
        // Detaches the container from the manager's layout and destroys the web view; with no web
        // view only client is cleared.
        if (webView != null) {
            webView.setVisibility(View.GONE);
            
            manager.layout.removeView(container);
            
            container = null;
            
            webView.destroy();
            webView = null;
        }
        
        client = null;
    }

    public void evaluateJavascript(String code) {
        
        // Runs code by loading a javascript: URL on the UI thread, giving no result, and is
        // dropped if the web view is gone when the runnable runs.
        final String jscode = "javascript:" + code;
        manager.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    webView.loadUrl(jscode);
                }
            }
        });
    }
    
    /**
     * Returns E_SUCCESSFUL (0) once loading has started, E_UNDEFINED (-1) for every hide request,
     * and E_FAILED_TO_CREATE_WEBVIEW (6) only if no web view exists after creation.
     */
    public PopUpsManager.PopUpsError showComponent(final boolean show, final String localPath) {
        
        PopUpsManager.PopUpsError error = PopUpsManager.PopUpsError.E_UNDEFINED;
        
        // Recorded first so onPageFinished, which runs later, knows whether to reveal the page.
        shown = show;
        
        PopUpsBridgeClass.Log(1, "PopUpsViewComponent.ShowComponent() start", "C:/_Project/trunk_GE1_Update/sources/trident/sources/libs/PopUpsLib/src/PopUpsLib/os/android/PopUpsViewComponent.java", 183 );
        
        // Hiding with no web view changes nothing beyond the flag set above.
        if (!show && webView == null)
        {
            PopUpsBridgeClass.Log(2, "PopUpsViewComponent.ShowComponent() error: (false == bShow && null == webView) is true", "C:/_Project/trunk_GE1_Update/sources/trident/sources/libs/PopUpsLib/src/PopUpsLib/os/android/PopUpsViewComponent.java", 187 );
            
            //Returns leaving by doing nothing
            return error;
        }
        
        if (show)
        {
            PopUpsBridgeClass.Log(1, "PopUpsViewComponent.ShowComponent() creating view", "C:/_Project/trunk_GE1_Update/sources/trident/sources/libs/PopUpsLib/src/PopUpsLib/os/android/PopUpsViewComponent.java", 194 );

            // Rebuilt on every show, so the previous page and its WebClient are discarded before
            // localPath is loaded.
            destroyWebView();
            createWebView();
            
            //Load file
            if (webView != null)
            {
                PopUpsBridgeClass.Log(1, "PopUpsViewComponent.ShowComponent() loading file", "C:/_Project/trunk_GE1_Update/sources/trident/sources/libs/PopUpsLib/src/PopUpsLib/os/android/PopUpsViewComponent.java", 198 );

                if (manager != null)
                {
                    webView.loadUrl(localPath);
                    error = PopUpsManager.PopUpsError.E_SUCCESSFUL;
                }
            }
            else
            {
                error = PopUpsManager.PopUpsError.E_FAILED_TO_CREATE_WEBVIEW;
            }
        }
        
        // Hiding also rebuilds: the old page is destroyed and replaced by a new hidden web view
        // with nothing loaded.
        if (!show) {
            destroyWebView();
            createWebView();
        }
		
		/*
		::UI thread start::
		*/
        
        manager.activity.runOnUiThread( new Runnable() {
            
            @Override
            public void run() {
            	
            	// Called from the UI thread this runs at once, before the new page can finish;
            	// pageFinished may still be true from an earlier page, and when false the view is
            	// forced hidden and onPageFinished decides later.
            	if (!pageFinished) {
                    PopUpsBridgeClass.Log(1, "setting visibility ", "C:/_Project/trunk_GE1_Update/sources/trident/sources/libs/PopUpsLib/src/PopUpsLib/os/android/PopUpsViewComponent.java", 226 );

            		webView.setVisibility(View.GONE);
            		
            		controlVisible = false;
            	
            		return;
            	}

                if( show ) {
                    PopUpsBridgeClass.Log(1, "PopUpsViewComponent.ShowComponent() runOnUiThread: show: true", "C:/_Project/trunk_GE1_Update/sources/trident/sources/libs/PopUpsLib/src/PopUpsLib/os/android/PopUpsViewComponent.java", 219 );
                } else {
                    PopUpsBridgeClass.Log(1, "PopUpsViewComponent.ShowComponent() runOnUiThread: show: false", "C:/_Project/trunk_GE1_Update/sources/trident/sources/libs/PopUpsLib/src/PopUpsLib/os/android/PopUpsViewComponent.java", 221 );
                }
            	
                webView.setVisibility(show ? View.VISIBLE : View.GONE);
                
                controlVisible = show;
            }
        });
        /*
        *** UI THREAD END ***
        */
        
        return error;
    }
    
    /**
     * Rebuilds a hidden web view through showComponent(false), makes the container ignore clicks
     * and reports E_VS_INVISIBLE (1) to native; it also runs from WebClient callbacks through
     * onUrlOverride and onLoadFailed.
     */
    public void hide() {

    	showComponent(false, "");
    	
    	try {
            
        	if( container != null ) {
        		container.setClickable(false);
        	}
        	
        }
        catch( Exception e ) {
            PopUpsBridgeClass.Log(3, "HideComponent error: " + e.getMessage(), "C:/_Project/trunk_GE1_Update/sources/trident/sources/libs/PopUpsLib/src/PopUpsLib/os/android/PopUpsViewComponent.java", 311 );
        }
        
        PopUpsBridgeClass.OnViewState(PopUpsManager.ViewState.E_VS_INVISIBLE.code);
    }
    
    public final void onLoadFailed(WebClient sender, String url) {
    	// Clearing pageFinished makes PopUpsManager report E_VS_INVISIBLE; native then gets
    	// E_UNDEFINED (-1) as the error.
    	sender.failed = true;
    	pageFinished = false;
        
    	PopUpsBridgeClass.Log(3, "failed loading url" + url, "C:/_Project/trunk_GE1_Update/sources/trident/sources/libs/PopUpsLib/src/PopUpsLib/os/android/PopUpsViewComponent.java", 329 );
        
        PopUpsBridgeClass.OnErrorMessage(PopUpsManager.PopUpsError.E_UNDEFINED.code);
        
        if (controlVisible) {
        	hide();
        }
    }
    
    public final void onNavigationStart(WebClient sender, String url) {
        // The client's flags are cleared at each page start so onPageFinished acts for the new
        // page.
        PopUpsBridgeClass.Log(1, "navigating to " + url, "C:/_Project/trunk_GE1_Update/sources/trident/sources/libs/PopUpsLib/src/PopUpsLib/os/android/PopUpsViewComponent.java", 363 );
        sender.failed = false;
        sender.loading = false;
        navigating = true;
    }
    
    public final boolean onUrlOverride(String url) {
        // Navigations cancelled in shouldOverrideUrlLoading and a lost renderer end here: the
        // popup is hidden and the URL string goes to native as an asset tracking event, e.g.
        // Crash: from onRenderProcessGone.
        hide();
        
        PopUpsBridgeClass.OnAssetTracking(url);
        
        return true;
    }
}
