/*
 * Runnable that CountdownTicker posts on each tick; if the ticker's view exists, it writes the
 * remaining time, formatted by TimeUtils, into that view.
 */
package com.lanravio.service.main.post;

import com.lanravio.service.utils.TimeUtils;

class CountdownTextUpdater implements Runnable {
  final long millisUntilFinished;

  final CountdownTicker ticker;

  CountdownTextUpdater(CountdownTicker ticker, long millisUntilFinished) {
    this.ticker = ticker;
    this.millisUntilFinished = millisUntilFinished;
  }

  @Override
  public void run() {
    if (this.ticker.timerView != null) {
      this.ticker.timerView.setText("Ends in  " + TimeUtils.format(millisUntilFinished));
    }
  }
}
