/*
 * Fills banner pages with an offer's counts, price and old price, using the same text helpers as
 * the offer list, and reports taps to a Listener. Every holder it creates is kept in a set, so
 * setPaused and release can reach the price animations of pages that are not being bound at that
 * moment. Each bind cancels the holder's old pulse and, unless paused, starts a new endless one.
 */
package com.lanravio.service.main.post.adapter

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanravio.service.R
import com.lanravio.service.data.bean.reponse.Offer
import com.lanravio.service.main.followers.countText
import com.lanravio.service.main.followers.shownPrice
import com.youth.banner.adapter.BannerAdapter

/**
 * The limit banner's pages: an offer's counts, old price and price. The price pulses on every
 * page until paused or released.
 */
class OfferAdapter(
    private val context: Context,
    offers: List<Offer>,
    private val listener: Listener
) : BannerAdapter<Offer, OfferAdapter.Holder>(offers) {

    interface Listener {
        fun onItemClick(offer: Offer)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val count: TextView = view.findViewById(R.id.offer_banner_count)
        val oldPrice: TextView = view.findViewById(R.id.offer_banner_old_price)
        val price: TextView = view.findViewById(R.id.offer_banner_price)
        /**
         * The animation currently running on price, or null when none is running.
         */
        var pulse: ObjectAnimator? = null
    }

    /**
     * Holds every holder created since the last release.
     */
    private val holders = HashSet<Holder>()
    private var paused = false

    /** Paused pages are bound without the price pulse; pausing stops the running ones. */
    fun setPaused(paused: Boolean) {
        this.paused = paused
        // Unpausing starts no pulse by itself; a page pulses again only when it is next bound.
        if (paused) stopPulses()
    }

    /** Stops every pulse and forgets the pages. */
    fun release() {
        stopPulses()
        holders.clear()
    }

    private fun stopPulses() {
        // A cancelled animation can leave the price mid-scale, so the scale is set back to 1.
        holders.forEach { it.pulse?.cancel(); it.pulse = null; it.price.scaleX = 1f; it.price.scaleY = 1f }
    }

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): Holder {
        val holder = Holder(LayoutInflater.from(context).inflate(R.layout.offer_banner_item, parent, false))
        holder.oldPrice.paintFlags = holder.oldPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        holders.add(holder)
        return holder
    }

    override fun onBindView(holder: Holder, offer: Offer, position: Int, size: Int) {
        holder.count.text = offer.countText(context)
        holder.price.text = offer.shownPrice()
        holder.oldPrice.text = offer.oldPrice
        holder.oldPrice.visibility = if (offer.oldPrice.isNullOrEmpty()) View.GONE else View.VISIBLE
        holder.itemView.setOnClickListener { listener.onItemClick(offer) }
        // The old pulse is dropped first, so a recycled holder never runs two animators on one
        // view.
        holder.pulse?.cancel()
        holder.pulse = null
        if (!paused) {
            // Scales the price from 1.0 to 1.1 on both axes over 600 ms and back, repeating
            // forever, so one grow and shrink takes 1.2 s.
            holder.pulse = ObjectAnimator.ofPropertyValuesHolder(
                holder.price,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.1f)
            ).apply {
                duration = 600L
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.REVERSE
                start()
            }
        }
    }
}
