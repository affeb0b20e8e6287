/*
 * Builds the registration screen on uc_register_fragment. setup is final: it registers the email
 * observers through super, sets the title and, only when email login is integrated, lets the
 * subclass inflate its stubs. When any third-party login is integrated, the third-party list is
 * filled, and its container, orientation and label depend on whether email is also offered. The
 * integration flag and the platform list are read once, when the fragment is constructed.
 */
package com.ixriza.sdk.user.ui

import android.view.View
import android.widget.TextView
import android.view.ViewStub
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixriza.sdk.user.base.LoginTypeMananger
import com.ixriza.sdk.user.base.model.LoginTypeInfo
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.isNetworkConnected
import com.ixriza.sdk.user.ui.adapter.ThirdPartyAdapter

abstract class BaseRegisterFragment : BaseEmailFragment() {
    override fun layoutId(): Int {
        return R.layout.uc_register_fragment
    }

    final override fun setup() {
        super.setup()

        setTitle(getStringById(R.string.sdk_uc_register_account_view_title))

        if (hasEmailIntegrated) {
            inflateStub()
        }

        if (LoginTypeMananger.hasThirdPartyIntegrated()) {
            initThirdParties(thirdParties)
        }
    }

    /**
     * Called from setup only when email login is integrated.
     */
    abstract fun inflateStub()

    private fun initThirdParties(thirdParties: List<LoginTypeInfo>) {
        if (hasEmailIntegrated) {
            requireView().findViewById<TextView>(R.id.tvThirdLabel)?.visibility = View.VISIBLE
        }

        // With email, the list is horizontal and laid out reversed when isRtl is true, and the
        // label above it is shown. Without email, the list is vertical in its own container.
        rvThirdParty?.let {
            if (hasEmailIntegrated) {
                it.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, isRtl)
            } else {
                it.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            }

            it.adapter = ThirdPartyAdapter(requireContext(),
                    accountInfo,
                    thirdParties, hasEmailIntegrated, 3,
                    object : ItemClickListener<LoginTypeInfo> {
                        override fun onItemClicked(position: Int, item: LoginTypeInfo) {
                            // Taps while offline are ignored, with no feedback.
                            if (!isNetworkConnected()) return
                            thirdPartyViewModel.registerWithThird(requireActivity(), item.platform)
                        }
                    })
        }
    }

    /**
     * Resolved from mRootView on first access only; if mRootView is still null at that moment,
     * null is cached for good.
     */
    protected val vsStepOne: ViewStub? by lazy { mRootView?.findViewById<ViewStub>(R.id.vsStepOne) }
    protected val vsStepTwo: ViewStub? by lazy { mRootView?.findViewById<ViewStub>(R.id.vsStepTwo) }

    private val thirdParties = LoginTypeMananger.getIntegratedThirdParties()

    private val hasEmailIntegrated: Boolean = LoginTypeMananger.hasEmailIntegrated()

    /**
     * First access makes the chosen RecyclerView visible as a side effect, and it needs the
     * fragment's view to exist because requireView throws otherwise.
     */
    private val rvThirdParty: RecyclerView? by lazy {
        if (hasEmailIntegrated) {
            requireView().findViewById<RecyclerView>(R.id.rvThirdParties)?.visibility =
                View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rvThirdParties)
        } else {
            requireView().findViewById<RecyclerView>(R.id.rvThirdPartiesNoEmail)?.visibility =
                View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rvThirdPartiesNoEmail)
        }
    }
}
