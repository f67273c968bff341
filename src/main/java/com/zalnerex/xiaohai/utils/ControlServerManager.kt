package com.zalnerex.xiaohai.utils

import android.app.Application
import com.zalnerex.service.control.ControlRealTimeManager

object ControlServerManager {

    /** Connects the app to the parental-control service; only a connected app is controlled. */
    fun init(app: Application) {
        ControlRealTimeManager.get().init(app)
    }
}
