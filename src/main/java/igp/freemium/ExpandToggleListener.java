/*
 * Click handler that toggles a game entry between its short and full description, using the
 * visibility of fullDescription as the current state. Expanding wraps the HTML text to the lines
 * that fit the icon area, hides a side panel and lowers a weight on phones, and lets the scroll
 * view fill its parent on tablets. Collapsing restores the short text, the 0.5 weight and, on
 * tablets, a 100 dp scroll height.
 */
package igp.freemium;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsatra.android.GloftDPMF.R;
import com.solsatra.android2d.igp.IGP;
import com.solsatra.android2d.igp.IGPGameAdapter;

/**
 * Listener para expandir o colapsar la descripción de un juego.
 * <p>
 * Cambia la visibilidad de la descripción en texto HTML y completa o no y adapta el layout según el tipo de dispositivo.
 * </p>
 */
public class ExpandToggleListener implements View.OnClickListener {
    public final IGPGameAdapter adapter;
    public final DescriptionHolder holder;
    public final String html;

    public ExpandToggleListener(IGPGameAdapter adapter, DescriptionHolder holder, String html) {
        this.adapter = adapter;
        this.holder = holder;
        this.html = html;
    }

    @Override
    public void onClick(View v) {
        if (holder.fullDescription.getVisibility() == View.GONE) {
            holder.shortDescription.setVisibility(View.GONE);
            holder.fullDescription.setVisibility(View.VISIBLE);
            View area = holder.iconArea;
            TextView description = holder.fullDescription;
            int height = area.getHeight();
            int width = area.getWidth();
            description.measure(width, height);
            // Líneas que caben en el área visible, menos una
            int maxLines = Math.round((height - description.getTotalPaddingTop()) / description.getPaint().getTextSize()) - 1;
            SpannableStringBuilder builder = (SpannableStringBuilder) Html.fromHtml(html);
            // TextWrapSpan is an inner class, so it is created through the adapter instance; it
            // covers the whole text.
            builder.setSpan(adapter.new TextWrapSpan(maxLines, width), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            description.setText(builder);
            ((RelativeLayout.LayoutParams) description.getLayoutParams()).getRules()[RelativeLayout.RIGHT_OF] = 0;

            // Phones only: hiding the panel and a 0.17 weight leave more room for the text, and
            // collapsing restores 0.5.
            if (!adapter.isTabletLayout) {
                holder.hideablePanel.setVisibility(View.GONE);
                ((LinearLayout.LayoutParams) holder.weightedPanel.getLayoutParams()).weight = 0.17f;
            }
            holder.expandArrow.setBackgroundResource(R.drawable.wigp_arrow_up);
            // Without a scroll view the method returns here and also skips the scrollbar setting
            // at the end.
            if (holder.scrollView == null) return;
            if (adapter.isTabletLayout) {
                holder.scrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        } else {
            if (!adapter.isTabletLayout) {
                holder.hideablePanel.setVisibility(View.VISIBLE);
                ((LinearLayout.LayoutParams) holder.weightedPanel.getLayoutParams()).weight = 0.5f;
            }
            holder.shortDescription.setVisibility(View.VISIBLE);
            holder.fullDescription.setVisibility(View.GONE);
            holder.expandArrow.setBackgroundResource(R.drawable.wigp_arrow_down);
            if (holder.scrollView == null) return;
            if (adapter.isTabletLayout) {
                // The collapsed tablet height is 100 dp in pixels, e.g. a density of 2.0 gives 200
                // px.
                holder.scrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (IGP.screenDensity * 100.0f)));
            }
        }
        // Reached only when scrollView exists; this keeps its scrollbar shown instead of fading.
        holder.scrollView.setScrollbarFadingEnabled(false);
    }
}
