/*
 * A settings screen whose VIP entry opens ReviewVipActivity.
 */
package com.lanravio.service.review

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.fanstracker.like.follower.fans.app.R

class ReviewSettingFragment : Fragment() {

    companion object {
        @JvmStatic
        fun newInstance() = ReviewSettingFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_review_setting, container, false).apply {
            // The listener is attached while the view is built in onCreateView, so it exists
            // before onViewCreated runs.
            findViewById<View>(R.id.review_vip_entry).setOnClickListener {
                startActivity(Intent(requireContext(), ReviewVipActivity::class.java))
            }
        }
}
