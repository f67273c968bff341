// Replacement for the maker's core library (com.xh.xhcore), which no registry serves: app and
// activity helpers, with only the members this app uses.
package com.xh.xhcore.common.util

import android.app.Activity
import android.content.Intent
import android.os.Process
import com.xh.common.util.Utils

object XHAppUtil {

    fun getVersionName(): String? {
        val context = Utils.getContext()
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName
    }

    fun killProcess() = Process.killProcess(Process.myPid())
}

object XHActivityUtil {

    /** Starts [cls] with the extras of [intent]. */
    fun startActivity(activity: Activity, cls: Class<*>, intent: Intent) {
        activity.startActivity(Intent(activity, cls).putExtras(intent))
    }
}
