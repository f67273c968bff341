/*
 * Drives StartActivity through its launch paths. The environment chooses the chat URL, and a
 * from_agent_code extra replaces the default agent code. Without a signed-in user, only a toast
 * appears. A refused permission halts the flow until the activity comes back with the permissions
 * granted. A controlled student gets a dialog that either kills the process or continues; a
 * teacher gets no dialog.
 */
package com.zalnerex.xiaohai

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Process
import com.zalnerex.provider.core.db.CPVDUserData
import com.zalnerex.service.control.ControlRealTimeManager
import com.zalnerex.xiaohai.home.ui.ShareActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StartTest {

    /**
     * Grants permissions, signs in with environment, launches with intent, follows to
     * ShareActivity and returns the last URL its WebView loaded.
     */
    private fun loadedUrl(environment: Int, intent: Intent = Host.launcherIntent()): String? =
        shadowOf(Host.share(environment, intent).get().webView).lastLoadedUrl

    @Test
    fun `environment 1 opens the online chat with the default agent code`() {
        assertEquals("https://chat.online.example/#/chat?agentCode=6837b25503c5c1219b17565e", loadedUrl(1))
    }

    @Test
    fun `environment 2 opens the internal chat with the launching agent code`() {
        // The extra replaces the default code; the route /chat has no query, so ?agentCode= is
        // added.
        val url = loadedUrl(2, Intent().putExtra("from_agent_code", "agent-7"))
        assertEquals("http://chat.internal.example/#/chat?agentCode=agent-7", url)
    }

    @Test
    fun `without a signed-in user nothing starts`() {
        Host.grantPermissions()
        // checkLoginStatus finds no user, so it toasts and starts nothing.
        assertNull(shadowOf(Host.launch().get()).nextStartedActivity)
        assertEquals("请先登录账号", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun `refused permissions stop the login check until they are granted`() {
        Host.signIn()
        val controller = Host.launch()
        val start = controller.get()
        val request = shadowOf(start).lastRequestedPermission
        // nextStartedActivity removes the intent it returns, so this drains the queue and the
        // later assertNull sees only what follows the permission result.
        shadowOf(start).nextStartedActivity
        assertEquals(listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO), request.requestedPermissions.toList())
        // One refusal out of the two permissions is enough to stop the flow.
        start.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED))
        Host.idle()
        assertNull(shadowOf(start).nextStartedActivity)

        Host.grantPermissions()
        // Running through stop and restart with both permissions now granted lets the launch go on
        // to ShareActivity.
        controller.pause().stop().restart().start().resume()
        Host.idle()
        assertEquals(ShareActivity::class.java.name, shadowOf(start).nextStartedActivity.component?.className)
    }

    @Test
    fun `a controlled student chooses in the dialog`() {
        ControlRealTimeManager.get().setControl(Host.app.packageName, true)
        Host.grantPermissions()
        Host.signIn(CPVDUserData.TYPE_STUDENT)
        val exit = Host.launch().get()
        assertNull(shadowOf(exit).nextStartedActivity)
        // The negative button ends the app by killing its own process.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        Host.idle()
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))

        // The control flag and sign-in still hold, so a second launch shows the dialog again.
        val sure = Host.launch().get()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Host.idle()
        assertEquals(ShareActivity::class.java.name, shadowOf(sure).nextStartedActivity.component?.className)
    }

    @Test
    fun `a teacher is not controlled`() {
        ControlRealTimeManager.get().setControl(Host.app.packageName, true)
        Host.grantPermissions()
        Host.signIn(CPVDUserData.TYPE_TEACHER)
        val teacher = Host.launch().get()
        // No dialog was ever created, so control is not checked for a teacher.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(ShareActivity::class.java.name, shadowOf(teacher).nextStartedActivity.component?.className)
    }
}
