/*
 * Shows either the followers or the followings from the account's review data, chosen by the
 * "title" extra. The entries appear in a RecyclerView backed by ReviewFollowAdapter, or an
 * empty-state layout appears when nothing was loaded. onCreate must fill follows before it decides
 * which view is visible and creates the adapter. onResume logs a page view with country code,
 * device id and page name.
 */
package com.lanravio.service.review

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanravio.common.utils.AppInfo
import com.lanravio.common.utils.CountryCodeHelper
import com.lanravio.common.utils.AppContextHolder
import com.lanravio.service.AccountManager
import com.lanravio.service.R.id
import com.lanravio.service.utils.analytics.EventTracker
import com.lanravio.service.base.activity.BaseActivity
import com.lanravio.service.data.bean.reponse.ReviewFollow
import com.fanstracker.like.follower.fans.app.R
import org.json.JSONObject

class ReviewFollowListActivity : BaseActivity() {

    /**
     * Filled only in onCreate. The adapter then copies these references into its own list, so
     * later changes here do not reach the view.
     */
    val follows: ArrayList<ReviewFollow> = ArrayList()

    private var adapter: ReviewFollowAdapter? = null

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStatusBarStyleWithColor(true, "#000000")
        setContentView(R.layout.a8)

        intent?.apply {
            extras?.apply {
                // The same string is the visible heading and the data selector. Any value other
                // than exactly "Followers" or "Followings", or missing extras, leaves follows
                // empty and leads to the empty layout.
                val title = getString("title")
                findViewById<TextView?>(id.tv_title)?.apply {
                    text = title
                }

                if (title == "Followers") {
                    // If getReviewData or its list is null, nothing is added, and the empty state
                    // is shown.
                    AccountManager.getInstance().getReviewData()?.apply {
                        followList?.apply {
                            follows.addAll(this)
                        }
                    }
                } else if (title == "Followings") {
                    AccountManager.getInstance().getReviewData()?.apply {
                        followingList?.apply {
                            follows.addAll(this)
                        }
                    }
                }
            }
        }

        findViewById<ImageView?>(id.btn_back)?.apply {
            setOnClickListener {
                finish()
            }
        }

        // Exactly one of the list and the empty layout ends up visible. Each branch sets both
        // views.
        if (follows.isEmpty()) {
            findViewById<RecyclerView?>(id.rv_users)?.apply {
                visibility = View.GONE
            }

            findViewById<LinearLayout?>(id.empty_layout)?.apply {
                visibility = View.VISIBLE
            }
        } else {
            findViewById<RecyclerView?>(id.rv_users)?.apply {
                visibility = View.VISIBLE
            }

            findViewById<LinearLayout?>(id.empty_layout)?.apply {
                visibility = View.GONE
            }

            // The adapter is created only when there is data. With an empty list, the RecyclerView
            // never gets an adapter.
            adapter = ReviewFollowAdapter()

            findViewById<RecyclerView>(id.rv_users)?.apply {
                layoutManager = LinearLayoutManager(this@ReviewFollowListActivity)
            }

            findViewById<RecyclerView>(id.rv_users)?.apply {
                adapter = this@ReviewFollowListActivity.adapter
            }

            // The adapter appends these entries to its own list and notifies a full data change.
            adapter?.updateFollows(follows)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        // Any exception from building the params or tracking is caught and printed, so resuming
        // the screen is never interrupted.
        try {
            val params = JSONObject()
            params.put("country_zip_code", CountryCodeHelper.getCountryZipCode(resources))
            params.put("deviceId", AppInfo.getDeviceId(AppContextHolder.getContext()))
            params.put("page_url", "review_list_page")
            EventTracker.instance.trackPageView(params)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
