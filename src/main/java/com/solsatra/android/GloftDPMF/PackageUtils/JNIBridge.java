package com.solsatra.android.GloftDPMF.PackageUtils;

/** Calls into the native engine. */
public class JNIBridge {
    public static native void NativeAudioFocusChanged(boolean hasFocus);
}
