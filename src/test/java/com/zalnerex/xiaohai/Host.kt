package com.zalnerex.xiaohai

import android.Manifest
import android.content.Intent
import android.content.pm.PermissionInfo
import android.os.Looper
import com.zalnerex.provider.core.db.CPVDUserData
import com.zalnerex.xiaohai.home.ui.ShareActivity
import com.zalnerex.xiaohai.start.ui.impl.StartActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** The host's part, as Android does it on the device; Robolectric has created App already. */
object Host {

    val app get() = RuntimeEnvironment.getApplication() as App

    /** The device's account signs in, and App starts again with it. */
    fun signIn(userType: Int = CPVDUserData.TYPE_STUDENT, environment: Int = 1) {
        CPVDUserData.signIn(app, "user-1", userType, environment)
        app.onCreate()
    }

    /** The framework's descriptions of the manifest's permissions, which Robolectric lacks. */
    private fun definePermissions() = mapOf(
        Manifest.permission.INTERNET to PermissionInfo.PROTECTION_NORMAL,
        Manifest.permission.CAMERA to PermissionInfo.PROTECTION_DANGEROUS,
        Manifest.permission.RECORD_AUDIO to PermissionInfo.PROTECTION_DANGEROUS
    ).forEach { (permission, level) ->
        shadowOf(app.packageManager).addPermissionInfo(PermissionInfo().apply { name = permission; protectionLevel = level })
    }

    fun grantPermissions() = shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)

    /** Starts StartActivity as the launcher icon does and lets its delayed launch run. */
    fun launch(intent: Intent = launcherIntent()): ActivityController<StartActivity> {
        definePermissions()
        val start = Robolectric.buildActivity(StartActivity::class.java, intent).setup()
        idle()
        return start
    }

    fun launcherIntent() = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)

    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

    /** Starts the activity that [start] asked for, which must be ShareActivity. */
    fun follow(start: StartActivity): ActivityController<ShareActivity> {
        val intent = shadowOf(start).nextStartedActivity
        check(intent.component?.className == ShareActivity::class.java.name) { "started: $intent" }
        return Robolectric.buildActivity(ShareActivity::class.java, intent).setup()
    }

    /** ShareActivity as StartActivity, launched with [intent], starts it for a signed-in user with [environment]. */
    fun share(environment: Int = 1, intent: Intent = launcherIntent()): ActivityController<ShareActivity> {
        grantPermissions()
        signIn(environment = environment)
        return follow(launch(intent).get())
    }
}
