package com.lanravio.service.main.post;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * What the post picture updaters work on: the page, its loading view and its media list.
 */
class PostImageSetup {
    final PostFragmentV6 fragment;
    final View loadingLayout;
    final RecyclerView mediaRecycler;

    PostImageSetup(PostFragmentV6 fragment, View loadingLayout, RecyclerView mediaRecycler) {
        this.fragment = fragment;
        this.loadingLayout = loadingLayout;
        this.mediaRecycler = mediaRecycler;
    }
}
