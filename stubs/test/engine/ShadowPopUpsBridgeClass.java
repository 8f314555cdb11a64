/*
 * Replaces the seven pop-up natives with Engine recordings of their arguments in call order; the
 * long passed to nativeOnJavaScriptEvaluation is only recorded, like any other argument.
 */
package engine;

import com.solsatra.popupslib.PopUpsBridgeClass;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The engine's side of PopUpsBridgeClass's natives: each call is recorded by {@link Engine}. */
@Implements(PopUpsBridgeClass.class)
public class ShadowPopUpsBridgeClass {
    @Implementation
    protected static void nativeOnScreenSizeChanged() {
        Engine.record("nativeOnScreenSizeChanged");
    }

    @Implementation
    protected static void nativeOnDownloadState(int state) {
        Engine.record("nativeOnDownloadState", state);
    }

    @Implementation
    protected static void nativeOnAssetTracking(String json) {
        Engine.record("nativeOnAssetTracking", json);
    }

    @Implementation
    protected static void nativeOnViewState(int viewState) {
        Engine.record("nativeOnViewState", viewState);
    }

    @Implementation
    protected static void nativeOnErrorMessage(int errorCode) {
        Engine.record("nativeOnErrorMessage", errorCode);
    }

    @Implementation
    protected static void nativeOnJavaScriptEvaluation(String json, long functionPtr) {
        Engine.record("nativeOnJavaScriptEvaluation", json, functionPtr);
    }

    @Implementation
    protected static void nativeLog(int logLevel, String message, String filename, int line) {
        Engine.record("nativeLog", logLevel, message, filename, line);
    }
}
