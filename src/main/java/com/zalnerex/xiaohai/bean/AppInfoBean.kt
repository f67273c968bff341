package com.zalnerex.xiaohai.bean

/** The app that the page asks to open. */
data class AppInfoBean(val packageName: String? = null, val activityPath: String? = null)
