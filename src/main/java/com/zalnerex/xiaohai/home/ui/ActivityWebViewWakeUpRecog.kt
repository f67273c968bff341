/*
 * Adds speech recognition on top of the wake-word activity; both engines report to the same
 * handler. A wake-up message starts the recognizer with the engine settings, and every other
 * message, including the recognizer's own statuses, goes to onHandleAudioMsg. The recognizer is
 * created after super.onCreate, so the handler already exists, and it is released before
 * super.onDestroy.
 */
package com.zalnerex.xiaohai.home.ui

import android.os.Bundle
import android.os.Message
import com.baidu.aip.asrwakeup3.core.recog.MyRecognizer
import com.baidu.aip.asrwakeup3.core.recog.listener.MessageStatusRecogListener
import com.baidu.aip.asrwakeup3.core.util.AuthUtil
import com.baidu.aip.asrwakeup3.core.wakeup.listener.RecogWakeupListener

/**
 * Starts recognition when the wake word is heard and hands each recognition status on.
 */
open class ActivityWebViewWakeUpRecog : WebViewWakeUpActivity() {

    protected lateinit var myRecognizer: MyRecognizer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        myRecognizer = MyRecognizer(this, MessageStatusRecogListener(handler))
    }

    override fun handleMsg(msg: Message) {
        if (msg.what == RecogWakeupListener.STATUS_WAKEUP_SUCCESS) {
            myRecognizer.start(AuthUtil.getParam())
        } else {
            onHandleAudioMsg(msg)
        }
    }

    /** Does nothing here; subclasses override it. */
    protected open fun onHandleAudioMsg(msg: Message?) {
    }

    override fun onDestroy() {
        myRecognizer.release()
        super.onDestroy()
    }
}
