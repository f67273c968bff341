/*
 * Hosts a WebView page and lets the page call this activity's @JavascriptInterface methods under
 * the name in JS_NAME. initView does all the wiring once, at creation. Links load only to hosts in
 * the set stored under StartPagePresenter.WHITE_SITES, and the shared progress dialog closes when
 * a page finishes. The page's file chooser callback is kept for the subclass, which shows its own
 * chooser and answers through mFilePathCallback later.
 */
package com.zalnerex.xiaohai.base.ui.impl

import android.annotation.SuppressLint
import android.net.Uri
import android.view.inputmethod.InputMethodManager
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.tencent.mmkv.MMKV
import com.xh.common.base.BaseActivity
import com.xh.common.base.BasePresenter
import com.xh.common.dialog.CommonDialogHelper
import com.xh.common.log.HLog
import com.xh.common.util.ToastUtils
import com.zalnerex.xiaohai.R
import com.zalnerex.xiaohai.start.presenter.StartPagePresenter

/**
 * The web page and the calls that the page makes through its JavaScript interface.
 */
abstract class BaseWebViewActivity : BaseActivity<Any, BasePresenter<Any>>() {

    lateinit var webView: WebView

    /** The page's pending file chooser. */
    var mFilePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Set to true each time the page opens the file chooser.
     */
    var isClickDialog = false

    override fun getLayoutResId() = R.layout.activity_web_view

    override fun initPresenter() = BasePresenter<Any>()

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        webView = findViewById(R.id.web_view)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.addJavascriptInterface(this, JS_NAME)
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                CommonDialogHelper.getInstance().dismissProgress()
            }

            @Deprecated("Also called for the newer form")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                val sites = MMKV.defaultMMKV().decodeStringSet(StartPagePresenter.WHITE_SITES)
                if (sites.isNullOrEmpty() || Uri.parse(url).host in sites) {
                    return false
                }
                ToastUtils.showShort("该网址不在允许访问的范围内")
                return true
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(
                view: WebView, callback: ValueCallback<Array<Uri>>, params: FileChooserParams
            ): Boolean {
                // Returning true makes the app responsible for answering this callback, even with
                // an empty array, or the page's file input keeps waiting.
                mFilePathCallback = callback
                isClickDialog = true
                // Several files: a composition, its title and content pages.
                onRealShowFileChooser(params.mode == FileChooserParams.MODE_OPEN_MULTIPLE)
                return true
            }
        }
        val url = intent.getStringExtra("webViewUrl") ?: return
        val agentCode = intent.getStringExtra("from_agent_code")
        // The chat page reads the query of its hash route.
        webView.loadUrl(
            if (agentCode == null) url
            else url + (if ('?' in url.substringAfter('#')) "&" else "?") + "agentCode=" + Uri.encode(agentCode)
        )
    }

    fun closeKeyboard() {
        val manager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(window.decorView.windowToken, 0)
    }

    protected abstract fun onRealShowFileChooser(compositionModel: Boolean)

    @JavascriptInterface
    open fun showToast(msg: String) {
        ToastUtils.showShort(msg)
    }

    /**
     * Here it only logs the JSON it receives; a subclass overrides it to open the app.
     */
    @JavascriptInterface
    open fun startOtherActivity(appInfoParm: String?) {
        HLog.d(TAG, "startOtherActivity: $appInfoParm")
    }

    @JavascriptInterface
    abstract fun onShare(content: String?)

    companion object {
        private const val TAG = "BaseWebViewActivity"
        const val JS_NAME = "android"
    }
}
