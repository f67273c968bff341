// Stand-in for the speech engine's wake-word listener: it sends the wake-up status to its handler.
package com.baidu.aip.asrwakeup3.core.wakeup.listener

import android.os.Handler

class RecogWakeupListener(private val handler: Handler?) {

    fun onSuccess(word: String) {
        handler?.obtainMessage(STATUS_WAKEUP_SUCCESS, word)?.sendToTarget()
    }

    companion object {
        const val STATUS_WAKEUP_SUCCESS = 7001
    }
}
