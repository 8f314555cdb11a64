/*
 * Process-wide singleton holding the host Activity, the layout, the current view component and a
 * progress dialog, which the bridge and the component read and replace. Its two enums carry the
 * integer codes exchanged with native code, and PopUpsViewState turns the component's flags into
 * the state reported to native.
 */
package com.solsatra.popupslib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.RelativeLayout;

public class PopUpsManager {

    public Activity activity;
    public RelativeLayout layout;
    
    public PopUpsViewComponent viewComponent = null;
    public ProgressDialog progressDialog;
    
    public static PopUpsManager instance = null;
    
    public enum PopUpsError
    {
        E_UNDEFINED         (-1),
        E_SUCCESSFUL        (0),
        E_FILE_NOT_VALID    (1),
        E_FILE_DOWNLONDING  (2),
        E_FILE_DOWNLOND_FAILED(3),
        E_BRIDGE_CLASS_NEVER_INIT(4),
        E_UNZIP_FAILED      (5),
        E_FAILED_TO_CREATE_WEBVIEW(6);
        
        public final int code;

        private PopUpsError(int errorCode) {
            code = errorCode;
        }
    }
    
    public enum ViewState
    {
        E_VS_UNDEFINED      (-1),
        E_VS_NOT_DOWNLOAD   (0),
        E_VS_INVISIBLE      (1),
        E_VS_VISIBLE        (2);
        
        public final int code;

        private ViewState(int viewState) {
            code = viewState;
        }
    }
    
    /**
     * Created lazily on first call and never reset here; DestroyPopUps clears the fields but keeps
     * the instance.
     */
    public static PopUpsManager GetInstance() {
        
        if (null == instance) {
            instance = new PopUpsManager();
        }
        
        return instance;
    }
    
    /**
     * Always returns false so the key still reaches other handlers; while the popup is shown it
     * only asks the page to run redir('exit:').
     */
    public static boolean handleBackKey()
    {
        PopUpsManager manager = instance;
        
        if (manager != null && manager.viewComponent != null && manager.viewComponent.webView != null)
        {
            if (manager.viewComponent.shown)
                manager.viewComponent.evaluateJavascript("redir('exit:');");
        }
        return false;
    }
    
    public static boolean IsPopupShow() {
        
        // Reads instance directly rather than through GetInstance, so it never creates the manager
        // and answers false before first use.
        PopUpsManager manager = instance;
        if (manager != null && manager.PopUpsViewState() == ViewState.E_VS_VISIBLE.code) {
            return true;
        }
        
        return false;
    }
    
    public int PopUpsViewState() {
        
        ViewState viewState = ViewState.E_VS_UNDEFINED;
        
        if (viewComponent != null) {
            
            // Example: a component whose page has not finished (pageFinished false) reports
            // E_VS_INVISIBLE (1) even with no web view, and no component at all gives
            // E_VS_UNDEFINED (-1).
            if (viewComponent.webView != null && viewComponent.shown)
            {
                viewState = ViewState.E_VS_VISIBLE;
            }
            else if ((viewComponent.webView != null && !viewComponent.controlVisible && viewComponent.pageFinished) || viewComponent.navigating || !viewComponent.pageFinished)
            {
                viewState = ViewState.E_VS_INVISIBLE;
            }
        }
        
        return viewState.code;
    }
}
