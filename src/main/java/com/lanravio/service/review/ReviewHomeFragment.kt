/*
 * Takes a username, fetches its review data from the repository and caches it in AccountManager.
 * It then fills the followers and followings counts. Tapping either count opens
 * ReviewFollowListActivity with a matching title.
 */
package com.lanravio.service.review

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lanravio.common.net.BaseBean
import com.lanravio.common.net.Observer
import com.lanravio.common.utils.ToastUtils
import com.lanravio.service.AccountManager
import com.lanravio.service.data.RepositoryNewNew
import com.lanravio.service.data.bean.reponse.ReviewData
import com.fanstracker.like.follower.fans.app.R
import io.reactivex.disposables.Disposable

/**
 * Looks up a username's review data and shows its follower and following counts; a count opens
 * its list.
 */
class ReviewHomeFragment : Fragment() {

    companion object {
        @JvmStatic
        fun newInstance() = ReviewHomeFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_review_home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.review_look_up_btn).setOnClickListener {
            // The text is trimmed before the request; an empty name is still sent.
            load(view.findViewById<EditText>(R.id.review_username_et).text.toString().trim())
        }
        view.findViewById<View>(R.id.review_followers_tv).setOnClickListener { openList("Followers") }
        view.findViewById<View>(R.id.review_followings_tv).setOnClickListener { openList("Followings") }
        // Shows whatever AccountManager already cached, so the counts come back when the view is
        // recreated. With nothing cached, both counts show 0.
        showCounts(AccountManager.getInstance().reviewData)
    }

    private fun load(username: String) {
        RepositoryNewNew.getInstance().getReviewData(username, object : Observer<BaseBean<ReviewData>>() {
            override fun OnSuccess(bean: BaseBean<ReviewData>?) {
                // The answer always overwrites the cache, so a null data field clears the previous
                // result.
                AccountManager.getInstance().reviewData = bean?.data
                showCounts(bean?.data)
            }

            override fun OnFail(errorMsg: String?) {
                ToastUtils.show(errorMsg)
            }

            override fun OnDisposable(d: Disposable) {
            }

            override fun OnCompleted() {
            }
        })
    }

    /**
     * Uses the view with safe calls, so an answer arriving after the view is gone changes no text.
     * The cache is still updated.
     */
    private fun showCounts(data: ReviewData?) {
        view?.findViewById<TextView>(R.id.review_followers_tv)?.text =
            getString(R.string.review_followers_count, data?.followList?.size ?: 0)
        view?.findViewById<TextView>(R.id.review_followings_tv)?.text =
            getString(R.string.review_followings_count, data?.followingList?.size ?: 0)
    }

    private fun openList(title: String) {
        // The title extra is "Followers" or "Followings", depending on which count was tapped.
        startActivity(Intent(requireContext(), ReviewFollowListActivity::class.java).putExtra("title", title))
    }
}
