// Replacement for the maker's common library (com.xh.common), which no registry serves: the progress
// dialog over the current activity.
package com.xh.common.dialog

import android.app.ProgressDialog
import com.xh.common.base.AppManager

object CommonDialogHelper {

    private var progress: ProgressDialog? = null

    fun getInstance() = this

    fun showProgress() {
        dismissProgress()
        progress = ProgressDialog.show(AppManager.getAppManager().currentActivity(), null, null, true)
    }

    fun dismissProgress() {
        progress?.dismiss()
        progress = null
    }
}
