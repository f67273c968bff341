package com.zalnerex.xiaohai.base

import android.content.Context
import com.zalnerex.provider.core.db.CPVDUser
import com.zalnerex.provider.core.db.CPVDUserData

/**
 * The signed-in user, as the device's account service gives it.
 */
object UserInfoBean {

    var user: CPVDUser? = null
        private set

    fun initUserInfo(context: Context) {
        user = CPVDUserData.getUser(context)
    }

    fun isStudent() = user?.userType == CPVDUserData.TYPE_STUDENT
}
