package com.lanravio.service.main.post;

import android.view.View;

import com.lanravio.service.utils.LinkHelper;

/**
 * Starts a picture fetch for each non-empty link and arms a fallback timer. A null or empty link
 * is ignored.
 */
class PostImageListener implements LinkHelper.OnLoadedListener {

    final PostImageSetup setup;

    PostImageListener(PostImageSetup setup) {
      this.setup = setup;
    }

    @Override
    public void onLoaded(String imageUrl) {
      if (imageUrl != null && !imageUrl.isEmpty()) {
        if (setup.fragment.webHelper != null) {
          if (setup.loadingLayout != null) {
            setup.loadingLayout.setVisibility(View.VISIBLE);
          }
          // Cleared before the fetch so the timer's onFinish can tell that no result has arrived
          // yet.
          setup.fragment.imageAnswered = false;
          setup.fragment.webHelper.getPostImage(
              setup.fragment.getContext(),
              imageUrl,
              new PostImageCallback(this, imageUrl));

          // Only one timer is kept on the fragment: an earlier link's timer is cancelled and a new
          // one is armed for this link.
          if (setup.fragment.imageTimer != null) {
            setup.fragment.imageTimer.cancel();
          }
          // 5000 ms total with a 1001 ms interval gives about four ticks, and onTick does
          // nothing with them.
          setup.fragment.imageTimer = new PostImageTimer(this, 5000L, 1001L, imageUrl);
          setup.fragment.imageTimer.start();
        }
      }
    }
  }
