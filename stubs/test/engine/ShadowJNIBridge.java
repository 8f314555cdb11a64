package engine;

import com.solsatra.android.GloftDPMF.PackageUtils.JNIBridge;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The engine's side of JNIBridge's native: each call is recorded by {@link Engine}. */
@Implements(JNIBridge.class)
public class ShadowJNIBridge {
    @Implementation
    protected static void NativeAudioFocusChanged(boolean hasFocus) {
        Engine.record("NativeAudioFocusChanged", hasFocus);
    }
}
