/*
 * Runs on the main thread when a PostImageTimer finishes with no answer, and records a placeholder
 * media entry for the link that timed out. It marks the request answered, drops the fragment's
 * timer and hides the loading view. It then builds a Media whose picture is "default", adding the
 * session user's id and unique id when the session, user info and user are all present. That entry
 * goes to the front of the fragment's media list, the list is saved under SP_USER_VIDEOS, the list
 * view is refreshed and scrolled to the top, and the web helper is torn down.
 */
package com.lanravio.service.main.post;

import android.view.View;

import com.lanravio.common.utils.SpUtils;
import com.lanravio.service.data.bean.reponse.FeedTask;

import java.util.ArrayList;

class DefaultPictureUpdater implements Runnable {
  final PostImageTimer timer;

      DefaultPictureUpdater(PostImageTimer timer) {
        this.timer = timer;
      }

      @Override
      public void run() {
        timer.listener.setup.fragment.imageAnswered = true;
        // The timer has already finished at this point; the next link's onLoaded arms a new one.
        if (timer.listener.setup.fragment.imageTimer != null) {
          timer.listener.setup.fragment.imageTimer.cancel();
          timer.listener.setup.fragment.imageTimer = null;
        }
        if (timer.listener.setup.loadingLayout != null) {
          timer.listener.setup.loadingLayout.setVisibility(View.GONE);
        }
        FeedTask.Media media = new FeedTask.Media();
        media.setId(timer.imageUrl);
        media.setPicture("default");
        if (timer.listener.setup.fragment.tikTokSession != null
            && timer.listener.setup.fragment.tikTokSession.getUserInfo() != null
            && timer.listener.setup.fragment.tikTokSession.getUserInfo().getUser()
                != null) {
          media.setUser_id(
              timer.listener.setup.fragment.tikTokSession.getUserInfo().getUser().getId());
          media.setUser_name(
              timer
                  .listener
                  .setup
                  .fragment
                  .tikTokSession
                  .getUserInfo()
                  .getUser()
                  .getUniqueId());
        }
        if (timer.listener.setup.fragment.mediaList == null) {
          timer.listener.setup.fragment.mediaList = new ArrayList<FeedTask.Media>();
        }
        // Index 0 puts the newest entry first, which is why the adapter then selects 0 and the
        // recycler scrolls to 0.
        timer.listener.setup.fragment.mediaList.add(0, media);
        SpUtils.put(
            timer.listener.setup.fragment.getContext(),
            "SP_USER_VIDEOS",
            timer.listener.setup.fragment.mediaList);
        if (timer.listener.setup.fragment.mediaAdapter != null) {
          timer.listener.setup.fragment.mediaAdapter.setSelected(0);
          timer.listener.setup.fragment.mediaAdapter.setData(timer.listener.setup.fragment.mediaList);
        }

        if (timer.listener.setup.mediaRecycler != null) {
          timer.listener.setup.mediaRecycler.scrollToPosition(0);
        }
        timer.listener.setup.fragment.webHelper.destroyWeb();
      }
    }
