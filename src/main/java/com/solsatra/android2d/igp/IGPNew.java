/*
 * Shows IGP.gameList, which IGPLoading must have filled, in a vertical RecyclerView spaced by
 * SpacingDecoration, with a close button that only finishes this activity.
 */
package com.solsatra.android2d.igp;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solsatra.android.GloftDPMF.R;

import igp.freemium.SpacingDecoration;

/**
 * The IGP's game list; a row opens IGPScreenshot, close leaves the IGP.
 */
public class IGPNew extends Activity {

	public RecyclerView gameListView = null;
	public IGPGameAdapter adapter = null;
	public Button closeButton = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a loaded list, or while the IGP is being left, this activity finishes before
		// building any views.
		if (IGP.isExiting || IGP.gameList == null) {
			finish();
			return;
		}
		try {
			setRequestedOrientation(IGP.isPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
					: ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
		} catch (Exception e) {
		}
		setContentView(R.layout.wigp_list);
		gameListView = (RecyclerView) findViewById(R.id.wigp_list_games);
		gameListView.setLayoutManager(new LinearLayoutManager(this));
		gameListView.addItemDecoration(new SpacingDecoration(this, R.dimen.wigp_list_spacing));
		// The adapter shares IGP.gameList itself, so the positions it passes on also index IGP's
		// per-game arrays; isLargeScreen sets its tablet layout flag.
		adapter = new IGPGameAdapter(this, IGP.gameList, IGP.isLargeScreen);
		gameListView.setAdapter(adapter);
		closeButton = (Button) findViewById(R.id.wigp_list_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
