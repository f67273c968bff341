/*
 * Shows the app version on the start screen and waits for all permissions. It then has the
 * presenter check login and, after that, fetch white sites and user info. The presenter drives the
 * rest through the IStartPageView callbacks: a control check may show a dialog, and the user's
 * environment picks a chat URL. Every path launches ShareActivity with that URL and an agent code
 * 200 ms later and finishes this screen.
 */
package com.zalnerex.xiaohai.start.ui.impl

import android.content.Intent
import android.util.Log
import android.widget.TextView

import com.xh.common.base.BaseActivity
import com.xh.common.util.PermissionReqManager
import com.xh.common.util.Utils
import com.xh.xhcore.common.base.XhBaseApplication
import com.xh.xhcore.common.util.XHActivityUtil
import com.xh.xhcore.common.util.XHAppUtil
import com.zalnerex.provider.core.db.CPVDUserData
import com.zalnerex.service.control.ControlDialog
import com.zalnerex.service.control.ControlRealTimeManager
import com.zalnerex.service.control.ControlReq
import com.zalnerex.xiaohai.R
import com.zalnerex.xiaohai.home.ui.ShareActivity
import com.zalnerex.xiaohai.start.presenter.StartPagePresenter
import com.zalnerex.xiaohai.start.ui.IStartPageView

class StartActivity : BaseActivity<IStartPageView, StartPagePresenter>(), IStartPageView {

    private lateinit var tvVersionName: TextView

    private val TAG = "StartActivity"

    private var isRequestSuccess = false
    /**
     * Set once the boolean enterMainPage has launched, so repeated calls open ShareActivity only
     * once.
     */
    private var isJumpSuccess = false

    override fun initView() {
        // Must run before any enterMainPage call, since both versions post their delayed work
        // through this view.
        tvVersionName = generateFindViewById(R.id.stu_version_name_tv) as TextView
        tvVersionName.text = "版本：${XHAppUtil.getVersionName()}"
        checkAndRequestPermissions()
    }

    private fun checkAndRequestPermissions() {
        PermissionReqManager.checkAllPermission(this) {
            onPermissionsGranted()
        }
    }


    private fun onPermissionsGranted() {
        hasPermissions = true
        presenter.checkLoginStatus()
    }



    override fun initPresenter(): StartPagePresenter {
        return StartPagePresenter()
    }

    override fun afterLoginCheck() {
        presenter.requestWhiteSites()
        presenter.requestUserInfo()
    }

    /**
     * Set only after all permissions are granted. onRestart requests them again while it is false,
     * for example when the user returns from another screen.
     */
    private var hasPermissions = false

    override fun getLayoutResId(): Int {
        return R.layout.activity_start_layout
    }


    fun enterMainPage(url: String) {
        tvVersionName.postDelayed({
            startShareActivity(url)
            finish()
        }, 200L)
    }

    private fun startShareActivity(url: String) {
        // Falls back to a fixed agent code when the launching intent carries none.
        val agentCode = intent.getStringExtra("from_agent_code") ?: "6837b25503c5c1219b17565e"
        XHActivityUtil.startActivity(this, ShareActivity::class.java, Intent().apply {
            putExtra("webViewUrl", url)
            putExtra("from_agent_code", agentCode)
        })
    }

    /**
     * The isSuccess result is only logged, and both success and failure open the internal chat
     * URL.
     */
    override fun enterMainPage(isSuccess: Boolean) {
        tvVersionName.postDelayed({
            Log.d(TAG, "enterMainPage: 获取服务成功了?=$isSuccess，之前跳转了吗？ $isJumpSuccess")
            if (!isJumpSuccess){
                startShareActivity("http://chat.internal.example/#/chat")
                isJumpSuccess = true
                finish()
            }
        }, 200L)
    }

    override fun openWebActivity() {
        // Without a stored user, nothing is opened and the start screen stays.
        val user = CPVDUserData.getUser(Utils.getContext()) ?: return

        // Environment 1 and any unlisted value use the online URL, while 2 and 3 use the internal
        // one.
        when (user.environment) {
            1 -> enterMainPage("https://chat.online.example/#/chat")
            2 -> enterMainPage("http://chat.internal.example/#/chat")
            3 -> enterMainPage("http://chat.internal.example/#/chat")
            else -> enterMainPage("https://chat.online.example/#/chat")
        }

    }

    override fun checkControlAndShow() {
        val needControl =
            ControlRealTimeManager.get().checkControl(
                ControlReq(this, XhBaseApplication.sPackageName),
                5,
                object : ControlDialog.ControlCallBack {

                    override fun onSure() {
                        openWebActivity()
                    }

                    override fun onExit() {
                        XHAppUtil.killProcess()
                    }
                })

        // When control is needed, the dialog decides: onSure opens the web page and onExit kills
        // the process.
        if (!needControl) {
            openWebActivity()
            return
        }
    }

    override fun onRestart() {
        super.onRestart()
        if (!hasPermissions) {
            checkAndRequestPermissions()
        }
    }
}
