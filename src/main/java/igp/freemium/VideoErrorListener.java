package igp.freemium;

import android.media.MediaPlayer;

import com.solsatra.android2d.igp.IGPVideo;

/**
 * Listener para errores de reproducción de MediaPlayer.
 * <p>
 * Si hay un error (por ejemplo, archivo de video ausente), detiene la reproducción y cierra el video.
 * </p>
 */
public class VideoErrorListener implements MediaPlayer.OnErrorListener {
    public final IGPVideo video;

    public VideoErrorListener(IGPVideo video) {
        this.video = video;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        video.videoView.stopPlayback();
        video.closeVideo();
        return true;
    }
}
