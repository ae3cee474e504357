/*
 * Receives the post-image result for one link and hands it to the main thread: a failure runs
 * VideoFailUpdater, and a success runs VideoSuccessUpdater with the returned picture.
 */
package com.lanravio.service.main.post;

import com.lanravio.service.tiktok.TikTokAppNew;
import com.lanravio.service.utils.AppExecutors;

class PostImageCallback implements TikTokAppNew.GetPostImageBack {

    final String imageUrl;
    final PostImageListener listener;

    PostImageCallback(PostImageListener listener, String imageUrl) {
      this.listener = listener;
      this.imageUrl = imageUrl;
    }

    @Override
    public void onFail() {
      AppExecutors.INSTANCE.runOnMain(new VideoFailUpdater(this));
    }

    @Override
    public void success(final String picture) {
      AppExecutors.INSTANCE.runOnMain(new VideoSuccessUpdater(this, picture));
    }
  }
