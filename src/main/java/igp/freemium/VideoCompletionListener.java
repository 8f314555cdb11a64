/*
 * Completion listener that calls IGPVideo.finish as soon as playback reaches the end, with no user
 * action needed.
 */
package igp.freemium;

import android.media.MediaPlayer;

import com.solsatra.android2d.igp.IGPVideo;

/**
 * Listener para cuando un video termina de reproducirse.
 */
public class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    public final IGPVideo video;

    public VideoCompletionListener(IGPVideo video) {
        this.video = video;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        video.finish();
    }
}
