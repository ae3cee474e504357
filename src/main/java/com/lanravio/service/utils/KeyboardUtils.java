/*
 * Helpers for hiding the soft keyboard when a touch lands outside the focused text field.
 */
package com.lanravio.service.utils;

import android.content.Context;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {

    /**
     * True when the focused view is an EditText and the touch falls outside its bounds.
     */
    public static boolean isShouldHideKeyboard(View v, MotionEvent event) {
        // Returns false when the focused view is not an EditText.
        if (!(v instanceof EditText)) {
            return false;
        }
        int[] location = {0, 0};
        v.getLocationInWindow(location);
        int left = location[0];
        int top = location[1];
        // The comparisons are strict, so an edge counts as outside. With left 0 and width 100, x
        // 50 is inside but x 100 is outside and returns true.
        return !(event.getX() > left && event.getX() < left + v.getWidth()
                && event.getY() > top && event.getY() < top + v.getHeight());
    }

    public static void hideKeyboard(IBinder token, Context context) {
        // A null window token does nothing.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED on screen.
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
