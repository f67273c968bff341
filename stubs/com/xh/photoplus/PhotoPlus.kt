// Stand-in for the maker's camera library (com.xh.photoplus), a device with a cut-and-recognise step:
// the open camera is kept, and one call stands for the user's shot.
package com.xh.photoplus

import android.app.Activity
import com.xh.photoplus.bean.PPActionData

class PPAction private constructor(val code: Int) {

    companion object {
        fun getPPAction(code: Int) = PPAction(code)
    }
}

interface PPListener {
    fun onComplete(localPath: String?, extra: Any?)
    fun onAlbumComplete(paths: List<String>?, extra: Any?)
    fun onRecognizeCutComplete(cutList: List<String>, extra: Any?)
}

/** Only the actions, the listener and the composition mode matter to this stand-in. */
class PPConfig(
    val actions: List<PPActionData>, arg2: Any?, arg3: Boolean, arg4: Boolean, arg5: Boolean, arg6: Boolean,
    arg7: Any?, arg8: Any?, arg9: Int, val listener: PPListener, arg11: String, arg12: Int, arg13: Int,
    arg14: Boolean, arg15: Any?, arg16: Any?, arg17: Boolean, arg18: Boolean, arg19: Boolean, arg20: Boolean,
    arg21: Int, arg22: Boolean, arg23: Any?, val compositionModel: Boolean
)

object PhotoPlus {

    private var openCamera: PPConfig? = null

    fun openCamera(activity: Activity, config: PPConfig) {
        openCamera = config
    }

    /** Stands for the user's shot: the open camera hands the images and [extra] to its listener. */
    fun shoot(cutList: List<String>, extra: Any?) {
        val config = openCamera ?: return
        openCamera = null
        config.listener.onRecognizeCutComplete(cutList, extra)
    }
}
