// Replacement for the maker's common library (com.xh.common), which no registry serves: the check
// of the dangerous permissions that the manifest asks for.
package com.xh.common.util

import android.app.Activity
import android.content.pm.PackageManager
import android.content.pm.PermissionInfo

object PermissionReqManager {

    private const val REQUEST_CODE = 1001
    private var pending: (() -> Unit)? = null

    /** Runs [callback] once every dangerous permission of the manifest is granted. */
    fun checkAllPermission(activity: Activity, callback: () -> Unit) {
        val pm = activity.packageManager
        val missing = pm.getPackageInfo(activity.packageName, PackageManager.GET_PERMISSIONS)
            .requestedPermissions.orEmpty().filter {
                pm.getPermissionInfo(it, 0).protection == PermissionInfo.PROTECTION_DANGEROUS &&
                    activity.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED
            }
        if (missing.isEmpty()) {
            callback()
            return
        }
        pending = callback
        activity.requestPermissions(missing.toTypedArray(), REQUEST_CODE)
    }

    /** The answer to the request above, handed on by BaseActivity. */
    fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
        val callback = pending
        if (requestCode != REQUEST_CODE || callback == null) return
        pending = null
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            callback()
        }
    }
}
