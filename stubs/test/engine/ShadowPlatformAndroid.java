package engine;

import com.solsatra.GLSocialLib.PlatformAndroid;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The engine's side of PlatformAndroid's native: each call is recorded by {@link Engine}. */
@Implements(PlatformAndroid.class)
public class ShadowPlatformAndroid {
    @Implementation
    protected static void nativeInit() {
        Engine.record("nativeInit");
    }
}
