/*
 * Checks how ShareActivity answers the page's file chooser. Each test opens the chooser through
 * the WebView's chrome client, as a file input would, then feeds photos through PhotoPlus.shoot.
 * Every answer is collected in answers. A single shot must come back as one compressed copy, and a
 * composition must come back once, title first. Returning without a shot must give an empty array.
 */
package com.zalnerex.xiaohai

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient.FileChooserParams
import com.xh.photoplus.PhotoPlus
import com.zalnerex.xiaohai.home.ui.ShareActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoTest {

    /**
     * Each array given to the chooser callback, in order; the tests expect exactly one.
     */
    private val answers = ArrayList<Array<Uri>>()

    /** A photo of noise, which stays large as a PNG. */
    private fun photo(name: String, width: Int, height: Int): String {
        // Seeding with the width makes the noise repeatable; random pixels barely compress, so the
        // file stays large.
        val random = Random(width)
        // OR-ing 0xFF into the top byte sets alpha to 255, so every pixel is opaque.
        val bitmap = Bitmap.createBitmap(IntArray(width * height) { random.nextInt() or (0xFF shl 24) }, width, height, Bitmap.Config.ARGB_8888)
        val file = File(Host.app.cacheDir, name)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.path
    }

    /** The page's file input opens the chooser. */
    private fun choose(share: ShareActivity, multiple: Boolean) {
        val params = object : FileChooserParams() {
            override fun getMode() = if (multiple) MODE_OPEN_MULTIPLE else MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = true
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = null
        }
        shadowOf(share.webView).webChromeClient.onShowFileChooser(share.webView, ValueCallback { answers.add(it) }, params)
    }

    private fun awaitAnswer(): Array<Uri> {
        // Polls up to 300 times, each round running 300 ms of main-looper time and then sleeping
        // 20 ms. That leaves work on other threads about 6 s of real time. single() fails if more
        // than one answer arrived.
        repeat(300) {
            Host.idle()
            if (answers.isNotEmpty()) return answers.single()
            Thread.sleep(20)
        }
        throw AssertionError("the chooser was not answered")
    }

    @Test
    fun `a photo answers the chooser with its compressed copy`() {
        val share = Host.share().get()
        choose(share, false)
        val shot = photo("shot.png", 1500, 1000)
        PhotoPlus.shoot(listOf(shot), null)
        val file = File(awaitAnswer().single().path!!)
        // The copy keeps the shot's name in lubanFolder, and the original is deleted.
        assertEquals(File(share.lubanFolder, "shot.png"), file)
        assertFalse(File(shot).exists())
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, bounds)
        // Only the bounds are decoded. 1500×1000 halves to 750×500.
        assertEquals(750 to 500, bounds.outWidth to bounds.outHeight)
    }

    @Test
    fun `a composition answers once with its title, then its pages`() {
        val share = Host.share().get()
        choose(share, true)
        val extra = hashMapOf(
            "COMPOSITION_TITLE" to listOf(photo("t.png", 30, 20)),
            "COMPOSITION_CONTENT" to listOf(photo("p1.png", 30, 20), photo("p2.png", 30, 20))
        )
        PhotoPlus.shoot(emptyList(), extra)
        val names = awaitAnswer().map { File(it.path!!).name }
        // Title files get the xh_title_ prefix and pages get xh_composition_, in the order given,
        // with the title first.
        assertEquals(listOf("xh_title_t.png", "xh_composition_p1.png", "xh_composition_p2.png"), names)
        // Waits and idles again so that a late second answer would be caught.
        Thread.sleep(100)
        Host.idle()
        assertEquals(1, answers.size)
    }

    @Test
    fun `back from the camera without a shot answers with nothing`() {
        val controller = Host.share()
        choose(controller.get(), false)
        // Pausing and resuming, as when coming back from the camera, answers the pending chooser.
        controller.pause().resume()
        assertTrue(answers.single().isEmpty())
    }
}
