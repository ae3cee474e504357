package com.lanravio.service.main.post;

import android.view.View;

/**
 * Hides the ticker's view when the countdown has ended.
 */
class CountdownFinishUpdater implements Runnable {
    final CountdownTicker ticker;

    CountdownFinishUpdater(CountdownTicker ticker) {
        this.ticker = ticker;
    }

    @Override
    public void run() {
        if (ticker.timerView != null) {
            ticker.timerView.setVisibility(View.GONE);
        }
    }
}
