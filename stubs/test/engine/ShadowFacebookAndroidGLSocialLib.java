/*
 * Replaces the four Facebook result natives with calls recorded in Engine, so each call and its
 * argument are only recorded.
 */
package engine;

import com.solsatra.GLSocialLib.facebook.FacebookAndroidGLSocialLib;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The engine's side of FacebookAndroidGLSocialLib's natives: each call is recorded by {@link Engine}. */
@Implements(FacebookAndroidGLSocialLib.class)
public class ShadowFacebookAndroidGLSocialLib {
    @Implementation
    protected static void nativeOnFBDialogDidNotComplete() {
        Engine.record("nativeOnFBDialogDidNotComplete");
    }

    @Implementation
    protected static void nativeOnFBFailWithError(String error) {
        Engine.record("nativeOnFBFailWithError", error);
    }

    @Implementation
    protected static void nativeOnFBDialogDidComplete() {
        Engine.record("nativeOnFBDialogDidComplete");
    }

    @Implementation
    protected static void nativeOnFBDataLoad(String data) {
        Engine.record("nativeOnFBDataLoad", data);
    }
}
