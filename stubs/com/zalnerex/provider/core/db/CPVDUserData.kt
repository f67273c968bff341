// Stand-in for the device's sign-in (account) service, a host that this app only reads: the
// signed-in user is kept in SharedPreferences.
package com.zalnerex.provider.core.db

import android.content.Context

/** [environment]: 1 online, 2 and 3 internal. */
class CPVDUser(val userId: String, val userType: Int, val environment: Int)

object CPVDUserData {

    const val TYPE_STUDENT = 1
    const val TYPE_TEACHER = 2

    private fun prefs(context: Context) = context.getSharedPreferences("cpvd_user", Context.MODE_PRIVATE)

    /** The signed-in user, or null. */
    fun getUser(context: Context): CPVDUser? {
        val prefs = prefs(context)
        val userId = prefs.getString("userId", null) ?: return null
        return CPVDUser(userId, prefs.getInt("userType", 0), prefs.getInt("environment", 1))
    }

    /** Signs a user in, as the device's account does; for the launcher and the tests. */
    fun signIn(context: Context, userId: String, userType: Int, environment: Int) {
        prefs(context).edit().putString("userId", userId).putInt("userType", userType)
            .putInt("environment", environment).apply()
    }
}
