// Stand-in for the parental-control service, a server that commands devices. What the server would
// set (control and white sites of a package) is set by one call each and kept in SharedPreferences.
package com.zalnerex.service.control

import android.app.AlertDialog
import android.content.Context
import com.xh.common.util.Utils

class ControlReq(val context: Context, val packageName: String)

class ControlDialog(context: Context, callBack: ControlCallBack) : AlertDialog(context) {

    init {
        setMessage("家长管控中")
        setCancelable(false)
        setButton(BUTTON_POSITIVE, "继续") { _, _ -> callBack.onSure() }
        setButton(BUTTON_NEGATIVE, "退出") { _, _ -> callBack.onExit() }
    }

    interface ControlCallBack {
        fun onSure()
        fun onExit()
    }
}

class ControlRealTimeManager private constructor() {

    /** The application that connected in this process. */
    private var connected: Context? = null

    private val server get() = Utils.getContext().getSharedPreferences("control_server", Context.MODE_PRIVATE)

    fun init(context: Context) {
        connected = context.applicationContext
    }

    /** Stands for the server putting [packageName] under control, or freeing it. */
    fun setControl(packageName: String, control: Boolean) =
        server.edit().putBoolean("control:$packageName", control).apply()

    /** Stands for the server setting the sites that [packageName] may open. */
    fun setWhiteSites(packageName: String, sites: Set<String>) =
        server.edit().putStringSet("sites:$packageName", sites).apply()

    fun getWhiteSites(packageName: String): Set<String> = server.getStringSet("sites:$packageName", null).orEmpty()

    /** Shows the dialog and returns true when the connected app is under control. */
    fun checkControl(req: ControlReq, type: Int, callBack: ControlDialog.ControlCallBack): Boolean {
        if (connected !== req.context.applicationContext || !server.getBoolean("control:${req.packageName}", false)) {
            return false
        }
        ControlDialog(req.context, callBack).show()
        return true
    }

    companion object {
        private val instance = ControlRealTimeManager()

        fun get() = instance
    }
}
