package example

import android.content.Context
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.LoginManager
import com.ixriza.sdk.user.base.http.HttpResult
import com.ixriza.sdk.user.base.http.SdkHttpResultHandler
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.hikitsugi.HikitsugiManager
import kotlinx.coroutines.runBlocking
import org.json.JSONObject

/**
 * The example game's Hikitsugi calls: the Unity bridge opens the screens
 * (u3d_showHikitsugiManageView), where a player types; the screens' calls to HikitsugiManager are
 * made from here instead, reached like
 * a bridge by its full name (e.g. "example.HikitsugiExample u3d_register {"password":"Abcdefg1"}").
 * As the screens do, a successful register or transfer reloads the game. The code fetched last
 * is the one set and logged in with when the JSON names none. What comes back is printed as
 * "[hikitsugi] ...".
 */
class HikitsugiExample {
    private var code = ""

    fun u3d_register(json: JSONObject) {
        if (show("register", runBlocking { HikitsugiManager.manuallyRegister(json.optString("password")) })) {
            HikitsugiManager.handleReloadGame()
        }
    }

    fun u3d_fetchCode() {
        show("fetchCode", runBlocking { HikitsugiManager.fetchCode() })
    }

    fun u3d_setPassword(json: JSONObject) {
        show("setPassword", runBlocking { HikitsugiManager.setPassword(json.optString("code", code), json.optString("password")) })
    }

    fun u3d_manuallyLogin(json: JSONObject) {
        if (show("manuallyLogin", runBlocking { HikitsugiManager.manuallyLogin(json.optString("code", code), json.optString("password")) })) {
            HikitsugiManager.handleReloadGame()
        }
    }

    /**
     * The game starts on another device: the SDK's saved data is gone (a new SDK device id is
     * made on its next use) and no one is logged in.
     */
    fun u3d_useAnotherDevice() {
        for (name in listOf("IxriZaIdentifier", HikitsugiManager.SP_NAME, AccountManager.SP_NAME, LoginManager.SP_NAME)) {
            IxriZaCore.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit()
        }
        AccountManager.getInstance().clear()
        println("[hikitsugi] another device")
    }

    /** Prints the result and keeps its code; true for a success. */
    private fun show(call: String, result: HttpResult<AccountInfo?>): Boolean {
        if (result is HttpResult.Success) {
            code = result.data?.inheritcode ?: code
            println("[hikitsugi] $call ok: userId ${result.data?.userId}, code ${result.data?.inheritcode}")
            return true
        }
        val error = (result as HttpResult.Error).exception
        println("[hikitsugi] $call failed: ${result.errorMsg} (${(error as? SdkHttpResultHandler.BusinessError)?.rtnCode ?: error})")
        return false
    }
}
