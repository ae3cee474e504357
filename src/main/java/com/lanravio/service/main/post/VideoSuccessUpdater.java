/*
 * Main-thread handler for a post-image result that arrived; it turns the returned picture into a
 * media entry at the head of the fragment's list. It sets imageAnswered and cancels the timer
 * first, so a timer finishing afterwards skips the default-picture fallback. It then hides the
 * loading view and builds the entry from the link and the picture. The session user's id and
 * unique id are added when the session, user info and user are all present. The list is created if
 * needed, prepended, saved under SP_USER_VIDEOS and shown with the new first item selected and
 * scrolled to, and the web helper is torn down.
 */
package com.lanravio.service.main.post;

import android.view.View;

import com.lanravio.common.utils.SpUtils;
import com.lanravio.service.data.bean.reponse.FeedTask;

import java.util.ArrayList;

class VideoSuccessUpdater implements Runnable {
  final PostImageCallback callback;
    final String picture;

    VideoSuccessUpdater(PostImageCallback callback, String picture) {
      this.callback = callback;
      this.picture = picture;
    }

    @Override
    public void run() {
      callback.listener.setup.fragment.imageAnswered = true;
      // The timer is cancelled and nulled; the next onLoaded arms a fresh one.
      if (callback.listener.setup.fragment.imageTimer != null) {
        callback.listener.setup.fragment.imageTimer.cancel();
        callback.listener.setup.fragment.imageTimer = null;
      }
      // IMAGE succeed
      if (callback.listener.setup.loadingLayout != null) {
        callback.listener.setup.loadingLayout.setVisibility(View.GONE);
      }

      FeedTask.Media media = new FeedTask.Media();
      media.setId(callback.imageUrl);
      // Unlike the fail and timeout paths, which store the fixed value "default", this keeps the
      // picture passed to success unchanged.
      media.setPicture(picture);
      if (callback.listener.setup.fragment.tikTokSession != null
          && callback.listener.setup.fragment.tikTokSession.getUserInfo() != null
          && callback.listener.setup.fragment.tikTokSession.getUserInfo().getUser() != null) {
        media.setUser_id(
            callback.listener.setup.fragment.tikTokSession.getUserInfo().getUser().getId());
        media.setUser_name(
            callback.listener.setup.fragment.tikTokSession.getUserInfo().getUser().getUniqueId());
      }

      if (callback.listener.setup.fragment.mediaList == null) {
        callback.listener.setup.fragment.mediaList = new ArrayList<FeedTask.Media>();
      }
      callback.listener.setup.fragment.mediaList.add(0, media);
      SpUtils.put(
          callback.listener.setup.fragment.getContext(),
          "SP_USER_VIDEOS",
          callback.listener.setup.fragment.mediaList);
      if (callback.listener.setup.fragment.mediaAdapter != null) {
        callback.listener.setup.fragment.mediaAdapter.setSelected(0);
        callback.listener.setup.fragment.mediaAdapter.setData(
            callback.listener.setup.fragment.mediaList);
      }
      if (callback.listener.setup.mediaRecycler != null) {
        callback.listener.setup.mediaRecycler.scrollToPosition(0);
      }
      callback.listener.setup.fragment.webHelper.destroyWeb();
    }
  }
