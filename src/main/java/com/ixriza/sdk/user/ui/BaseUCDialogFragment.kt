/*
 * Gives fragments a dialog-style root by inflating one shared dialog layout and reusing it when
 * the view is created again.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixriza.sdk.user.base.R

abstract class BaseUCDialogFragment : BaseUCFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The inflated root is kept in mRootView, so later onCreateView calls return that same
        // view instead of inflating again.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.uc_common_base_dialog, container, false)
            // consume touches on the dialog root
            (mRootView as ViewGroup?)?.setOnTouchListener { _, _ -> true }
        }
        return mRootView
    }
}
