// Replacement for MMKV: the served library loads a native library built for Android only, which the
// JVM host cannot load. Values are kept for real, in SharedPreferences.
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

class MMKV private constructor(private val prefs: SharedPreferences) {

    fun encode(key: String, value: Set<String>?) = prefs.edit().putStringSet(key, value).commit()

    fun decodeStringSet(key: String): Set<String>? = prefs.getStringSet(key, null)

    companion object {
        private lateinit var context: Context

        fun initialize(context: Context) {
            this.context = context.applicationContext
        }

        fun defaultMMKV() = MMKV(context.getSharedPreferences("mmkv.default", Context.MODE_PRIVATE))
    }
}
