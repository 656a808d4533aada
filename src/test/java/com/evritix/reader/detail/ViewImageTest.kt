/*
 * Checks ViewImageActivity's download button with write-storage permission granted. One test
 * expects the success toast and a single non-empty .jpg under the public Pictures/evritix folder.
 * The other test passes a URL that gives no image, expects the failure toast, and checks that a
 * second press still reports.
 */
package com.evritix.reader.detail

import android.Manifest
import android.content.Intent
import android.os.Environment
import com.evritix.reader.AppTest
import com.evritix.reader.R
import com.evritix.reader.screen.viewimage.ViewImageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Image viewer: download saves the stand-in's image as a JPEG under Pictures/evritix. */
class ViewImageTest : AppTest() {
    @Test
    fun downloadWritesFile() {
        // The permission is granted before the activity exists, so the save goes ahead without
        // asking.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val intent = Intent(app, ViewImageActivity::class.java).putExtra("urlImage", "${wp.baseUrl}/images/post-101.png")
        val a = Robolectric.buildActivity(ViewImageActivity::class.java, intent).setup().get()
        a.findViewById<android.view.View>(R.id.iv_download)!!.performClick()
        // The toast shows when the save ends, after performClick has returned.
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Download berhasil", ShadowToast.getTextOfLatestToast())
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "evritix")
        // listFiles gives null if the folder was never made; orEmpty turns that into a size
        // mismatch instead of a crash.
        val files = dir.listFiles().orEmpty()
        assertEquals(1, files.size)
        assertTrue(files[0].name.endsWith(".jpg") && files[0].length() > 0)
    }

    @Test
    fun imageThatFailsToLoadReportsAndSaveWorksAgain() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val intent = Intent(app, ViewImageActivity::class.java).putExtra("urlImage", "${wp.baseUrl}/wp-json/none.png")
        val a = Robolectric.buildActivity(ViewImageActivity::class.java, intent).setup().get()
        val save = a.findViewById<android.view.View>(R.id.iv_download)!!
        save.performClick()
        waitFor { ShadowToast.shownToastCount() == 1 }
        assertEquals("Download gagal", ShadowToast.getTextOfLatestToast())
        save.performClick()
        // A second toast shows that a failed save leaves the button able to run and report again.
        waitFor { ShadowToast.shownToastCount() == 2 }
    }
}
