/*
 * Activity that plays the trailer of one catalogue game, chosen by the "GAME_INDEX" intent extra,
 * with its orientation set from IGP.isPortrait. The completion and error listeners get this
 * activity and end it through closeVideo, which stops playback before finishing.
 */
package com.solsatra.android2d.igp;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import com.solsatra.android.GloftDPMF.R;

import igp.freemium.VideoCompletionListener;
import igp.freemium.VideoErrorListener;

/**
 * Plays a game's trailer; closes at its end or on an error.
 */
public class IGPVideo extends Activity {

	public VideoView videoView = null;
	public int gameIndex = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception from setting the orientation is swallowed, so the video still plays in the
		// current orientation.
		try {
			setRequestedOrientation(IGP.isPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
					: ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
		} catch (Exception e) {
		}
		setContentView(R.layout.wigp_video);
		videoView = (VideoView) findViewById(R.id.wigp_video_view);
		// The index selects the entry of IGP.gameList whose trailerUrl is played.
		gameIndex = getIntent().getIntExtra("GAME_INDEX", -1);
		videoView.setOnCompletionListener(new VideoCompletionListener(this));
		videoView.setOnErrorListener(new VideoErrorListener(this));
		videoView.setVideoURI(Uri.parse(IGP.gameList.get(gameIndex).trailerUrl));
		videoView.start();
	}

	public void closeVideo() {
		// Playback is stopped before finish so the player is not left running while the activity
		// closes.
		videoView.stopPlayback();
		finish();
	}
}
