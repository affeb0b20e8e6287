/*
 * Binds a list of LoginTypeInfo entries into RecyclerView rows, with the row layout fixed at
 * construction by useHorizontalLayout. Each bind sets the icon and separator visibility, and for
 * vertical rows also the text colour and background. actionType then picks the row label. With
 * actionType 2 the row follows the current accountInfo: bound platforms are disabled and labelled
 * as bound, while the others stay enabled with bind text. setAccountInfo swaps the account and
 * rebinds all rows, and every tap is passed to the optional click listener with the row position
 * and its item.
 */
package com.ixriza.sdk.user.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixriza.sdk.component.util.StringUtil
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.model.LoginTypeInfo
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.getWidgetId
import com.ixriza.sdk.user.ui.BaseViewHolder
import com.ixriza.sdk.user.ui.ItemClickListener

internal open class ThirdPartyAdapter(
        private val context: Context,
        private var accountInfo: AccountInfo?,
        private val thirdParties: List<LoginTypeInfo>,
        private val useHorizontalLayout: Boolean,
        private val actionType: Int = 2,
        private val clickListener: ItemClickListener<LoginTypeInfo>? = null
) : RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * Only the actionType 2 branch reads accountInfo; notifyDataSetChanged makes every visible row
     * check its bound state again.
     */
    fun setAccountInfo(accountInfo: AccountInfo?) {
        this.accountInfo = accountInfo
        notifyDataSetChanged()
    }

    /**
     * viewType is ignored, so every row gets the same layout, chosen only by useHorizontalLayout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view = LayoutInflater.from(context).inflate(
            if (useHorizontalLayout) R.layout.uc_main_third_party_horizontal_item else R.layout.uc_main_third_party_vertical_item,
            parent,
            false
        )
        return object : BaseViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {

        // The separator stub is hidden on the last item only
        if (position == itemCount - 1) {
            holder.getView<View>(R.id.stub)?.visibility = View.GONE
        } else {
            holder.getView<View>(R.id.stub)?.visibility = View.VISIBLE
        }

        val item = thirdParties[position]
        // For vertical rows this icon may be replaced below by unBindIconRes.
        holder.setImageSrc(item.iconRes, R.id.ivIcon)

        if (!useHorizontalLayout) {
            holder.getView<TextView>(context.getWidgetId("tvName"))?.setTextColor(context.resources.getColorStateList(item.normalTextColor))
            holder.itemView.setBackgroundResource(item.normalBackground)
        }

        // 1 shows login text, 2 shows bind state, and any other value shows register text.
        when(actionType) {
            1 -> {
                holder.setText(item.loginTextRes, context.getWidgetId("tvName"))
                if (!useHorizontalLayout) {
                    holder.setImageSrc(item.unBindIconRes, R.id.ivIcon)
                }
            }
            2 -> {
                // A null accountInfo counts as not bound, so the row stays enabled and shows bind
                // text.
                val hasBind = accountInfo?.hasBoundTo(item.platform) ?: false

                if (!useHorizontalLayout && !hasBind) holder.setImageSrc(item.unBindIconRes, R.id.ivIcon)

                // The enabled state set here is read back on the next line. A bound row therefore
                // gets no click and shows sdk_uc_bound_btn_text combined with the account's name
                // for that platform.
                holder.itemView.isEnabled = !hasBind
                if (holder.itemView.isEnabled) {
                    holder.getView<TextView>(context.getWidgetId("tvName"))?.isEnabled = true
                    holder.setText(item.bindTextRes, context.getWidgetId("tvName"))
                } else {
                    holder.getView<TextView>(context.getWidgetId("tvName"))?.isEnabled = false
                    holder.setText(
                        StringUtil.documentReplace(
                            context.getStringById(R.string.sdk_uc_bound_btn_text),
                            accountInfo?.getThirdPartyName(
                                item.platform
                            )
                        ), context.getWidgetId("tvName"))
                }
            }
            else -> {
                holder.setText(item.registerTextRes, context.getWidgetId("tvName"))
            }
        }

        // The listener keeps the position from bind time; with no clickListener a tap does
        // nothing.
        holder.itemView.setOnClickListener {
            clickListener?.onItemClicked(position, item)
        }
    }

    override fun getItemCount(): Int {
        return thirdParties.size
    }

}
