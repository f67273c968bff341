// Replacement for the maker's image compressor (com.xh.common.luban), which no registry serves: it
// compresses for real, on a background thread.
package com.xh.common.luban

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.IOException

/**
 * One new thread handles each loaded path and calls the listeners there. Files of at most ignoreKb
 * KB are copied; others are decoded with the sample size doubled until the longer side fits 1280
 * (4000 px gives 4, so 1000) and saved as JPEG.
 */
interface OnCompressListener {
    fun onStart()
    fun onSuccess(file: File)
    fun onError(throwable: Throwable?)
}

fun interface OnRenameListener {
    /** The output's file name for the input at [filePath]. */
    fun rename(filePath: String?): String
}

class Luban private constructor(private val context: Context) {

    private val paths = ArrayList<String>()
    private var quality = 60
    private var ignoreKb = 100
    private var targetDir: String? = null
    private var renameListener: OnRenameListener? = null
    private var compressListener: OnCompressListener? = null

    fun load(path: String) = apply { paths.add(path) }

    fun load(list: List<String>) = apply { paths.addAll(list) }

    fun setQuality(quality: Int) = apply { this.quality = quality }

    /** Inputs of at most [kb] KB are copied as they are. */
    fun ignoreBy(kb: Int) = apply { ignoreKb = kb }

    fun setTargetDir(dir: String) = apply { targetDir = dir }

    fun setRenameListener(listener: OnRenameListener) = apply { renameListener = listener }

    fun setCompressListener(listener: OnCompressListener) = apply { compressListener = listener }

    fun launch() {
        Thread {
            for (path in paths) {
                compressListener?.onStart()
                try {
                    compressListener?.onSuccess(compress(File(path)))
                } catch (e: Exception) {
                    compressListener?.onError(e)
                }
            }
        }.start()
    }

    private fun compress(source: File): File {
        val dir = File(targetDir ?: context.cacheDir.path).apply { mkdirs() }
        val out = File(dir, renameListener?.rename(source.path) ?: source.name)
        if (source.length() <= ignoreKb * 1024L) return source.copyTo(out, true)
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(source.path, bounds)
        var sampleSize = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / sampleSize > MAX_SIDE) sampleSize *= 2
        val bitmap = BitmapFactory.decodeFile(source.path, BitmapFactory.Options().apply { inSampleSize = sampleSize })
            ?: throw IOException("not an image: $source")
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }
        return out
    }

    companion object {
        private const val MAX_SIDE = 1280

        fun with(context: Context) = Luban(context)
    }
}
