/*
 * Lets RecyclerView row holders look up child views by id with a per-holder cache, and set text or
 * images through helpers that do nothing when the id is null or the view is missing.
 */
package com.ixriza.sdk.user.ui

import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val cachedViews = SparseArray<View>()

    fun setText(text: String?, id: Int?) {
        val view: TextView? = getView(id)
        // A null string clears the text rather than leaving the old value.
        view?.text = text ?: ""
    }

    fun setText(textRes: Int, id: Int?) {
        val view: TextView? = getView(id)
        view?.setText(textRes)
    }

    fun setImageSrc(imageRes: Int, id: Int?) {
        val view: ImageView? = getView(id)
        view?.setImageResource(imageRes)
    }

    /**
     * Only hits are cached, so an id that is not found is searched for again on every call. Any
     * exception is swallowed and gives null, and the cast to T is unchecked.
     */
    fun <T : View?> getView(id: Int?): T {
        var view: View? = null
        if (id != null) {
            try {
                var cached: View? = cachedViews[id]
                if (cached == null) {
                    cached = itemView.findViewById(id)
                    if (cached != null) {
                        cachedViews.put(id, cached)
                    }
                }
                view = cached
            } catch (e: Exception) {
            }
        }
        @Suppress("UNCHECKED_CAST")
        return view as T
    }
}
