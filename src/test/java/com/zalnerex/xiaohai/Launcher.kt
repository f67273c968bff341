/*
 * Runs the whole launch as a manual check, not as an assertion. The user type and environment come
 * from system properties. It signs in, launches StartActivity, follows it to ShareActivity and
 * prints each activity's name, the second with its last loaded URL. A PNG of each screen is
 * written under target.
 */
package com.zalnerex.xiaohai

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.zalnerex.provider.core.db.CPVDUserData
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app as its launcher icon does, Robolectric standing for Android: run it with
 * mvn -q test -Dtest=Launcher -Duser=student -Denvironment=1
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {

    @Test
    fun launch() {
        // Any value other than student, such as teacher, gives TYPE_TEACHER.
        val userType = if (System.getProperty("user", "student") == "student") CPVDUserData.TYPE_STUDENT else CPVDUserData.TYPE_TEACHER
        Host.grantPermissions()
        Host.signIn(userType, System.getProperty("environment", "1").toInt())
        val start = Host.launch().get()
        show(start, "")
        // This fails if StartActivity started anything but ShareActivity.
        val share = Host.follow(start).get()
        Host.idle()
        show(share, " " + shadowOf(share.webView).lastLoadedUrl)
    }

    private fun show(activity: Activity, detail: String) {
        val name = activity.javaClass.simpleName
        println("$name$detail")
        val view = activity.window.decorView
        val metrics = activity.resources.displayMetrics
        // Measures and lays out the decor view at full display size; without this pass the view
        // has no size and the bitmap stays blank.
        view.measure(
            View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY)
        )
        view.layout(0, 0, metrics.widthPixels, metrics.heightPixels)
        val bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The path is relative to the working directory; PNG is lossless, so the quality of 100
        // has no effect.
        File("target/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
