/*
 * Callbacks that StartPagePresenter uses to pick the start screen's next step.
 */
package com.zalnerex.xiaohai.start.ui

interface IStartPageView {
    fun afterLoginCheck()
    fun enterMainPage(isSuccess: Boolean)
    fun openWebActivity()
    fun checkControlAndShow()
}
