package com.solsatra.android.GloftDPMF.GLUtils;

import android.view.View;

/** Puts a view that is already in a layout above its siblings, so it draws over the game. */
public class TopLayer {
    public static void Present(View view) {
        view.bringToFront();
    }
}
