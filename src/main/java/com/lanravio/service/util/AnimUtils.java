package com.lanravio.service.util;

import android.content.Context;
import android.view.View;

public class AnimUtils {
    /**
     * Shows the "+N" view rising and fading out over one second, then hides it.
     */
    public static void playAddCoinAnim(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        float rise = 24 * context.getResources().getDisplayMetrics().density;
        view.animate().cancel();
        view.setAlpha(1f);
        view.setTranslationY(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(0f).translationY(-rise).setDuration(1000L)
                .withEndAction(() -> view.setVisibility(View.INVISIBLE)).start();
    }
}
