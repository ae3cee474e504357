package com.lanravio.service.main.post;

import android.os.CountDownTimer;

import com.lanravio.service.utils.AppExecutors;

/**
 * Timeout for one picture fetch, armed by PostImageListener with 5000 ms. Ticks are ignored; only
 * onFinish acts.
 */
class PostImageTimer extends CountDownTimer {

    final PostImageListener listener;
    final String imageUrl;

    PostImageTimer(PostImageListener listener, long millisInFuture, long countDownInterval, String imageUrl) {
      super(millisInFuture, countDownInterval);
      this.listener = listener;
      this.imageUrl = imageUrl;
    }

    /**
     * imageAnswered stays false from onLoaded until an updater sets it, so the fallback runs only for
     * an unanswered request.
     */
    @Override
    public void onFinish() {
      // Fall back to the default picture if no result arrived in time
      if (!listener.setup.fragment.imageAnswered) {
        AppExecutors.INSTANCE.runOnMain(new DefaultPictureUpdater(this));
      }
    }

    @Override
    public void onTick(long millisUntilFinished) {}
  }
