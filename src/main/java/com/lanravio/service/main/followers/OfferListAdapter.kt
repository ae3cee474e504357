/*
 * Turns offers into display text with three extension functions, which the banner adapter shares,
 * and binds them into a list for one tab. setData takes the offers of one OfferItem and drops
 * nulls. Every row shows the same app name and intro line, plus the offer's counts and price, with
 * the old price struck through when there is one. Tapping a row hands its offer to onBuy, if one
 * is set.
 */
package com.lanravio.service.main.followers

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanravio.service.R
import com.lanravio.service.data.bean.reponse.Offer
import com.lanravio.service.data.bean.reponse.OffersNew

/** The offer's positive counts, e.g. "200 Likes + 50 Views", or its coins. */
fun Offer.countText(context: Context): String {
    // Each count is added only when positive, in the fixed order follow, like, view, comment,
    // coin; an offer with none gives an empty string.
    val parts = ArrayList<String>()
    if (buyFollow > 0) parts.add(context.getString(R.string.offer_count_follow, buyFollow))
    if (buyLike > 0) parts.add(context.getString(R.string.offer_count_like, buyLike))
    if (buyView > 0) parts.add(context.getString(R.string.offer_count_view, buyView))
    if (buyComment > 0) parts.add(context.getString(R.string.offer_count_comment, buyComment))
    if (buyCoin > 0) parts.add(context.getString(R.string.offer_count_coin, buyCoin))
    return parts.joinToString(" + ")
}

/** The store price when loaded, else the server's. */
fun Offer.shownPrice(): String? = if (!originalPrice.isNullOrEmpty()) originalPrice else iap

/** Subscriptions are the "subscribe" types other than "iap_subscribe", a one-time product. */
fun Offer.purchaseType(): String =
    if (type != null && type.contains("subscribe") && type != "iap_subscribe") "OFFER_TYPE_SUB" else "OFFER_TYPE_FOLLOWER_LIKE"

/**
 * The offers of one tab: counts, the app and its selling points, old price and price. A tap
 * hands the offer to onBuy.
 */
class OfferListAdapter(
    private val context: Context,
    private val appName: String?,
    private val introList: ArrayList<String>?
) : RecyclerView.Adapter<OfferListAdapter.Holder>() {

    /**
     * Set by whoever owns the adapter; while it is null, taps do nothing.
     */
    var onBuy: ((Offer) -> Unit)? = null
    private var offers: List<Offer> = emptyList()

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val count: TextView = view.findViewById(R.id.offer_item_count)
        val intro: TextView = view.findViewById(R.id.offer_item_intro)
        val oldPrice: TextView = view.findViewById(R.id.offer_item_old_price)
        val price: TextView = view.findViewById(R.id.offer_item_price)
    }

    fun setData(item: OffersNew.OfferItem) {
        // A null item list gives an empty list; the whole list is replaced, so every row is
        // redrawn.
        offers = item.newItems?.filterNotNull() ?: emptyList()
        notifyDataSetChanged()
    }

    override fun getItemCount() = offers.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val holder = Holder(LayoutInflater.from(context).inflate(R.layout.offer_list_item, parent, false))
        // The strike-through is set once per holder, and the flag stays on as the holder is
        // reused.
        holder.oldPrice.paintFlags = holder.oldPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        return holder
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val offer = offers[position]
        holder.count.text = offer.countText(context)
        // E.g. app name "X" with intros "A" and "B" gives "X · A · B"; a null name or a null list
        // is simply left out.
        holder.intro.text = (listOfNotNull(appName) + (introList ?: emptyList())).joinToString(" · ")
        holder.price.text = offer.shownPrice()
        holder.oldPrice.text = offer.oldPrice
        // Hidden when empty, so a row without an old price keeps no space for it.
        holder.oldPrice.visibility = if (offer.oldPrice.isNullOrEmpty()) View.GONE else View.VISIBLE
        // Reset on each bind, so a reused row buys the offer it now shows.
        holder.itemView.setOnClickListener { onBuy?.invoke(offer) }
    }
}
