/*
 * Hides the on-screen keyboard only when it is showing, giving focus back to the stored focus view
 * before the keyboard passed in is detached from the shared parent layout.
 */
package app.keyboard;

import android.view.View;

import com.solsatra.android.GloftDPMF.GLUtils.VirtualKeyboard;

public class KeyboardHideTask implements Runnable {
    public final VirtualKeyboard keyboard;

    public KeyboardHideTask(VirtualKeyboard virtualKeyboard) {
        this.keyboard = virtualKeyboard;
    }

    @Override
    public void run() {
        if (VirtualKeyboard.isKeyboardVisible()) {
            View view = VirtualKeyboard.focusView;
            if (view != null) {
                view.requestFocus();
            }
            VirtualKeyboard.parentLayout.removeView(this.keyboard);
        }
    }
}
