/*
 * Fragment extension helpers for closing, hiding and re-showing fragments, for the keyboard and
 * system bars, and for view lookup and a network check. finish removes and pops the fragment, then
 * hands focus to the fragment below it. showPreviousFromBackStack relies on back-stack entry names
 * equal to fragment tags. Most helpers catch and print exceptions, so on a detached fragment they
 * do nothing.
 */
package com.ixriza.sdk.user.base.util

import android.os.Build
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.ixriza.sdk.component.util.AppUtil
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.core.util.NetWorkUtil
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.ui.BaseUCFragment

fun Fragment.finish() {
    try {
        val transaction = requireFragmentManager().beginTransaction()
        val activity = requireActivity()
        // The close transition is set only for tags that FragmentAnimationUtil would animate.
        if (FragmentAnimationUtil.isAddTransitAnimation(activity, tag)) {
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
        }
        transaction.remove(this).commit()
        // Both the remove and this pop run asynchronously, so this fragment can still be listed
        // when the scan below runs.
        requireFragmentManager().popBackStack()
    } catch (e: Exception) {
        e.printStackTrace()
    }
    try {
        val manager = requireFragmentManager()
        val fragments = manager.fragments ?: return
        if (fragments.isEmpty()) {
            return
        }
        // Scans from the top for a fragment with this tag and focuses the BaseUCFragment right
        // below it. With [A, B, C] and C matching, B gets focus. A match at index 0 ends the scan,
        // and a non-BaseUCFragment below lets the scan keep looking lower.
        for (i in fragments.size - 1 downTo 0) {
            val fragment = fragments[i]
            if (fragment.tag == tag) {
                val index = i - 1
                if (index < 0) {
                    return
                }
                val previous = fragments[index]
                if (previous is BaseUCFragment) {
                    previous.requestFocus()
                    return
                }
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun Fragment.hide() {
    try {
        requireFragmentManager().beginTransaction().hide(this).commit()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun Fragment.showPreviousFromBackStack(){
        try{
            // 如果返回栈中的fragment少于两个
            if(requireFragmentManager().backStackEntryCount < 2){
                return
            }
            // 取出加入栈中的fragment
            val curEntry = requireFragmentManager().getBackStackEntryAt(requireFragmentManager().backStackEntryCount - 1)
            // 判断加入栈中的fragment是不是本fragment
            if(null == curEntry.name || curEntry.name != tag){
            }else{
                // 取出栈中的上一个fragment
                val beforeEntry = requireFragmentManager().getBackStackEntryAt(requireFragmentManager().backStackEntryCount - 2)
                // This is reached only when the top entry's name equals this tag. With entries
                // [login, verify] and tag verify, this name is login, and that fragment is shown
                // if it is hidden.
                val beforeTagName = beforeEntry.name
                if(beforeTagName.isNullOrEmpty()) {
                    return
                }

                // 查找是否已存在于fragment列表中
                val fragment = requireFragmentManager().findFragmentByTag(beforeTagName)
                // 判断是否是隐藏的，就显示出来
                if (null != fragment && fragment.isHidden) {
                    requireFragmentManager().beginTransaction().show(fragment).commit()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

fun Fragment.closeInput() {
    try {
        // The keyboard is closed only when the fragment has an activity with a window; any
        // exception is ignored.
        if (activity?.window != null) {
            AppUtil.closeInputMethod(requireActivity().window.decorView)
        }
    } catch (e: Exception) {
    }
}

fun Fragment.hideNavigation() {
    try {
        // Immersive sticky mode hides both the status bar and the navigation bar.
        requireActivity().window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                )
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun Fragment.showNavigation() {
    try {
        // The navigationBarBackground id exists only from API 21, so older versions skip this
        // step.
        if (Build.VERSION.SDK_INT >= 21) {
            val navigationBarBackground =
                requireActivity().findViewById<View>(android.R.id.navigationBarBackground)

            navigationBarBackground?.visibility = View.VISIBLE
        }
        // HIDE_NAVIGATION is left out so the navigation bar shows, while FULLSCREEN keeps the
        // status bar hidden. The same flags go on the root view when it exists.
        requireActivity().window.decorView.systemUiVisibility = (
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                or View.SYSTEM_UI_FLAG_FULLSCREEN
                        )
        if (view != null) {
            requireView().systemUiVisibility = (
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                            )
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun <T : View?> Fragment.findView(id: Int): T? {
    // Returns null when the fragment has no view, either before it is created or after it is
    // destroyed.
    return if (view != null && view != null) {
        requireView().findViewById<T>(id)
    } else null
}

fun Fragment.isNetworkConnected(): Boolean {
    // When offline, this shows a short toast and returns false. The fragment must be attached,
    // because requireActivity is called here.
    if (!NetWorkUtil.isConnected()) {
        ToastUtil.showToastShort(
            requireActivity(),
            getStringById(R.string.sdk_hint_no_signal)
        )
        return false
    }
    return true
}
