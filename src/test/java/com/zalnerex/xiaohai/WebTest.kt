/*
 * Checks ShareActivity's page handling. Back closes the page's selection before leaving. The back
 * key moves through history and answers a pending chooser with nothing. Refresh reloads behind a
 * progress dialog that a finished page closes. Only links to hosts kept as white sites may load.
 */
package com.zalnerex.xiaohai

import android.net.Uri
import android.view.KeyEvent
import android.webkit.ValueCallback
import com.zalnerex.service.control.ControlRealTimeManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WebTest {

    @Test
    fun `back closes the page's selection first, then leaves`() {
        val share = Host.share().get()
        // While the selection is open, the first back calls closeSelection() and the second
        // finishes the activity.
        share.setOpenState(true)
        share.back()
        assertEquals("javascript:closeSelection()", shadowOf(share.webView).lastLoadedUrl)
        assertFalse(share.isFinishing)
        share.back()
        assertTrue(share.isFinishing)
    }

    @Test
    fun `the back key goes back in history and answers a pending chooser with nothing`() {
        val share = Host.share().get()
        // Robolectric's WebView reports no history unless it is told otherwise.
        shadowOf(share.webView).setCanGoBack(true)
        var answer: Array<Uri>? = null
        share.mFilePathCallback = ValueCallback { answer = it }
        // True means the key was consumed, so the activity stays.
        assertTrue(share.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertEquals(1, shadowOf(share.webView).goBackInvocations)
        assertEquals(0, answer?.size)
        assertFalse(share.isFinishing)
    }

    @Test
    fun `refresh shows the progress and reloads until the page finishes`() {
        val share = Host.share().get()
        share.refresh()
        assertEquals(1, shadowOf(share.webView).reloadInvocations)
        val progress = ShadowDialog.getLatestDialog()
        assertTrue(progress.isShowing)
        // The page finishing triggers BaseWebViewActivity's onPageFinished, which dismisses the
        // progress dialog.
        shadowOf(share.webView).webViewClient.onPageFinished(share.webView, "https://chat.online.example/#/chat")
        assertFalse(progress.isShowing)
    }

    @Test
    fun `only links to the kept white sites open`() {
        // This is set before launch, so the start flow can store it for the WebView to read.
        ControlRealTimeManager.get().setWhiteSites(Host.app.packageName, setOf("chat.online.example"))
        val share = Host.share().get()
        val client = shadowOf(share.webView).webViewClient
        // False means the WebView loads the link itself; true means it was blocked.
        assertFalse(client.shouldOverrideUrlLoading(share.webView, "https://chat.online.example/#/history"))
        assertTrue(client.shouldOverrideUrlLoading(share.webView, "https://games.example/"))
        assertEquals("该网址不在允许访问的范围内", ShadowToast.getTextOfLatestToast())
    }
}
