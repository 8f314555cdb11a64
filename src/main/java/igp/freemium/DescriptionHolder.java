/*
 * RecyclerView view holder that looks up the views of one promotion-list row once, when the row is
 * created, so binding and toggle code reuse these references instead of searching the layout
 * again. Every field is final and belongs to a single row view, and it is recycled along with that
 * row. hideablePanel is not a separate view: it is the same ImageView as screenshot, so showing or
 * hiding the panel shows or hides the screenshot.
 */
package igp.freemium;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solsatra.android.GloftDPMF.R;

/**
 * Vistas de una fila de la lista IGP (las que usa ExpandToggleListener).
 */
public class DescriptionHolder extends RecyclerView.ViewHolder {
    public final TextView name;
    public final Button getButton;
    public final ImageView screenshot;
    public final ImageView icon;
    public final TextView shortDescription;
    public final TextView fullDescription;
    public final View iconArea;
    public final View hideablePanel;
    public final View weightedPanel;
    public final ImageView expandArrow;
    public final ScrollView scrollView;

    public DescriptionHolder(View view) {
        super(view);
        name = (TextView) view.findViewById(R.id.wigp_item_name);
        getButton = (Button) view.findViewById(R.id.wigp_item_get);
        screenshot = (ImageView) view.findViewById(R.id.wigp_item_screenshot);
        icon = (ImageView) view.findViewById(R.id.wigp_item_icon);
        shortDescription = (TextView) view.findViewById(R.id.wigp_item_short_description);
        fullDescription = (TextView) view.findViewById(R.id.wigp_item_full_description);
        iconArea = view.findViewById(R.id.wigp_item_icon_area);
        hideablePanel = screenshot;
        weightedPanel = view.findViewById(R.id.wigp_item_title_panel);
        expandArrow = (ImageView) view.findViewById(R.id.wigp_item_arrow);
        scrollView = (ScrollView) view.findViewById(R.id.wigp_item_scroll);
    }
}
