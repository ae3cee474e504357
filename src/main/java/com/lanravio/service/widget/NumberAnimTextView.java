/*
 * Shows a number in a text view and either animates it from one value to another or sets it at
 * once.
 */
package com.lanravio.service.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A number that counts up or down to its new value.
 */
public class NumberAnimTextView extends AppCompatTextView {
    private long duration = 1000L;
    /**
     * When false, animateNumber sets the final value straight away.
     */
    private boolean enableAnim = true;

    public NumberAnimTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setEnableAnim(boolean enableAnim) {
        this.enableAnim = enableAnim;
    }

    public void animateNumber(int from, int to) {
        if (!enableAnim) {
            setText(String.valueOf(to));
            return;
        }
        // A new animator starts on each call and earlier ones are not cancelled.
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(duration);
        // Each frame writes the current integer. For example, 0 to 100 over the default 1000 ms
        // passes through the values in between.
        animator.addUpdateListener(a -> setText(String.valueOf(a.getAnimatedValue())));
        animator.start();
    }
}
