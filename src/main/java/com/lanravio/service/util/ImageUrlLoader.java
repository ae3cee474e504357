package com.lanravio.service.util;

import android.app.AlertDialog;
import android.content.Context;

public class ImageUrlLoader {
    /**
     * A dialog with the message and one button that closes it.
     */
    public static void showMessageDialog(Context context, String message, String buttonText) {
        if (context == null) {
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(buttonText, null)
                .show();
    }
}
