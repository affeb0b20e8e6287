/*
 * Combines a verification-code EditText with a CountDownButton and configures the button's
 * countdown length, finish text and per-tick label. Clicking the button only runs the callback
 * given to setSendVerifyAction. The countdown begins when a caller invokes start() and halts on
 * stop(). While it runs, each label is the resend text followed by the remaining seconds inside a
 * coloured font tag.
 */
package com.ixriza.sdk.user.base.widget

import android.content.Context
import android.os.Build
import android.text.Html
import android.util.AttributeSet
import android.widget.EditText
import android.widget.LinearLayout

import com.ixriza.sdk.user.base.R

class EmailVerifyCodeView: LinearLayout{

    private val countDownTextColor = "#FF6633"
    private val resendText: String
    /**
     * A property initializer does not run the setter, so the constructor pushes the default 60 to
     * the button itself. Later assignments are forwarded by the setter.
     */
    var countDownSec = 60
        set(value) {
            field = value
            findViewById<CountDownButton>(R.id.btnCountDown)?.setCountDownSecs(value)
        }
    private var sendVerifyCode: (() -> Unit)? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.uc_common_input_code, this)
        // Loaded before the action is attached, because onFinish and format both read it.
        resendText = resources.getString(R.string.sdk_resend_linkbutton)

        findViewById<CountDownButton>(R.id.btnCountDown)?.apply {
            setCountDownSecs(countDownSec)
        }
        findViewById<CountDownButton>(R.id.btnCountDown)?.setAction(object: CountDownButton.Action{
            override fun onFinish() {
                //倒计时结束, 改变按钮的文字 "重发验证码"
                findViewById<CountDownButton>(R.id.btnCountDown)?.setText(resendText)
            }

            override fun format(millisUntilFinished: Long): CharSequence {
                // Integer division truncates, so 45300 ms left renders as (45s) after the resend
                // text.
                val countDownSecText = "$resendText<font color='$countDownTextColor'>(${millisUntilFinished / 1000}s)</font>"
                // FROM_HTML_MODE_LEGACY exists only from API 24, so older devices use the
                // single-argument overload.
                return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(countDownSecText, Html.FROM_HTML_MODE_LEGACY)
                } else {
                    Html.fromHtml(countDownSecText)
                }
            }
        })
        findViewById<CountDownButton>(R.id.btnCountDown)?.setOnClickListener{
            sendVerifyCode?.invoke()
        }
        findViewById<EditText>(R.id.etVerifyCode)?.hint = resources.getString(R.string.sdk_uc_emailCode_inputbox)
    }

    fun setSendVerifyAction(action: (() -> Unit)?) {
        sendVerifyCode = action
    }

    /**
     * Returns an empty string, not null, when the field is missing.
     */
    fun getVerifyCode(): String {
        return findViewById<EditText>(R.id.etVerifyCode)?.text?.toString() ?: ""
    }

    fun getEditText(): EditText? = findViewById<EditText>(R.id.etVerifyCode)

    fun start(){
        findViewById<CountDownButton>(R.id.btnCountDown)?.start()
    }

    fun stop(){
        findViewById<CountDownButton>(R.id.btnCountDown)?.stop()
    }

}
