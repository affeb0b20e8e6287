/*
 * Shows a screen whose buttons lead to registering, inheriting or setting a password, picking
 * which buttons appear from an integer "hikitsugi_open_scenes" argument. Register and inherit only
 * route to other screens through RouteUtil. Set-password instead calls the shared view model's
 * fetchCode and reacts through fetchCodeLiveData, which drives the button's busy state and either
 * routes on or shows an error.
 */
package com.ixriza.sdk.user.hikitsugi.ui

import android.view.View
import android.view.animation.Animation
import androidx.lifecycle.Observer
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.http.ViewResult
import com.ixriza.sdk.user.base.util.FragmentAnimationUtil
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.widget.SendButton
import com.ixriza.sdk.user.hikitsugi.R

class HikitsugiMangeFragment : BaseHikitsugiFragment() {

    /**
     * Read once, on first use. With no arguments it is -1, and with arguments but no such key
     * getInt gives 0, so both cases reach the else branch in setup.
     */
    private val openScenes by lazy {
        arguments?.getInt("hikitsugi_open_scenes") ?: -1
    }

    override fun layoutId(): Int {
        return R.layout.uc_hikitsugi_manager_fragment
    }

    override fun setup() {
        super.setup()
        hideRightButton()
        hideTitle()
        // Scenes 1 and 2 hide the set-password button, and scene 2 also hides back. Any other
        // value, for example 0 or -1, hides the register button instead.
        when(openScenes){
            1 -> {
                requireView().findViewById<SendButton>(R.id.btnSetPwd).visibility = View.GONE
            }
            2 -> {
                requireView().findViewById<SendButton>(R.id.btnSetPwd).visibility = View.GONE
                hideBack()
            }
            else -> {
                requireView().findViewById<SendButton>(R.id.btnReg).visibility = View.GONE
            }
        }

        // Listeners are attached even to the button hidden above.
        requireView().findViewById<SendButton>(R.id.btnReg).setOnClickListener {
            activity?.let {
                RouteUtil.open(it ,"hikitsugi_register")
            }
        }
        requireView().findViewById<SendButton>(R.id.btnSetPwd).setOnClickListener {
            hikitsugiViewModel.fetchCode()
        }
        requireView().findViewById<SendButton>(R.id.btnInherit).setOnClickListener {
            activity?.let {
                RouteUtil.open(it ,"hikitsugi_login")
            }
        }
        initFetchCodeLiveData()
    }

    override fun handleBackPressed() {
        // Back navigation is blocked when opened with scene 2
        if(openScenes == 2){
            return
        }
        super.handleBackPressed()
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        return FragmentAnimationUtil.createVerticalTransitAnimation(requireActivity() ,tag ,transit ,enter ,nextAnim)
    }

    private fun initFetchCodeLiveData() {
        // The observer takes this fragment as its lifecycle owner.
        hikitsugiViewModel.fetchCodeLiveData.observe(this ,Observer { result ->
            when(result) {
                is ViewResult.Begin -> {
                    // Begin puts the button into its started state, and both Success and Error
                    // stop it again, so every request ends with stop.
                    requireView().findViewById<SendButton>(R.id.btnSetPwd).start()
                }
                is ViewResult.Success -> {
                    requireView().findViewById<SendButton>(R.id.btnSetPwd).stop()
                    activity?.let {
                        RouteUtil.open(it ,"hikitsugi_set_pwd")
                    }
                }
                is ViewResult.Error -> {
                    requireView().findViewById<SendButton>(R.id.btnSetPwd).stop()
                    // On error the view model's message is shown as a long toast.
                    ToastUtil.showToastLong(context ,result.errorMsg)
                }
            }
        })
    }
}
