/*
 * Initializes Fresco, MMKV and the stored user info when the process starts, then starts
 * ControlServerManager only if that user info marks a student, so the info must load first.
 */
package com.zalnerex.xiaohai

import com.facebook.drawee.backends.pipeline.Fresco
import com.tencent.mmkv.MMKV
import com.xh.common.base.BusinessApp
import com.zalnerex.xiaohai.base.UserInfoBean
import com.zalnerex.xiaohai.utils.ControlServerManager

class App : BusinessApp() {
    override fun onCreate() {
        super.onCreate()
        Fresco.initialize(this)
        MMKV.initialize(this)
        UserInfoBean.initUserInfo(mContext)
        if (UserInfoBean.isStudent()) {
            ControlServerManager.init(this)
        }
    }

    companion object {
        const val XIAOHAI_AGENT_CODE = "YOUR_AGENT_CODE"
    }

}
