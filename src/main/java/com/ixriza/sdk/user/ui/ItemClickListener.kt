package com.ixriza.sdk.user.ui

/**
 * A click on one row of a list: its position and its item.
 */
interface ItemClickListener<T> {
    fun onItemClicked(position: Int, item: T)
}
