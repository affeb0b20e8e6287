/*
 * Adds spacing between RecyclerView grid cells by computing each item's row from its adapter
 * position, and leaves no bottom gap on the final row.
 */
package com.ixriza.sdk.user.base.widget

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class UCGridItemDecoration(
    private val horizontalSpace: Int,
    private val verticalSpace: Int,
    private val spanCount: Int,
    private val totalCount: Int
) : RecyclerView.ItemDecoration() {

    /**
     * Ceiling division: 5 items in 2 spans give 3 rows.
     */
    private val totalRow = if (totalCount % spanCount != 0) totalCount / spanCount + 1 else totalCount / spanCount

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val itemPosition = parent.getChildAdapterPosition(view)
        // One-based row. Position 4 with 2 spans gives 5 / 2 + 1 = 3, which equals totalRow above,
        // so its bottom offset is 0.
        val currentRow = if ((itemPosition + 1) % spanCount != 0) (itemPosition + 1) / spanCount + 1 else (itemPosition + 1) / spanCount
        val lastRow = currentRow == totalRow
        // The side is chosen by position parity alone: even positions get horizontalSpace on the
        // right and odd ones on the left.
        if (itemPosition % 2 == 0) {
            // 左列
            outRect.set(0, 0, horizontalSpace, if (lastRow) 0 else verticalSpace)
        } else {
            // 右列
            outRect.set(horizontalSpace, 0, 0, if (lastRow) 0 else verticalSpace)
        }
    }

}
