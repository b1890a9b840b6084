package com.meldalio.joyn.common.ui;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.preferences.JoynPreferences;
import com.meldalio.rcslib.utils.ViewUtils;

/**
 * The listener for global layout events.
 *
 */
public final class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private Context context;
    private View rootView;
    private WindowManager windowManager;

    private KeyboardHeightListener listener;

    private boolean keyboardVisible;

    private int lastKeyboardHeight;
    private int storedKeyboardHeight;

    /**
     * Listener which tracks the height of the soft keyboard.
     *
     * @param rootView the base view of the window
     * @param windowManager the Window manager
     * @param listener Listener which will be notified when the height of the soft keyboard changed
     */
    public KeyboardVisibilityListener(View rootView, WindowManager windowManager, KeyboardHeightListener listener) {
        super();
        this.rootView = rootView;
        this.context = RcsApplication.getInstance();
        this.windowManager = windowManager;
        this.listener = listener;

        // The stored height is loaded for the orientation at construction time. onGlobalLayout
        // checks the orientation again on every write.
        if(ViewUtils.isPortrait(context)) {
            this.storedKeyboardHeight = JoynPreferences.getKeyboardHeightPortrait(context);
        } else {
            int defaultHeight = context.getResources().getDimensionPixelSize(R.dimen.keyboard_overlay_menu_height_landscape);
            this.storedKeyboardHeight = JoynPreferences.getIntPref(context, "pref_keyboard_height_landscape", defaultHeight);
        }
    }

    @Override
    public void onGlobalLayout() {
        Rect rect = new Rect();
        this.rootView.getWindowVisibleDisplayFrame(rect);
        int rootBottomBoundary;
        // On API 21 and above the full display height is the bottom boundary. Older versions use
        // the root view height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Display display = windowManager.getDefaultDisplay();
            final Point size = new Point();
            display.getSize(size);
            rootBottomBoundary = size.y;
        } else {
            rootBottomBoundary = rootView.getRootView().getHeight();
        }

        // The keyboard height is the gap below the visible frame, e.g. a display height of 1920
        // and a frame bottom of 1100 give 820 px.
        int keyboardHeight = rootBottomBoundary - rect.bottom;
        // Gaps of 100 px or less count as no keyboard.
        if (keyboardHeight > 100) {
            keyboardVisible = true;

            // Notifies only when the height differs from the previous layout pass, so repeated
            // layouts at the same height stay silent.
            if (lastKeyboardHeight != keyboardHeight) {
                if (listener != null) {
                    listener.onKeyboardHeightChanged();
                }

                // We will save the keyboard height only when it has changed.
                if(storedKeyboardHeight != keyboardHeight) {

                    if (ViewUtils.isPortrait(context)) {
                        JoynPreferences.putIntPref(context, "pref_keyboard_height_portrait", keyboardHeight);
                    } else {
                        JoynPreferences.putIntPref(context, "pref_keyboard_height_landscape", keyboardHeight);
                    }

                    // Caching the written value keeps the same height from being written to
                    // preferences again.
                    storedKeyboardHeight = keyboardHeight;
                }
            }
        } else {
            keyboardVisible = false;
        }
        // Also updated while hidden, so the keyboard reappearing counts as a change and notifies
        // again.
        lastKeyboardHeight = keyboardHeight;
    }

    /**
     * Listener to be notified when the height of the keyboard has changed
     */
    public interface KeyboardHeightListener {

        /** Callback when the height of the keyboard has changed */
        void onKeyboardHeightChanged();
    }
}
