/*
 * Extends the post page with a list of saved media, loaded from SharedPreferences in onCreate and
 * shown in a RecyclerView. The add button passes the text of the name field to
 * LinkHelper.findLink, together with a PostImageListener built over this fragment, the loading
 * view and the list. When AccountManager has a check-in countdown above zero, a CountdownTicker
 * counts it down once a second in the timer view; otherwise the view is hidden. onDestroyView
 * cancels the ticker and any picture timer and destroys the web helper before the base releases
 * the views.
 */
package com.lanravio.service.main.post;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fanstracker.like.follower.fans.app.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanravio.common.utils.SpUtils;
import com.lanravio.service.AccountManager;
import com.lanravio.service.data.bean.reponse.CheckInProgress;
import com.lanravio.service.data.bean.reponse.FeedTask;
import com.lanravio.service.main.post.adapter.PostMediaAdapter;
import com.lanravio.service.tiktok.TikTokAppNew;
import com.lanravio.service.utils.LinkHelper;

import java.util.ArrayList;

/**
 * The post page: the user pastes a post link, its cover picture joins the saved list at the top;
 * a timer shows the check-in countdown.
 */
public class PostFragmentV6 extends PostFragmentV5 {
    /** True once the current picture request has been answered (or timed out). */
    boolean imageAnswered;
    PostImageTimer imageTimer;
    /**
     * Read from the SP_USER_VIDEOS JSON in onCreate; empty when nothing is saved.
     */
    ArrayList<FeedTask.Media> mediaList;
    PostMediaAdapter mediaAdapter;
    TikTokAppNew webHelper;
    private CountdownTicker countdownTicker;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webHelper = new TikTokAppNew(requireContext());
        String json = SpUtils.getString(requireContext(), "SP_USER_VIDEOS", "");
        // An empty or missing value starts an empty list instead of being parsed; the TypeToken
        // keeps the element type, so Gson builds FeedTask.Media objects rather than maps.
        mediaList = TextUtils.isEmpty(json) ? new ArrayList<>()
                : new Gson().fromJson(json, new TypeToken<ArrayList<FeedTask.Media>>() {}.getType());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base runs first, so bound fields such as etUserName are ready for use below.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        RecyclerView mediaRecycler = view.findViewById(R.id.post_media);
        mediaRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        mediaAdapter = new PostMediaAdapter();
        mediaAdapter.setData(mediaList);
        mediaRecycler.setAdapter(mediaAdapter);
        // One listener is made per view and shared by every tap of the add button.
        PostImageListener listener = new PostImageListener(
                new PostImageSetup(this, view.findViewById(R.id.post_loading), mediaRecycler));
        // The text is read when the button is tapped, not when the listener is set.
        view.findViewById(R.id.post_add).setOnClickListener(
                v -> LinkHelper.findLink(etUserName.getText().toString(), listener));

        TextView timerView = view.findViewById(R.id.post_timer);
        CheckInProgress progress = AccountManager.getInstance().getCheckInProgress();
        if (progress != null && progress.countdown > 0) {
            // Seconds become milliseconds with a one-second tick, e.g. a countdown of 90 runs for
            // 90000 ms; the long literal keeps the product from overflowing int.
            countdownTicker = new CountdownTicker(this, progress.countdown * 1000L, 1000L, timerView);
            countdownTicker.start();
        } else {
            timerView.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // A ticker exists only when a countdown was started, hence the null check.
        if (countdownTicker != null) {
            countdownTicker.cancel();
        }
        if (imageTimer != null) {
            imageTimer.cancel();
            imageTimer = null;
        }
        webHelper.destroyWeb();
        super.onDestroyView();
    }
}
