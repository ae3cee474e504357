/*
 * A screen that only inflates its layout and has no arguments or logic.
 */
package com.lanravio.service.review

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.fanstracker.like.follower.fans.app.R

class ReviewExploreFragment : Fragment() {

    companion object {
        /**
         * Lets Java callers write ReviewExploreFragment.newInstance() without going through
         * Companion.
         */
        @JvmStatic
        fun newInstance() = ReviewExploreFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_review_explore, container, false)
}
