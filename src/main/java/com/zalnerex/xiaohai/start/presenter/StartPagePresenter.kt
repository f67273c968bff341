/*
 * Takes the start screen through its checks and reports each outcome through IStartPageView. Every
 * view call is skipped when no view is attached. The sign-in check only toasts when no account is
 * found. White sites are copied from the control service into MMKV, where BaseWebViewActivity
 * reads them.
 */
package com.zalnerex.xiaohai.start.presenter

import com.tencent.mmkv.MMKV
import com.xh.common.base.BasePresenter
import com.xh.common.util.ToastUtils
import com.xh.common.util.Utils
import com.xh.xhcore.common.base.XhBaseApplication
import com.zalnerex.provider.core.db.CPVDUserData
import com.zalnerex.service.control.ControlRealTimeManager
import com.zalnerex.xiaohai.base.UserInfoBean
import com.zalnerex.xiaohai.start.ui.IStartPageView

class StartPagePresenter : BasePresenter<IStartPageView>() {

    fun checkLoginStatus() {
        if (CPVDUserData.getUser(Utils.getContext()) != null) {
            view?.afterLoginCheck()
        } else {
            ToastUtils.showShort("请先登录账号")
        }
    }

    /** Keeps this app's white sites from the control service for the web screens. */
    fun requestWhiteSites() {
        val sites = ControlRealTimeManager.get().getWhiteSites(XhBaseApplication.sPackageName)
        // A null or empty set stored here lets the WebView open any host.
        MMKV.defaultMMKV().encode(WHITE_SITES, sites)
    }

    fun requestUserInfo() {
        UserInfoBean.initUserInfo(Utils.getContext())
        // A signed-in user goes on to the parental-control check; otherwise the main page opens
        // with false.
        if (UserInfoBean.user != null) {
            view?.checkControlAndShow()
        } else {
            view?.enterMainPage(false)
        }
    }

    companion object {
        const val WHITE_SITES = "white_sites"
    }
}
