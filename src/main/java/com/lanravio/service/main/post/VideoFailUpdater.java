/*
 * Main-thread handler for a failed post-image request; it does the same work as the timeout path
 * and stores a media entry whose picture is "default". It marks the request answered and cancels
 * the pending timer, so a timer finishing afterwards skips its fallback. It then hides the loading
 * view, prepends the entry to the fragment's media list and saves the list under SP_USER_VIDEOS.
 * Finally it refreshes the adapter, scrolls to the top and tears down the web helper.
 */
package com.lanravio.service.main.post;

import android.view.View;

import com.lanravio.common.utils.SpUtils;
import com.lanravio.service.data.bean.reponse.FeedTask;

import java.util.ArrayList;

class VideoFailUpdater implements Runnable {
  final PostImageCallback callback;

    VideoFailUpdater(PostImageCallback callback) {
      this.callback = callback;
    }

    @Override
    public void run() {
      callback.listener.setup.fragment.imageAnswered = true;
      if (callback.listener.setup.fragment.imageTimer != null) {
        callback.listener.setup.fragment.imageTimer.cancel();
        callback.listener.setup.fragment.imageTimer = null;
      }
      if (callback.listener.setup.loadingLayout != null) {
        callback.listener.setup.loadingLayout.setVisibility(View.GONE);
      }

      FeedTask.Media media = new FeedTask.Media();
      media.setId(callback.imageUrl);
      media.setPicture("default");

      // User fields are filled only when the session, its user info and the user are all non-null;
      // otherwise they are left unset on the entry.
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
      // Prepending at index 0 matches setSelected(0) and scrollToPosition(0) below, which both
      // point at this new entry.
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
