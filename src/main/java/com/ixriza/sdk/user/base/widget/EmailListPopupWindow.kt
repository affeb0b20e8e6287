/*
 * Shows a dropdown of cached email accounts under an anchor view, with one row per UserListInfo in
 * the caller's mutable list. Tapping a row goes to onItemClickListener and closes the window. A
 * row's close icon deletes that entry, writes the shortened list back to the email cache and calls
 * onEmailEmpty once the list is empty. The adapter reads userList directly, so the list passed in
 * is the one being edited.
 */
package com.ixriza.sdk.user.base.widget

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.model.UserListInfo
import com.ixriza.sdk.user.email.EmailCacheServiceFactory
import com.ixriza.sdk.user.ui.BaseViewHolder
import com.ixriza.sdk.user.ui.ItemClickListener

import java.lang.reflect.Method

class EmailListPopupWindow(
    context: Context,
    anchor: View,
    val userList: MutableList<UserListInfo>,
    val onItemClickListener: ItemClickListener<UserListInfo>,
    val onEmailEmpty: () -> Unit
) :
    PopupWindow() {

    private var rootView: View = LayoutInflater.from(context).inflate(
        R.layout.uc_email_list_popup,
        null
    )

    private val rvEmail by lazy { rootView.findViewById<RecyclerView>(R.id.rvEmail) }

    init {
        contentView = rootView
        isFocusable = true
        isOutsideTouchable = true
        rvEmail.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rvEmail.adapter = object : RecyclerView.Adapter<BaseViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
                val itemView = LayoutInflater.from(context)
                    .inflate(R.layout.uc_email_list_popup_item, parent, false)
                return object : BaseViewHolder(itemView) {}
            }

            override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
                // Position and info are captured at bind time. notifyDataSetChanged after a
                // removal rebinds the rows, so the captured positions match the list again.
                val info = userList[position]
                holder.setText(info.name, R.id.tvEmail)
                holder.getView<View>(R.id.ivClose)?.setOnClickListener(object :
                    View.OnClickListener {
                    override fun onClick(v: View?) {
                        userList.remove(info)
                        // onEmailEmpty runs before the cache update and the refresh, so
                        // EmailInputView hides its arrow as the last entry is removed.
                        if (userList.isEmpty()) {
                            onEmailEmpty()
                        }
                        // 更新缓存
                        EmailCacheServiceFactory.getEmailCacheService()?.updateEmailListCache(userList)
                        notifyDataSetChanged()
                    }
                })
                holder.itemView.setOnClickListener {
                    onItemClickListener.onItemClicked(position, info)
                    dismiss()
                }
            }

            override fun getItemCount(): Int {
                return userList.size
            }
        }
        // An empty BitmapDrawable gives the window a background that draws nothing.
        setBackgroundDrawable(BitmapDrawable())
        width = anchor.width
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // This later assignment overrides the earlier isFocusable = true, so the window is shown
        // as non-focusable.
        isFocusable = false

        // Both paths ask for the popup to be clipped to the screen. Below Android 10 the hidden
        // method is looked up by reflection, and any failure is only printed, leaving the default
        // clipping.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setIsClippedToScreen(true)
        } else {
            // 低于 Android 10 时通过反射调用
            try {
                val method: Method = PopupWindow::class.java.getMethod("setClipToScreenEnabled",
                    Boolean::class.javaPrimitiveType
                )
                method.invoke(this, true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
