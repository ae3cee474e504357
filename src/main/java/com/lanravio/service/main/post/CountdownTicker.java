package com.lanravio.service.main.post;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.lanravio.service.utils.AppExecutors;

/**
 * Ticks and the finish are handed to AppExecutors as runnables instead of writing to the view from
 * here.
 */
class CountdownTicker extends CountDownTimer {
    final TextView timerView;
    CountdownTicker(PostFragmentV6 fragment, long millisInFuture, long countDownInterval, TextView timerView) {
      super(millisInFuture, countDownInterval);
      this.timerView = timerView;
    }

    @Override
    public void onFinish() {
      AppExecutors.INSTANCE.runOnMain(new CountdownFinishUpdater(this));
    }

    @Override
    public void onTick(final long millisUntilFinished) {
      // Passes the remaining milliseconds on unchanged. CountdownTextUpdater formats them.
      AppExecutors.INSTANCE.runOnMain(new CountdownTextUpdater(this, millisUntilFinished));
    }
  }
