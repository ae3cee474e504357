/*
 * Shows a short toast using the application context from AppContextHolder.
 */
package com.lanravio.common.utils;

import android.widget.Toast;

public class ToastUtils {
    public static void show(String text) {
        Toast.makeText(AppContextHolder.getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
