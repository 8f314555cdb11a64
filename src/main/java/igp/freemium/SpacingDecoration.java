package igp.freemium;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Decoración de separación (spacing) para elementos de un RecyclerView.
 */
public class SpacingDecoration extends RecyclerView.j_2 {

    public int spacing;

    public SpacingDecoration(Context context, int res) {
        this.spacing = context.getResources()
                .getDimensionPixelSize(res);
    }
}
