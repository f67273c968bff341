// Replacement for the maker's common library (com.xh.common), which no registry serves: logging.
package com.xh.common.log

import android.util.Log

object HLog {

    fun d(tag: String, msg: String) = Log.d(tag, msg)
}
