// Stand-in for the speech engine's recognition listener: it sends each status to its handler.
package com.baidu.aip.asrwakeup3.core.recog.listener

import android.os.Handler

class MessageStatusRecogListener(private val handler: Handler?) {

    fun onStatus(status: Int, text: String?) {
        handler?.obtainMessage(status, text)?.sendToTarget()
    }
}
