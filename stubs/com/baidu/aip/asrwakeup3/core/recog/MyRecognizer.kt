// Stand-in for the speech engine's recognizer, behind a microphone: one call stands for words spoken.
package com.baidu.aip.asrwakeup3.core.recog

import android.content.Context
import com.baidu.aip.asrwakeup3.core.recog.listener.MessageStatusRecogListener

class MyRecognizer(context: Context, private val listener: MessageStatusRecogListener) {

    fun start(params: Map<String, Any>) {
        started = this
        listener.onStatus(STATUS_READY, null)
    }

    fun stop() {
        if (started === this) started = null
    }

    fun release() = stop()

    companion object {
        const val STATUS_NONE = 2
        const val STATUS_READY = 3
        const val STATUS_FINISHED = 6

        private var started: MyRecognizer? = null

        /** Stands for [text] spoken to the started recognizer: the result, then idle. */
        fun speak(text: String) {
            val recognizer = started ?: return
            recognizer.stop()
            recognizer.listener.onStatus(STATUS_FINISHED, text)
            recognizer.listener.onStatus(STATUS_NONE, null)
        }
    }
}
