package com.solsatra.android.GloftDPMF.GLUtils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.keyboard.KeyboardHideTask;

/**
 * The text field the engine shows over parentLayout to bring up the soft keyboard. focusView is
 * the view that had focus before; KeyboardHideTask gives the focus back to it.
 */
public class VirtualKeyboard extends EditText {
    public static VirtualKeyboard keyboard;
    public static View focusView;
    public static ViewGroup parentLayout;

    public VirtualKeyboard(Context context) {
        super(context);
    }

    public static boolean isKeyboardVisible() {
        return keyboard != null && keyboard.getParent() != null;
    }

    public static void ShowKeyboard() {
        SUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isKeyboardVisible()) {
                    return;
                }
                focusView = parentLayout.findFocus();
                keyboard = new VirtualKeyboard(SUtils.getActivity());
                parentLayout.addView(keyboard);
                keyboard.requestFocus();
                InputMethodManager imm = (InputMethodManager) SUtils.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(keyboard, 0);
            }
        });
    }

    public static void HideKeyboard() {
        SUtils.runOnUiThread(new KeyboardHideTask(keyboard));
    }
}
