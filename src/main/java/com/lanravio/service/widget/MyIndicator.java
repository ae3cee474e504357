/*
 * Adds nothing to CircleIndicator and offers only the context constructor.
 */
package com.lanravio.service.widget;

import android.content.Context;

import com.youth.banner.indicator.CircleIndicator;

/**
 * The banners' page dots.
 */
public class MyIndicator extends CircleIndicator {
    public MyIndicator(Context context) {
        super(context);
    }
}
