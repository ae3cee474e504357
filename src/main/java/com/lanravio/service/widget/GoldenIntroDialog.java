/*
 * Shows the golden intro layout. Its OK button runs the optional confirm listener and then closes
 * the dialog.
 */
package com.lanravio.service.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.lanravio.service.R;

/**
 * Explains the golden tab; OK calls the confirm listener, then closes.
 */
public class GoldenIntroDialog extends Dialog {
    public interface OnConfirmListener {
        void onConfirm();
    }

    private OnConfirmListener onConfirmListener;

    public GoldenIntroDialog(Context context) {
        // Uses the R.style.nx theme.
        super(context, R.style.nx);
    }

    /**
     * The listener is read when OK is tapped, so setting it after show still works.
     */
    public void setOnConfirmListener(OnConfirmListener listener) {
        this.onConfirmListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_golden_intro);
        // The listener runs before dismiss; with no listener, OK only closes the dialog.
        findViewById(R.id.golden_intro_ok).setOnClickListener(v -> {
            if (onConfirmListener != null) {
                onConfirmListener.onConfirm();
            }
            dismiss();
        });
    }
}
