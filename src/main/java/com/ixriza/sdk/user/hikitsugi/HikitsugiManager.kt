/*
 * Keeps per-user tokens and codes, plus one shared sgdid, in a "hikitsugi" SharedPreferences file,
 * and sends the register, token-check, set-password, fetch-code and login requests that use them.
 * The storage helpers and the private sgdid and sdid properties need init to have run first,
 * because sharedPrefUtil is lateinit. login picks register or checkToken from the stored token,
 * and both go through autoLogin. autoLogin runs the request with IxriZaHttp and reports each
 * failure to the user callback listener with one of three error codes. The suspend functions
 * return the HttpResult from HikitsugiHandler directly to the caller.
 */
package com.ixriza.sdk.user.hikitsugi

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log

import com.ixriza.sdk.component.http.IAsyncObservableGenerator
import com.ixriza.sdk.component.http.IxriZaHttp
import com.ixriza.sdk.component.logger.IxriZaLogger
import com.ixriza.sdk.component.util.SharedPrefUtil
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.core.http.SdkRequestBodyFactory
import com.ixriza.sdk.core.http.model.SdkHttpResult
import com.ixriza.sdk.core.provider.AccountProvider
import com.ixriza.sdk.identifier.IxriZaIdentifier
import com.ixriza.sdk.user.base.AbstractUserInstance
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.LoginManager
import com.ixriza.sdk.user.base.UserCallbackManager
import com.ixriza.sdk.user.base.UserInstanceManager
import com.ixriza.sdk.user.base.http.HttpResult
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.util.PwdUtil
import com.ixriza.sdk.user.hikitsugi.api.HikitsugiApiService
import com.ixriza.sdk.user.hikitsugi.api.HikitsugiApiServiceFactory
import com.ixriza.sdk.user.hikitsugi.api.HikitsugiHandler
import com.ixriza.sdk.user.hikitsugi.api.HikitsugiSubscriber

object HikitsugiManager : AbstractUserInstance() {
    const val SP_NAME = "hikitsugi"
    const val SP_KEY_SGDID = "sgdid"
    const val SP_KEY_CODE = "code"
    const val SP_KEY_TOKEN = "token"

    /**
     * Lazy, so the API service is first created by the first request that uses it.
     */
    private val hikitsugiApiService: HikitsugiApiService by lazy { HikitsugiApiServiceFactory.getHikitsugiApiService() }
    /**
     * Any read or write of stored values before init throws UninitializedPropertyAccessException.
     */
    private lateinit var sharedPrefUtil: SharedPrefUtil

    /**
     * Codes passed to onHikitsugiLoginFailed: INVALID_PARAMS for a null activity, BUSINESS_ERROR
     * for server errors or a stored business-error flag, NETWORK_ERROR for request failures and
     * thrown exceptions.
     */
    const val INVALID_PARAMS = 1
    const val BUSINESS_ERROR = 2
    const val NETWORK_ERROR = 3

    @JvmStatic
    fun getInstance(): HikitsugiManager {
        return HikitsugiManager
    }

    fun init(context: Context) {
        sharedPrefUtil = SharedPrefUtil(context, SP_NAME)
    }

    override fun saveLoginType() {
        LoginManager.getInstance().saveLastLoginType(name)
    }

    override fun getName(): String {
        return "hikitsugi"
    }

    /**
     * The token is stored per user id; a missing or empty token leads to register with no
     * password, otherwise the token is checked.
     */
    fun login(activity: Activity?) {
        val token = getToken(AccountProvider.getUserId())
        if (TextUtils.isEmpty(token)) {
            register(activity, "")
        } else {
            checkToken(activity, token)
        }
    }

    fun register(activity: Activity?, pwd: String?) {
        autoLogin(activity) {
            // An empty or null pwd is sent as an empty string instead of being encrypted.
            val password = if (TextUtils.isEmpty(pwd)) "" else PwdUtil.encryptSDKPwd(pwd)
            val requestMap = mapOf(
                "password" to password,
                "sgdid" to sgdid,
                "sdid" to sdid
            )
            // The lambda only builds the request; it is passed to autoLogin as the observable
            // generator.
            hikitsugiApiService.register(SdkRequestBodyFactory.createRequestBody(requestMap))
        }
    }

    fun checkToken(activity: Activity?, token: String?) {
        autoLogin(activity) {
            val requestMap = mapOf(
                "inherittoken" to token,
                "sgdid" to sgdid
            )
            hikitsugiApiService.checkToken(SdkRequestBodyFactory.createRequestBody(requestMap))
        }
    }

    private fun autoLogin(
        activity: Activity?,
        observableGenerator: IAsyncObservableGenerator<SdkHttpResult>
    ) {
        // Read once per call; if no listener is set, failures are silently dropped.
        val userCallbackListener = UserCallbackManager.getInstance().onUserCallbackListener
        if (activity == null) {
            userCallbackListener?.onHikitsugiLoginFailed(
                INVALID_PARAMS,
                IxriZaCore.getApplicationContext().getString(R.string.sdk_hint_login_failed)
            )
            return
        }
        try {
            // While the saved v3 business-error flag is set, every call ends here with
            // BUSINESS_ERROR and no request is sent.
            UserInstanceManager.getInstance().onBeforeLogin()

            if (AccountManager.getInstance().v3LoginBusinessError) {
                userCallbackListener?.onHikitsugiLoginFailed(
                    BUSINESS_ERROR,
                    IxriZaCore.getApplicationContext().getString(R.string.sdk_hint_login_failed)
                )
                return
            }

            // The account is read before the request so the error handler can turn off auto-login
            // for that same account.
            val currentAccount = AccountManager.getInstance().accountFromSp
            IxriZaHttp.execute(
                observableGenerator,
                object : HikitsugiSubscriber(null, false) {
                    override fun onParseAccountSuccess(accountInfo: AccountInfo) {
                        super.onParseAccountSuccess(accountInfo)
                        // After the base subscriber parses the account, LoginManager finishes the
                        // login.
                        LoginManager.getInstance().handleRemoteLoginSuccess(accountInfo, true)
                    }

                    // Returning false for the two local codes leaves them to the base subscriber.
                    // Any other server code sets the persistent business-error flag, turns off
                    // auto-login and clears the token for the stored account, then reports
                    // BUSINESS_ERROR.
                    override fun handleServerError(rtnCode: String, rtnMessage: String): Boolean {
                        var code = rtnCode
                        if (TextUtils.equals(code, "UNKNOW_ERROR") || TextUtils.equals(code, "LocalError")) { //本地自定义错误
                            return false
                        }

                        //其余异常错误, 以登录失败的方式进行处理
                        AccountManager.getInstance().saveV3LoginBusinessError(true)
                        if (currentAccount != null) {
                            currentAccount.canAutoLogin = false
                            AccountManager.getInstance().saveAccountToSp(currentAccount)
                            LoginManager.getInstance().handleRemoteVerifySessionIdFailed(currentAccount.name)
                            clearToken(currentAccount.userId)
                        }

                        var msg = rtnMessage
                        if (TextUtils.isEmpty(msg)) {
                            msg =
                                IxriZaCore.getApplicationContext().getString(R.string.sdk_hint_login_failed)
                        }

                        if (!TextUtils.isEmpty(code)) {
                            // The code is appended in brackets, e.g. message "Login failed" with
                            // code "E1" becomes "Login failed[E1]".
                            msg = "$msg[$code]"
                        }

                        userCallbackListener?.onHikitsugiLoginFailed(BUSINESS_ERROR, msg)
                        return true
                    }

                    // Returning false leaves network-unavailable errors to the base subscriber's
                    // handling.
                    override fun handleNetworkUnavailableError(throwable: Throwable): Boolean {
                        return false
                    }

                    // Every failure reaching here is reported as NETWORK_ERROR, whatever the
                    // throwable is.
                    override fun onFailed(e: Throwable?) {
                        userCallbackListener?.onHikitsugiLoginFailed(
                            NETWORK_ERROR,
                            IxriZaCore.getApplicationContext().getString(R.string.sdk_hint_login_failed)
                        )
                    }

                })
        } catch (e: Throwable) {
            // Exceptions thrown while setting up the login, including from onBeforeLogin or
            // IxriZaHttp.execute, are logged and also reported as NETWORK_ERROR.
            IxriZaLogger.logError(e)
            userCallbackListener?.onHikitsugiLoginFailed(
                NETWORK_ERROR,
                IxriZaCore.getApplicationContext().getString(R.string.sdk_hint_login_failed)
            )
        }
    }

    /**
     * Same register request as register(), plus type "1", and the result goes to the caller
     * instead of through autoLogin.
     */
    suspend fun manuallyRegister(pwd: String?): HttpResult<AccountInfo?> {
        val password = if (TextUtils.isEmpty(pwd)) "" else PwdUtil.encryptSDKPwd(pwd)
        val requestMap = mapOf(
            "password" to password,
            "sgdid" to sgdid,
            "sdid" to sdid,
            "type" to "1"
        )
        return HikitsugiHandler(
            hikitsugiApiService.register(
                SdkRequestBodyFactory.createRequestBody(requestMap)
            )
        ).execute()
    }

    suspend fun setPassword(code: String?, pwd: String?): HttpResult<AccountInfo?> {
        // Unlike register, the password is always encrypted, even when empty or null.
        val password = PwdUtil.encryptSDKPwd(pwd)
        val requestMap =
            mapOf(
                "inheritcode" to code,
                "password" to password,
                "sgdid" to sgdid
            )
        return object : HikitsugiHandler(hikitsugiApiService.setPassword(SdkRequestBodyFactory.createRequestBody(requestMap))) {
            // The result carries the currently logged-in account rather than the account the
            // server returned.
            override fun updateAccount(serverReturnAccount: AccountInfo): AccountInfo {
                return AccountManager.getInstance().loginedAccount
            }
        }
            .execute()
    }


    /**
     * A locally saved code is returned without any request, in a new AccountInfo whose only set
     * field is inheritcode.
     */
    suspend fun fetchCode(): HttpResult<AccountInfo?> {
        val userId = AccountProvider.getUserId()
        val localCode = getCode(userId)
        if (!TextUtils.isEmpty(localCode)) {
            return HttpResult.Success(AccountInfo().apply {
                this.inheritcode = localCode
            })
        }
        val requestMap = mapOf("userid" to AccountProvider.getUserId())
        val result = object :
            HikitsugiHandler(hikitsugiApiService.fetchCode(SdkRequestBodyFactory.createRequestBody(requestMap))) {
            // The server's code is copied onto the logged-in account; with no logged-in account,
            // the default handler's account is used instead.
            override fun updateAccount(serverReturnAccount: AccountInfo): AccountInfo? {
                var loginedAccount: AccountInfo? =
                    AccountManager.getInstance().loginedAccount
                loginedAccount?.inheritcode =
                    serverReturnAccount.inheritcode

                if (loginedAccount == null) {
                    loginedAccount = super.updateAccount(serverReturnAccount)
                }

                return loginedAccount
            }

        }.execute()
        // Only a successful result is saved, and saveCode ignores an empty code, so failures never
        // overwrite the cache.
        if (result is HttpResult.Success) {
            saveCode(result.data?.inheritcode, AccountProvider.getUserId())
        }
        return result
    }

    suspend fun manuallyLogin(code: String?, pwd: String?): HttpResult<AccountInfo?> {
        val password = PwdUtil.encryptSDKPwd(pwd)
        val requestMap =
            mapOf(
                "inheritcode" to code,
                "password" to password,
                "sgdid" to sgdid,
                "sdid" to sdid
            )
        return HikitsugiHandler(
            hikitsugiApiService.login(
                SdkRequestBodyFactory.createRequestBody(requestMap)
            )
        ).execute()
    }

    /**
     * Keys are prefix plus user id, e.g. user "42" reads "token42".
     */
    private fun getToken(userId: String): String? {
        return sharedPrefUtil.getString(SP_KEY_TOKEN + userId)
    }

    internal fun saveToken(token: String?, userId: String) {
        if (!TextUtils.isEmpty(token)) {
            sharedPrefUtil.putString(SP_KEY_TOKEN + userId, token)
        }
    }

    fun clearToken(userId: String) {
        // Clearing writes an empty string instead of removing the key; login treats empty the same
        // as missing.
        sharedPrefUtil.putString(SP_KEY_TOKEN + userId, "")
    }

    internal fun saveCode(code: String?, userId: String) {
        if (!TextUtils.isEmpty(code)) {
            sharedPrefUtil.putString(SP_KEY_CODE + userId, code)
        }
    }

    private fun getCode(userId: String): String? {
        return sharedPrefUtil.getString(SP_KEY_CODE + userId)
    }

    internal fun saveSgdid(sgdId: String?) {
        if (!TextUtils.isEmpty(sgdId)) {
            sharedPrefUtil.putString(SP_KEY_SGDID, sgdId)
        }
    }

    /**
     * The sgdid key has no user id, so one value is shared by all users on the device.
     */
    private val sgdid: String
        get() = sharedPrefUtil.getString(SP_KEY_SGDID)
    private val sdid: String
        get() {
            var sdId = ""
            // Logs the calling thread's name at error level on every read of sdid.
            Log.e("getSdid", Thread.currentThread().name)
            val ixriZaIdentifier = IxriZaIdentifier.getInstance(
                IxriZaCore.getApplicationContext()
            )
            val info = ixriZaIdentifier.sdId
            // A null identifier yields an empty string, so the request map always gets a non-null
            // sdid.
            if (info != null) {
                sdId = sdId.plus(info)
            }
            return sdId
        }
}
