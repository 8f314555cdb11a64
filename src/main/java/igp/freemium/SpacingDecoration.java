/*
 * RecyclerView decoration that adds a fixed gap below each item. The gap is read once from a
 * dimension resource and converted to whole pixels.
 */
package igp.freemium;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Decoración de separación (spacing) para elementos de un RecyclerView.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {

    public int spacing;

    public SpacingDecoration(Context context, int res) {
        this.spacing = context.getResources()
                .getDimensionPixelSize(res);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom offset is set, so the last item also gets the gap.
        outRect.set(0, 0, 0, spacing);
    }
}
