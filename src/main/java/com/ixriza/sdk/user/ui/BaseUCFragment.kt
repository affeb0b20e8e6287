/*
 * Abstract base for user-center screens: it inflates a shared shell layout and fills its ViewStub
 * with the subclass layout from layoutId(), then runs one-time setup, notch padding, keyboard
 * tracking and back-key handling. onCreateView inflates the shell only once and keeps it in
 * mRootView, so a fragment coming back from the back stack reuses the same view, and the
 * isInitialized guard stops onViewCreated from repeating its setup. Subclasses get activity-scoped
 * view models and override the hooks that the LiveData observers call. keyboardVisible is shared
 * state: it changes how back presses are handled and whether a display change re-applies notch
 * padding. atomicHandleCallback lets one back event through, and it is re-armed on each resume or
 * when the keyboard is closed.
 */
package com.ixriza.sdk.user.ui

import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.hardware.display.DisplayManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.WindowManager
import android.view.animation.Animation
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.component.util.notch.InnerNotchScreenUtil
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.model.SecurityVerifyPasswordResult
import com.ixriza.sdk.user.base.util.FragmentAnimationUtil
import com.ixriza.sdk.user.base.util.KeyboardStatusDetector
import com.ixriza.sdk.user.base.util.ScreenUtil
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getScreenWidth
import com.ixriza.sdk.user.base.util.hideNavigation
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.widget.InterceptKeyEventLinearLayout
import com.ixriza.sdk.user.viewmodels.AccountViewModel
import com.ixriza.sdk.user.viewmodels.EmailViewModel
import com.ixriza.sdk.user.viewmodels.SecurityPasswordViewModel
import com.ixriza.sdk.user.viewmodels.ThirdPartyViewModel
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

abstract class BaseUCFragment : Fragment() {
    /**
     * Argument bundle keys for subclasses to use when passing data between screens.
     */
    protected val KEY_EMAIL = "email"
    protected val KEY_NEED_VERIFY = "need_verify"
    protected val KEY_EMAIL_CAN_EDITABLE = "email_can_editable"
    protected val KEY_FRAGMENT_SOURCE = "key_fragment_source"
    /**
     * Kept across view destruction, so onCreateView returns the same inflated shell instead of
     * building a new one.
     */
    protected var mRootView: View? = null
    private var keyboardVisible = false
    /**
     * The last scroll offset computed when the keyboard appeared; the reset step skips only when
     * this is exactly zero.
     */
    private var rootViewScrollHeight = 0
    /**
     * Read once during setup and added to the keyboard scroll offset in portrait.
     */
    private var navigationBarHeight = 0
    // Guards against handling the same back event more than once
    private val atomicHandleCallback = AtomicBoolean(false)
    /**
     * Set at the end of onViewCreated so that stub inflation, observer registration and setup()
     * run only once per fragment instance, even when the root view is reused.
     */
    private var isInitialized = false
    /**
     * These models are scoped to the activity, so every fragment of that activity shares the same
     * instances and their LiveData.
     */
    protected val thirdPartyViewModel: ThirdPartyViewModel by viewModels(ownerProducer = { requireActivity() })
    protected val accountViewModel: AccountViewModel by viewModels(ownerProducer = { requireActivity() })
    protected val emailViewModel: EmailViewModel by viewModels(ownerProducer = { requireActivity() })
    protected val securityViewModel: SecurityPasswordViewModel by viewModels(ownerProducer = { requireActivity() })
    protected var accountInfo: AccountInfo? = null
    /**
     * Computed from the default locale on first access and cached after that.
     */
    protected val isRtl: Boolean by lazy {
        TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL
    }
    /**
     * Caches the new value before forwarding it, so subclasses can read accountInfo from anywhere
     * after the hook runs.
     */
    private val accountInfoObserver = Observer<AccountInfo?> { accountInfo ->
        Log.e("IxrizaAccount", "onAccountInfoChanged")
        this.accountInfo = accountInfo
        onAccountInfoChanged(accountInfo)
    }
    private val thirdPartyOperationObserver = Observer<Boolean> { this.onThirdPartyOperationResult(it) }
    private val securityPwdVerifyObserver = Observer<SecurityVerifyPasswordResult> { this.onVerifySecurityPwdSuccess(it) }
    /**
     * Layout resource that is inflated into the shell's ViewStub.
     */
    abstract fun layoutId(): Int
    /**
     * Called once from onViewCreated, after the stub is inflated and the common header is wired,
     * and before resetDimension and the notch padding.
     */
    abstract fun setup()
    protected open fun onVerifySecurityPwdSuccess(result: SecurityVerifyPasswordResult) {}
    protected open fun onAccountInfoChanged(accountInfo: AccountInfo?) {}
    protected open fun onThirdPartyOperationResult(success: Boolean) {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Sets the core's game language to its own current value before any view is inflated.
        IxriZaCore.setGameLanguage(IxriZaCore.getGameLanguage())
        if (this.mRootView == null) {
            this.mRootView = inflater.inflate(R.layout.uc_common_base, container, false)
            (mRootView as ViewGroup?)?.setOnTouchListener { v, event ->
                v.performClick()
                true
            }
        }
        return this.mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (this.isInitialized) {
            return
        }
        // These flags go on the activity window, so they affect every screen shown in that
        // activity.
        if (Build.VERSION.SDK_INT >= 19) {
            // Translucent status bar and navigation bar
            requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }
        // Display changes such as rotation are delivered on the shared handler and can re-apply
        // the notch padding.
        if (Build.VERSION.SDK_INT >= 17) {
            this.displayManager?.registerDisplayListener(this.displayListener, handler)
        }
        // Reads the current value synchronously so that setup() sees it before the observer fires.
        this.accountInfo = this.accountViewModel.accountInfo
        // The layout resource must be set before inflating. After inflation the stub is replaced,
        // so a later lookup of R.id.stub returns null and the safe call does nothing.
        val stub = requireView().findViewById<View?>(R.id.stub) as ViewStub?
        stub?.setLayoutResource(layoutId())
        (requireView().findViewById<View?>(R.id.stub) as ViewStub?)?.inflate()
        // The fragment itself is the lifecycle owner here, not viewLifecycleOwner; because of the
        // init guard, each observer is added only once per instance.
        accountViewModel.accountInfoLiveData.observe(this, accountInfoObserver)
        thirdPartyViewModel.getThirdPartyOperationResultLiveData().observe(this, thirdPartyOperationObserver)
        securityViewModel.getSecurityVerifyPwdLiveData().observe(this, securityPwdVerifyObserver)
        this.navigationBarHeight = ScreenUtil.getNavigationBarHeight(activity!!)
        // The common header is wired first so setup() can override title or back visibility.
        // resetDimension then runs after the subclass has adjusted its views.
        initCommonViews()
        setup()
        resetDimension()
        handleNotchScreen()
        observeInputMethodStatus()
        this.isInitialized = true
    }

    /**
     * The helper chooses a horizontal transition from the tag, transit type, direction and
     * requested animation.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        return FragmentAnimationUtil.createHorizontalTransitAnimation(requireActivity(), tag, transit, enter, nextAnim)
    }

    private fun observeInputMethodStatus() {
        keyboardStatusDetector.registerFragment(this)
            ?.setmVisibilityListener(object : KeyboardStatusDetector.KeyboardVisibilityListener {
                override
                fun onVisibilityChanged(isShowing: Boolean) {
                    this@BaseUCFragment.keyboardVisible = isShowing
                    if (this@BaseUCFragment.mRootView != null) {
                        if (isShowing) {
                            this@BaseUCFragment.scrollRootViewWhenKeyBoardShow()
                        } else {
                            // When the keyboard closes, the navigation bar is hidden again and the
                            // root scroll is undone.
                            hideNavigation()
                            this@BaseUCFragment.resetRootViewWhenKeyBoardHide()
                        }
                    }
                }
            })
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // On every configuration change, including rotation, the language is re-applied and the
        // soft keyboard is closed.
        IxriZaCore.setGameLanguage(IxriZaCore.getGameLanguage())
        super.onConfigurationChanged(newConfig)
        closeInput()
    }

    private fun handleNotchScreen() {
        // Only a fragment with no parent fragment pads itself. Padding is applied only on a notch
        // screen that extends into the notch area; in landscape it is also skipped for dialog
        // style, which by default means it is always skipped there.
        if (parentFragment == null) {
            try {
                val notchProperty = InnerNotchScreenUtil.getNotchProperty(getActivity()!!)
                if (notchProperty != null && notchProperty.isNotchScreen()) {
                    if (InnerNotchScreenUtil.isExtendNotchArea(getActivity()!!)) {
                        val safeRect: Rect = notchProperty.getSafeInsetRect()
                        if (isLandscape()) {
                            if (!isDialogStyle()) {
                                this.mRootView?.setPadding(safeRect.left,
                                    safeRect.top,
                                    safeRect.right,
                                    safeRect.bottom)
                                LogUtil.e("notch:" + notchProperty.getSafeInsetRect())
                            }
                        } else {
                            this.mRootView?.setPadding(safeRect.left,
                                safeRect.top,
                                safeRect.right,
                                safeRect.bottom)
                            LogUtil.e("notch:" + notchProperty.getSafeInsetRect())
                        }
                    }
                }
            } catch (ex: Throwable) {
                // Any failure while reading notch properties is printed and ignored, leaving the
                // padding unchanged.
                ex.printStackTrace()
            }
        }
    }

    /**
     * Runs only on API 28 and above. Example: an EditText whose top is at y=1500 in the window,
     * height 100, with visible-frame bottom 1400, gives 200. Portrait adds the navigation bar
     * height, say 120, for a scroll of 320 px; landscape adds half the field height, giving 250. A
     * field well above the keyboard gives a value of zero or less, and the root does not scroll.
     */
    private fun scrollRootViewWhenKeyBoardShow() {
        if (Build.VERSION.SDK_INT < 28) {
            return
        }
        if (mRootView == null) {
            return
        }
        try {
            val focusedView = mRootView?.findFocus()
            // Only a focused EditText triggers scrolling; other focused views leave the root where
            // it is.
            if (focusedView is EditText) {
                val visibleFrame = Rect()
                mRootView?.getWindowVisibleDisplayFrame(visibleFrame)
                val location = IntArray(2)
                focusedView.getLocationInWindow(location)
                val viewHeight = focusedView.height
                this.rootViewScrollHeight = (location[1] + viewHeight) - visibleFrame.bottom
                this.rootViewScrollHeight += if (isLandscape()) (viewHeight / 2) else this.navigationBarHeight
                if (this.rootViewScrollHeight > 0) {
                    mRootView?.scrollTo(0, this.rootViewScrollHeight)
                }
            }
        } catch (ex: Exception) {
            LogUtil.e("fragment root view scrollTo error:" + ex)
        }
    }

    /**
     * Restores the root to its unscrolled position on API 28 and above, unless no offset was ever
     * computed.
     */
    private fun resetRootViewWhenKeyBoardHide() {
        if (Build.VERSION.SDK_INT < 28) {
            return
        }
        val view = this.mRootView
        if (view != null) {
            if (this.rootViewScrollHeight == 0) {
                return
            }
            try {
                view.scrollTo(0, 0)
            } catch (ex: Exception) {
                LogUtil.e("fragment root view reset location error:" + ex)
            }
        }
    }

    protected open fun hideHeader() {
        val header = requireView().findViewById<View?>(R.id.llHeader) as LinearLayout?
        header?.visibility = View.GONE
    }

    /**
     * A null resource removes the root background entirely.
     */
    protected fun setRootBackground(@DrawableRes backgroundRes: Int?) {
        if (null == backgroundRes) {
            this.mRootView?.background = null
        } else {
            mRootView?.background = resources.getDrawable(backgroundRes)
        }
    }

    protected fun setRootBackgroundColor(@ColorRes color: Int?) {
        if (null == color) {
            this.mRootView?.background = null
        } else {
            mRootView?.setBackgroundColor(resources.getColor(color))
        }
    }

    /**
     * Applies to the llContent container inside the shell, not to the root view.
     */
    protected fun setContentBackground(@DrawableRes backgroundRes: Int) {
        val content = requireView().findViewById<View?>(R.id.llContent) as LinearLayout?
        content?.background = resources.getDrawable(backgroundRes)
    }

    protected fun setContentBackgroundColor(@ColorRes color: Int) {
        val content = requireView().findViewById<View?>(R.id.llContent) as LinearLayout?
        content?.setBackgroundColor(resources.getColor(color))
    }

    private fun initCommonViews() {
        val ivBack = requireView().findViewById<View?>(R.id.ivBack) as ImageView?
        ivBack?.setOnClickListener({ view -> finish() })
        // In landscape the title is hidden by default; setup() runs later and may change this.
        if (isLandscape()) {
            hideTitle()
        }
    }

    protected fun setRightButtonBackground(@DrawableRes icon: Int?) {
        // A null icon clears the image but leaves the button's visibility unchanged.
        if (null == icon) {
            val ivRight: ImageView? = requireView().findViewById(R.id.ivRight)
            ivRight?.setImageDrawable(null)
            return
        }
        val ivRight: ImageView? = requireView().findViewById(R.id.ivRight)
        ivRight?.setImageDrawable(resources.getDrawable(icon))
    }

    protected fun hideRightButton() {
        val ivRight: ImageView? = requireView().findViewById(R.id.ivRight)
        // INVISIBLE keeps the button's space, so the other header items do not shift.
        ivRight?.visibility = View.INVISIBLE
    }

    protected fun showRightButton() {
        val ivRight: ImageView? = requireView().findViewById(R.id.ivRight)
        ivRight?.visibility = View.VISIBLE
    }

    protected fun hideBack() {
        val ivBack: ImageView? = requireView().findViewById(R.id.ivBack)
        ivBack?.visibility = View.INVISIBLE
    }

    protected fun hideTitle() {
        val tvTitle: TextView? = requireView().findViewById(R.id.tvTitle)
        tvTitle?.visibility = View.INVISIBLE
    }

    protected fun setTitle(title: String) {
        val tvTitle: TextView? = requireView().findViewById(R.id.tvTitle)
        tvTitle?.text = title
    }

    /**
     * By default a screen counts as dialog style whenever the device is in landscape; subclasses
     * can override this.
     */
    open fun isDialogStyle(): Boolean {
        return isLandscape()
    }

    /**
     * In dialog style the content wraps its height and takes 51% of the screen width. For example,
     * a 2400 px wide screen gives int(1224.0) = 1224 px. The layout params are changed in place
     * during view creation, before the first layout pass.
     */
    open fun resetDimension() {
        var llContent: LinearLayout?
        var lp: ViewGroup.LayoutParams?
        if (isDialogStyle()) {
            llContent = requireView().findViewById<View?>(R.id.llContent) as LinearLayout?
            if (null != llContent) {
                lp = llContent?.layoutParams
                if (null != lp) {
                    lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
                }
            }
            llContent = requireView().findViewById<View?>(R.id.llContent) as LinearLayout?
            if (null != llContent) {
                lp = llContent?.layoutParams
                if (null != lp) {
                    lp?.width = (requireActivity().getScreenWidth() * 0.51).toInt()
                }
            }
        }
    }

    open fun handleBackPressed() {
        // While the keyboard is showing, a back press only closes it and re-arms the guard, so the
        // next press can leave the screen. Otherwise the back icon is clicked so the normal finish
        // path runs.
        if (keyboardVisible) {
            closeInput()
            atomicHandleCallback.set(false)
            keyboardVisible = false
        } else {
            val ivBack: ImageView? = requireView().findViewById(R.id.ivBack)
            ivBack?.performClick()
        }
    }

    /**
     * Enabled from construction. Each add is tied to viewLifecycleOwner, so the dispatcher drops
     * it when the view is destroyed.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // The same press can reach both the dispatcher callback and the key listener;
            // compareAndSet lets only the first of them act.
            if (atomicHandleCallback.compareAndSet(false, true)) {
                handleBackPressed()
            }
        }
    }

    /**
     * Runs on every resume: it re-arms the guard and registers the back callback and focus-based
     * key handling again.
     */
    fun interceptBackEvent() {
        atomicHandleCallback.set(false)
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, onBackPressedCallback)
        requestFocus()
    }

    /**
     * The root is made focusable and given focus so that key events, including back, are
     * dispatched to it.
     */
    fun requestFocus() {
        val rootView = mRootView
        if (rootView != null) {
            rootView.isClickable = true
            rootView.isFocusable = true
            rootView.isFocusableInTouchMode = true
            rootView.requestFocus()
            // The custom layout provides its own back hook. Any other root gets a key listener
            // that acts on the release of the back key and lets every other key pass through.
            if (rootView is InterceptKeyEventLinearLayout) {
                rootView.OnKeyBackListener(object : InterceptKeyEventLinearLayout.OnKeyBackListener {
                    override fun onKeyBack() {
                        if (atomicHandleCallback.compareAndSet(false, true)) {
                            handleBackPressed()
                        }
                    }
                })
            } else {
                rootView.setOnKeyListener { _, keyCode, event ->
                    if (event.action == KeyEvent.ACTION_UP) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (atomicHandleCallback.compareAndSet(false, true)) {
                                handleBackPressed()
                            }
                            // The event is consumed even when the guard is already set, so
                            // repeated presses do not fall through to the activity.
                            return@setOnKeyListener true
                        }
                    }
                    false
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        hideNavigation()
        interceptBackEvent()
    }

    override fun onStop() {
        super.onStop()
        // Closes the soft keyboard whenever the fragment stops, so it does not stay over the next
        // screen.
        closeInput()
    }

    override fun onDestroy() {
        super.onDestroy()
        hideNavigation()
        // These unregistrations match the registrations in onViewCreated, which happen once per
        // instance.
        this.keyboardStatusDetector.unregister()
        if (Build.VERSION.SDK_INT >= 17) {
            this.displayManager?.unregisterDisplayListener(displayListener)
        }
    }

    /**
     * Created on first use, which happens when onViewCreated registers the fragment.
     */
    private val keyboardStatusDetector by lazy { KeyboardStatusDetector() }
    private val displayListener by lazy {
        object : DisplayManager.DisplayListener {
            override fun onDisplayAdded(displayId: Int) {}

            override fun onDisplayRemoved(displayId: Int) {}

            override fun onDisplayChanged(displayId: Int) {
                // While the keyboard is visible, display changes do not touch the padding, so the
                // keyboard scroll is left alone.
                if (!keyboardVisible) {
                    handleNotchScreen()
                }
            }
        }
    }

    private val displayManager: DisplayManager? by lazy {
        // Returns null below API 17; every caller also checks the version and uses a safe call.
        if (Build.VERSION.SDK_INT >= 17)
            requireActivity().getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        else
            null
    }

    companion object {
        /**
         * Handler() binds to the looper of the thread that first initializes this class, and
         * display callbacks are posted on that thread.
         */
        private val handler = Handler()
    }
}
