/*
 * Forwards system audio focus changes to native code as a single gained-or-lost flag.
 */
package app.ui;

import android.media.AudioManager;

import com.solsatra.android.GloftDPMF.PackageUtils.JNIBridge;

public class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    @Override
    public void onAudioFocusChange(int focusChange) {
        // Loss and transient loss report false, gain true; ducking is ignored.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            // Other values, such as a transient gain, send nothing, so native code keeps its last
            // state.
            JNIBridge.NativeAudioFocusChanged(false);
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            JNIBridge.NativeAudioFocusChanged(true);
        }
    }
}
