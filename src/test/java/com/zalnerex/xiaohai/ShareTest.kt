/*
 * Checks the two JavaScript calls on ShareActivity. onShare takes a Base64 PNG, with or without a
 * data-URL prefix. It saves a JPEG in the cache directory and toasts the platform's answer, or an
 * error for input that is not an image. startOtherActivity reads JSON naming a package and
 * activity, starts an installed app in a new task, and toasts when the package is missing.
 */
package com.zalnerex.xiaohai

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.util.Base64
import android.webkit.JavascriptInterface
import com.zalnerex.xiaohai.home.ui.ShareActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShareTest {

    /**
     * A blank image of the given size, Base64-encoded as the page sends its screenshot.
     */
    private fun png(width: Int, height: Int): String {
        val out = ByteArrayOutputStream()
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out)
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT)
    }

    @Test
    fun `the page's screenshot reaches the platform, whose answer is toasted`() {
        // Without @JavascriptInterface, the WebView hides a method from the page, so both methods
        // are checked by reflection.
        for (name in listOf("onShare", "startOtherActivity")) {
            val method = ShareActivity::class.java.getMethod(name, String::class.java)
            assertTrue(name, method.isAnnotationPresent(JavascriptInterface::class.java))
        }
        val share = Host.share().get()
        share.onShare(png(40, 30))
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast())
        share.onShare("data:image/png;base64," + png(12, 20))
        // Two toasts show that the prefixed 12×20 image was shared as well.
        assertEquals(2, ShadowToast.shownToastCount())
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast())
        // Each successful share leaves one .jpg in the cache directory.
        assertEquals(2, share.cacheDir.listFiles { file -> file.name.endsWith(".jpg") }?.size)
        share.onShare("not an image")
        assertEquals("截图异常！", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun `the page opens an installed app in a new task and tells when it is missing`() {
        // Only this package is installed in Robolectric's package manager; com.example.absent is
        // not.
        shadowOf(Host.app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.notes"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.notes" }
        })
        val share = Host.share().get()
        share.startOtherActivity("""{"packageName":"com.example.notes","activityPath":"com.example.notes.MainActivity"}""")
        val intent = shadowOf(share).nextStartedActivity
        assertEquals(ComponentName("com.example.notes", "com.example.notes.MainActivity"), intent.component)
        // Comparing the whole flags value means NEW_TASK is the only flag set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.flags)
        share.startOtherActivity("""{"packageName":"com.example.absent","activityPath":"com.example.absent.Main"}""")
        assertEquals("应用未安装！", ShadowToast.getTextOfLatestToast())
    }
}
