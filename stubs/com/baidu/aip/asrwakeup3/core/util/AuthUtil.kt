// Stand-in for the speech engine's core (wake word and recognition behind a microphone): the
// engine's settings.
package com.baidu.aip.asrwakeup3.core.util

object AuthUtil {

    /** A new map of the engine's settings, with no keys in it. */
    @JvmStatic
    fun getParam(): MutableMap<String, Any> = HashMap()
}
