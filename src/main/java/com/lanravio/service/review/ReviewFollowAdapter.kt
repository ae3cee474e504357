/*
 * Shows ReviewFollow entries in a RecyclerView, and each row binds a username to a TextView and an
 * avatar URI to a SimpleDraweeView. Items only build up through updateFollows. No method removes
 * them, so repeated calls append the same entries again.
 */
package com.lanravio.service.review

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.lanravio.service.data.bean.reponse.ReviewFollow
import com.fanstracker.like.follower.fans.app.R

class ReviewFollowAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val follows: ArrayList<ReviewFollow> = ArrayList()

    /**
     * Null or empty input leaves both the list and the view untouched. Otherwise the entries are
     * appended and the whole list is redrawn.
     */
    fun updateFollows(follows: ArrayList<ReviewFollow>?) {
        if (follows?.isNotEmpty() == true) {
            this.follows.addAll(follows)
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        // Both branches return follows.size, so an empty list yields 0 either way.
        return if (follows.isEmpty()) {
            0
        } else {
            follows.size
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = follows[position]
        holder.let {
            (it as ReviewFollowViewHolder)
            it.usernameView?.apply {
                text = item.username
            }
            it.avatarView?.apply {
                setImageURI(item.userAvatar)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ReviewFollowViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.d6, parent, false))
    }

    class ReviewFollowViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        /**
         * Both views are looked up once per holder and are nullable. If the row layout lacks
         * either id, binding skips that field instead of failing.
         */
        val avatarView: SimpleDraweeView? = itemView.findViewById(R.id.aa7)
        val usernameView: TextView? = itemView.findViewById(R.id.aaa)
    }
}
