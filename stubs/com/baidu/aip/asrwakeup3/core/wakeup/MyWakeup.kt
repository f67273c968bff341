// Stand-in for the speech engine's wake-word listener, behind a microphone: one call stands for the
// wake word being heard.
package com.baidu.aip.asrwakeup3.core.wakeup

import android.content.Context
import com.baidu.aip.asrwakeup3.core.wakeup.listener.RecogWakeupListener

class MyWakeup(context: Context, private val listener: RecogWakeupListener) {

    fun start(params: Map<String, Any>) {
        started = this
    }

    fun stop() {
        if (started === this) started = null
    }

    fun release() = stop()

    companion object {
        private var started: MyWakeup? = null

        /** Stands for [word] being heard while an engine is started. */
        fun hear(word: String) {
            started?.listener?.onSuccess(word)
        }
    }
}
