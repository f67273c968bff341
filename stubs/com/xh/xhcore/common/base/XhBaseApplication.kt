// Replacement for the maker's core library (com.xh.xhcore), which no registry serves: the base
// application, with only the members this app uses.
package com.xh.xhcore.common.base

import android.app.Application
import com.xh.common.util.Utils

open class XhBaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        Utils.init(this)
        sPackageName = packageName
    }

    companion object {
        @JvmField
        var sPackageName: String = ""
    }
}
