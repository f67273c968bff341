// Replacement for MMKV: the served library loads a native library built for Android only, which the
// JVM host cannot load. Values are kept for real, in SharedPreferences.
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences
import java.io.File

class MMKV private constructor(private val prefs: SharedPreferences) {

    fun encode(key: String, value: Set<String>?) = prefs.edit().putStringSet(key, value).commit()

    fun decodeStringSet(key: String): Set<String>? = prefs.getStringSet(key, null)

    companion object {
        private lateinit var context: Context

        /** Prepares the folder of the stores and returns its path. */
        fun initialize(context: Context): String {
            this.context = context.applicationContext
            return File(context.filesDir, "mmkv").apply { mkdirs() }.absolutePath
        }

        fun defaultMMKV() = MMKV(context.getSharedPreferences("mmkv.default", Context.MODE_PRIVATE))
    }
}
