/*
 * Binds each GameItem of a shared list to a DescriptionHolder row. Labels come from IGP's string
 * table, and the row's screenshot comes from IGP.screenshotBitmaps at the same position, so both
 * lists must keep the catalogue's order. Each bind makes fresh listeners: one ExpandToggleListener
 * shared by the arrow and both description views, and one opener shared by the name, label and
 * screenshot.
 */
package com.solsatra.android2d.igp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Html;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.solsatra.android.GloftDPMF.R;

import igp.freemium.DescriptionHolder;
import igp.freemium.ExpandToggleListener;
import igp.freemium.GameItem;

import java.util.ArrayList;

/**
 * The rows of IGPNew: a game's name, get or buy label, screenshot, icon and description, which
 * expands and collapses; the name, label and screenshot open IGPScreenshot.
 */
public class IGPGameAdapter extends RecyclerView.Adapter<DescriptionHolder> {

	public Activity activity;
	public ArrayList<GameItem> games;
	public boolean isTabletLayout;

	public IGPGameAdapter(Activity activity, ArrayList<GameItem> games, boolean isTabletLayout) {
		this.activity = activity;
		this.games = games;
		this.isTabletLayout = isTabletLayout;
	}

	@Override
	public DescriptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new DescriptionHolder(LayoutInflater.from(activity).inflate(
				R.layout.wigp_list_item, parent, false));
	}

	@Override
	public void onBindViewHolder(final DescriptionHolder holder, int position) {
		GameItem game = games.get(position);
		holder.name.setText(game.name);
		// Free games (type 0) and games that IGPUtils reports as available get the get label, the
		// rest the buy label; fromHtml lets the catalogue string carry markup.
		holder.getButton.setText(Html.fromHtml(IGP.getIGPString(game.type == 0
				|| IGPUtils.IsGameAvailable(game) ? IGP.TEXT_GET_GAME : IGP.TEXT_BUY_GAME)));
		holder.icon.setImageBitmap(game.icon);
		// Only the first screenshot shows; the check covers a screenshot list that is missing or
		// shorter than the game list.
		if (IGP.screenshotBitmaps != null && position < IGP.screenshotBitmaps.size()) {
			holder.screenshot.setImageBitmap(IGP.screenshotBitmaps.get(position).get(0));
		}
		holder.shortDescription.setText(Html.fromHtml(game.description));
		// A new toggle per bind keeps its description matched to the game now in this recycled
		// row.
		ExpandToggleListener toggle = new ExpandToggleListener(this, holder, game.description);
		// a recycled row starts collapsed
		if (holder.fullDescription.getVisibility() == View.VISIBLE) {
			toggle.onClick(holder.expandArrow);
		}
		holder.expandArrow.setOnClickListener(toggle);
		holder.shortDescription.setOnClickListener(toggle);
		holder.fullDescription.setOnClickListener(toggle);
		View.OnClickListener open = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is read at click time, so it is the row's current one, not the one
				// it was bound at.
				openGame(holder.getAdapterPosition());
			}
		};
		holder.name.setOnClickListener(open);
		holder.getButton.setOnClickListener(open);
		holder.screenshot.setOnClickListener(open);
	}

	@Override
	public int getItemCount() {
		return games.size();
	}

	public void openGame(int position) {
		Intent intent = new Intent(activity, IGPScreenshot.class);
		intent.putExtra("GAME_INDEX", position);
		intent.putExtra("GAME_TYPE", games.get(position).type);
		activity.startActivity(intent);
	}

	/** Indents the first lines by margin, so that the text flows around the icon, then under it. */
	public class TextWrapSpan implements LeadingMarginSpan.LeadingMarginSpan2 {
		public final int lines;
		public final int margin;

		public TextWrapSpan(int lines, int margin) {
			this.lines = lines;
			this.margin = margin;
		}

		@Override
		public int getLeadingMargin(boolean first) {
			return first ? margin : 0;
		}

		@Override
		public void drawLeadingMargin(Canvas canvas, Paint paint, int x, int dir, int top,
				int baseline, int bottom, CharSequence text, int start, int end,
				boolean first, Layout layout) {
		}

		@Override
		public int getLeadingMarginLineCount() {
			return lines;
		}
	}
}
