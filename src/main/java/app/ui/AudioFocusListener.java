package app.ui;

import android.media.AudioManager;

import com.solsatra.android.GloftDPMF.PackageUtils.JNIBridge;

public class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    @Override
    public void onAudioFocusChange(int focusChange) {
        // Loss (-1) and transient loss (-2) report false, gain (1) true; ducking is ignored.
        if (focusChange == -1 || focusChange == -2) {
            JNIBridge.NativeAudioFocusChanged(false);
        } else if (focusChange == 1) {
            JNIBridge.NativeAudioFocusChanged(true);
        }
    }
}
