/*
 * Adds methods that the page's JavaScript can call (toast, open state, back, refresh) to the base
 * web activity. It also adds back handling that asks the page to close its selection while the
 * page reports itself open. The page sets isOpen through setOpenState, and onBackPressed uses one
 * back press to call closeSelection() and clear the flag. initView attaches a soft-keyboard
 * listener that raises the WebView's bottom margin by the keyboard height, and onDestroy detaches
 * it.
 */
package com.zalnerex.xiaohai.home.ui

import android.graphics.Rect
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface

import com.xh.common.base.AppManager
import com.xh.common.dialog.CommonDialogHelper
import com.xh.common.util.KeyBoardListenerUtil
import com.xh.common.util.ToastUtils
import com.zalnerex.xiaohai.base.ui.impl.BaseWebViewActivity

abstract class WebViewActivity : BaseWebViewActivity() {

    /**
     * Created in initKeyboard and released in onDestroy, so it is null before initView and after
     * destruction.
     */
    var mKeyBoardListenerUtil: KeyBoardListenerUtil? = null

    @JavascriptInterface
    override fun showToast(msg:String){
        // JavaScript interface methods are called off the UI thread, so UI work is posted back to
        // it.
        runOnUiThread {
            ToastUtils.showShort(msg)
        }
    }

    /**
     * 获取网页当前是否处于打开状态
     */
    var isOpen: Boolean = false


    @JavascriptInterface
    fun setOpenState(isOpen: Boolean) {
        this.isOpen = isOpen
    }


    override fun onBackPressed() {
        if (webView==null) {
            super.onBackPressed()
            return
        }
        // While the page reports an open selection, one back press closes it instead of leaving.
        // The flag is cleared first so that the next press falls through to super.
        if (this.isOpen) {
            this.isOpen = false
            webView.loadUrl("javascript:closeSelection()")
            return
        }
        super.onBackPressed()
    }

    @JavascriptInterface
    fun back() {
        if(isFinishing){
            return
        }
        runOnUiThread {
            onBackPressed()
        }
    }

    @JavascriptInterface
    fun refresh() {
        runOnUiThread {
            CommonDialogHelper.getInstance().showProgress()
            webView.reload()
        }
    }

    /**
     * Handles the back key itself: it steps back in WebView history, or finishes when there is no
     * history, without checking isOpen.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                // A pending file chooser callback is answered with no files so the WebView can
                // open a chooser again later.
                if (mFilePathCallback != null) {
                    mFilePathCallback!!.onReceiveValue(emptyArray())
                }
                mFilePathCallback = null
                isClickDialog = false
                webView.goBack()
                return true
            }else{
                finish()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }



    override fun initView() {
        super.initView()
        initKeyboard()
    }
    private fun initKeyboard() {
        val activity = AppManager.getAppManager().currentActivity()
        mKeyBoardListenerUtil = KeyBoardListenerUtil(activity)
        mKeyBoardListenerUtil?.setOnSoftKeyBoardChangeListener(object : KeyBoardListenerUtil.OnSoftKeyBoardChangeListener {
            override fun keyBoardShow(keyBoardHeight: Int) {
                Log.d(TAG, "keyBoardShow: keyBoardHeight=$keyBoardHeight")
                setWebViewMarginBottom(keyBoardHeight)
            }

            override fun keyBoardHide(keyBoardHeight: Int) {
                Log.d(TAG, "keyBoardHide: ")
                setWebViewMarginBottom(0)
            }

            private fun setWebViewMarginBottom(marginBottom: Int) {
                // Expects the WebView's parent to give it margin layout params, and reassigning
                // them triggers a relayout. For example, an 800 px keyboard gives a bottom margin
                // of 800, and hiding it resets the margin to 0.
                val layoutParams = webView.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.bottomMargin = marginBottom
                webView.layoutParams = layoutParams
            }
        })

        val rect = Rect()
        //获取当前窗口实际的可视区域
        AppManager.getAppManager().currentActivity().window.decorView.getWindowVisibleDisplayFrame(rect)
        val height = rect.height() //获取当前窗口可视区域的高度（px）
        // Gives the listener the window's visible height as measured at setup time.
        mKeyBoardListenerUtil?.setRootViewVisibleHeight(height)
    }

    override fun onDestroy() {
        super.onDestroy()
        mKeyBoardListenerUtil?.setOnSoftKeyBoardChangeListener(null)
        mKeyBoardListenerUtil = null
        closeKeyboard()
    }

    override fun baseOnClick(view: View) {
    }

    companion object {
        private const val TAG = "WebViewActivity"
    }
}
