/*
 * Runs SplashActivity from the launcher intent and answers its permission request by hand, as the
 * system would. A refusal that may be asked again must toast and request anew, with no move on
 * even after three seconds. A refusal for good must start MainActivity at the two-second mark and
 * finish the splash.
 */
package com.evritix.reader.splash

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import com.evritix.reader.AppTest
import com.evritix.reader.screen.main.MainActivity
import com.evritix.reader.screen.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The splash's permission request: a refusal toasts and asks again; a refusal for good goes on to the main screen. */
class SplashPermissionTest : AppTest() {
    @Test
    fun deniedAsksAgainAndForeverDeniedGoesOn() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        val looper = shadowOf(Looper.getMainLooper())
        // The user refuses everything asked, with "ask again" still possible or not.
        fun refuse(canAskAgain: Boolean) {
            val asked = shadowOf(splash).lastRequestedPermission
            // The activity's rationale check then returns canAskAgain for each asked permission,
            // which is the flag that splits the two cases below.
            asked.requestedPermissions.forEach { shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, canAskAgain) }
            val answer = Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
            // Activity routes a result under this who prefix to onRequestPermissionsResult, and
            // the request code is the one just asked with.
            shadowOf(splash).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode, Activity.RESULT_OK, answer)
            looper.idle()
        }
        val main = MainActivity::class.java.name
        // Each read removes the intent from Robolectric's queue, so a later call sees only
        // activities started since.
        fun started() = generateSequence { shadowOf(splash).nextStartedActivity }.map { it.component?.className }.toList()

        val first = shadowOf(splash).lastRequestedPermission
        assertEquals(4, first.requestedPermissions.size)
        refuse(canAskAgain = true)
        assertEquals("Akses perizinan di tolak", ShadowToast.getTextOfLatestToast())
        assertNotSame(first, shadowOf(splash).lastRequestedPermission)
        looper.idleFor(Duration.ofSeconds(3))
        assertFalse(main in started())

        refuse(canAskAgain = false)
        // Worked timing: 1900ms in, main is still not started; 100ms more reaches 2000ms, and then
        // it is.
        looper.idleFor(Duration.ofMillis(1900))
        assertFalse(main in started())
        looper.idleFor(Duration.ofMillis(100))
        assertEquals(listOf(main), started())
        assertTrue(splash.isFinishing)
    }
}
