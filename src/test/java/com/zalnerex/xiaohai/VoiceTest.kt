/*
 * Checks voice input on ShareActivity. Hearing the wake word shows the speaking view. The
 * recognized words go to the page's recogResult as a JavaScript string, and the view becomes
 * invisible again. Once the activity is paused, the wake word no longer shows it.
 */
package com.zalnerex.xiaohai

import android.view.View
import com.baidu.aip.asrwakeup3.core.recog.MyRecognizer
import com.baidu.aip.asrwakeup3.core.wakeup.MyWakeup
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VoiceTest {

    @Test
    fun `the wake word starts recognition and the words reach the page`() {
        val controller = Host.share()
        val share = controller.get()
        val speaking = share.findViewById<View>(R.id.cl_speaking)
        MyWakeup.hear("小海小海")
        Host.idle()
        assertEquals(View.VISIBLE, speaking.visibility)
        MyRecognizer.speak("a\"b")
        Host.idle()
        // The quote in a"b must arrive escaped as \" inside the string literal.
        assertEquals("javascript:recogResult(\"a\\\"b\")", shadowOf(share.webView).lastLoadedUrl)
        assertEquals(View.INVISIBLE, speaking.visibility)

        controller.pause()
        MyWakeup.hear("小海小海")
        Host.idle()
        assertEquals(View.INVISIBLE, speaking.visibility)
    }
}
