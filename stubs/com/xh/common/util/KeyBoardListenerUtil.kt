// Replacement for the maker's common library (com.xh.common), which no registry serves: tells when
// the soft keyboard shows or hides from the activity's visible height.
package com.xh.common.util

import android.app.Activity
import android.graphics.Rect

/**
 * Reports show or hide when the window's visible height moves over 200 px from the stored height,
 * then stores the new height.
 */
class KeyBoardListenerUtil(activity: Activity) {

    private var rootViewVisibleHeight = 0
    private var listener: OnSoftKeyBoardChangeListener? = null

    init {
        val rootView = activity.window.decorView
        rootView.viewTreeObserver.addOnGlobalLayoutListener {
            val rect = Rect()
            rootView.getWindowVisibleDisplayFrame(rect)
            val height = rect.height()
            val difference = rootViewVisibleHeight - height
            if (difference > KEYBOARD_MIN_HEIGHT) {
                listener?.keyBoardShow(difference)
                rootViewVisibleHeight = height
            } else if (-difference > KEYBOARD_MIN_HEIGHT) {
                listener?.keyBoardHide(-difference)
                rootViewVisibleHeight = height
            }
        }
    }

    fun setRootViewVisibleHeight(height: Int) {
        rootViewVisibleHeight = height
    }

    fun setOnSoftKeyBoardChangeListener(listener: OnSoftKeyBoardChangeListener?) {
        this.listener = listener
    }

    interface OnSoftKeyBoardChangeListener {
        fun keyBoardShow(keyBoardHeight: Int)
        fun keyBoardHide(keyBoardHeight: Int)
    }

    private companion object {
        const val KEYBOARD_MIN_HEIGHT = 200
    }
}
