/*
 * Gives the app's cache directory and a download directory, falling back to internal files when
 * external storage is unavailable.
 */
package com.zalnerex.xiaohai.utils

import android.os.Environment
import com.xh.common.util.Utils

object FilePathUtil {

    fun getCachePath(): String = Utils.getContext().cacheDir.absolutePath

    fun getDownLoadPath(): String {
        val context = Utils.getContext()
        return (context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: context.filesDir).absolutePath
    }
}
