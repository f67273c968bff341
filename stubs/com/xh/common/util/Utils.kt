// Replacement for the maker's common library (com.xh.common), which no registry serves: small
// helpers, with only the members this app uses.
package com.xh.common.util

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import java.io.File

object Utils {

    private lateinit var context: Context

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    fun getContext() = context
}

object ViewHandler {

    fun runOnMain(runnable: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run()
        else Handler(Looper.getMainLooper()).post(runnable)
    }
}

object ToastUtils {

    /** Shows on the main thread, whichever thread calls. */
    fun showShort(text: CharSequence?) = ViewHandler.runOnMain {
        Toast.makeText(Utils.getContext(), text, Toast.LENGTH_SHORT).show()
    }
}

object FileUtil {

    fun isFileExist(path: String?) = path != null && File(path).exists()

    fun getFileSize(path: String) = File(path).length()
}

object BitmapUtils {

    /** Writes [bitmap] as a JPEG at [quality] to dir/name, making dir when needed. */
    fun saveBitmapFile(bitmap: Bitmap, dir: String, name: String, quality: Int): Boolean = try {
        File(dir).mkdirs()
        File(dir, name).outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }
    } catch (e: Exception) {
        false
    }
}
