/*
 * Shows one image, given by a URL in the launch intent, in a PhotoView with a close button and a
 * download button. Glide loads the image, and the progress bar is hidden whether the load succeeds
 * or fails. A download tap sets isDownloading, which blocks repeat taps until the save ends, fails
 * or the permission answer arrives. On Android M and above without write permission, the save
 * waits for onRequestPermissionsResult with request code 888. Otherwise saveImage runs at once: it
 * loads the image again as a bitmap and writes it on a background task.
 */
package com.evritix.reader.screen.viewimage

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import uk.co.senab.photoview.PhotoView
import com.evritix.reader.R
import com.evritix.reader.util.gone

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class ViewImageActivity : AppCompatActivity() {

    /**
     * Read on first access in onCreate; it is null if the activity was started without the
     * "urlImage" extra, for example not through viewFullImage.
     */
    private val urlImage by lazy { intent.getStringExtra("urlImage") }
    /**
     * Touched only on the main thread: tap handlers, Glide callbacks, onPostExecute and the
     * permission result.
     */
    private var isDownloading = false

    companion object {
        /**
         * The key "urlImage" must match the one urlImage reads.
         */
        fun viewFullImage(context: Context, imageUrl: String) {
            val intent = Intent(context, ViewImageActivity::class.java)
            intent.putExtra("urlImage", imageUrl)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.view_image_activity)

        Glide.with(this).load(urlImage)
            .listener(object: RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Hide Loader
                    findViewById<ProgressBar>(R.id.pbViewImage).gone()
                    // Returning false leaves the target update to Glide, so this listener only
                    // hides the loader.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Hide Loader
                    findViewById<ProgressBar>(R.id.pbViewImage).gone()
                    // Also false, so Glide still puts the drawable into the PhotoView.
                    return false
                }
            })
            .into(findViewById<PhotoView>(R.id.pvImage))

        // Close Image view listener
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            // Closing behaves exactly like the back key.
            onBackPressed()
        }

        findViewById<ImageView>(R.id.iv_download).setOnClickListener {
            downloadImage()
        }
    }

    private fun downloadImage() {
        // A second tap while a save or a permission request is pending does nothing.
        if (isDownloading) return

        isDownloading = true

        // Runtime permissions exist only from API 23; below that, the save proceeds directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // The save does not start here; it resumes in onRequestPermissionsResult under the
                // same code 888, and isDownloading stays true meanwhile.
                ActivityCompat.requestPermissions(this, arrayOf(WRITE_EXTERNAL_STORAGE), 888)
            } else {
                saveImage(urlImage)
            }
        } else {
            saveImage(urlImage)
        }
    }

    /**
     * Loads the image again as a Bitmap and writes it as a JPEG under Pictures/evritix on a
     * background thread, then reports the result with a toast.
     */
    private fun saveImage(url: String?) {

        // This is a second Glide request, decoded to a Bitmap so that it can be compressed to a
        // file.
        Glide.with(this@ViewImageActivity)
            .asBitmap()
            .load(url)
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    // File work runs in doInBackground off the main thread; onPostExecute then
                    // runs on the main thread to clear the guard and show the toast.
                    object : AsyncTask<Any?, Any?, Any?>() {

                        /**
                         * Any failed step sets this to false; onPostExecute reads it only after
                         * doInBackground has returned.
                         */
                        var saveSuccess = true

                        override fun doInBackground(vararg params: Any?): Any? {
                            try {
                                val root =
                                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                                        .toString()
                                val myDir =
                                    File("$root/evritix/")

                                // Makes sure the folder exists, replacing a plain file of the same
                                // name with a directory; mkdir creates one level only, so the
                                // Pictures folder must already exist.
                                if (!myDir.exists()) {
                                    if (!myDir.mkdir()) {
                                        saveSuccess = false
                                        return null
                                    }
                                } else {
                                    if (myDir.isFile) {
                                        if (myDir.delete()) {
                                            if (!myDir.mkdir()) {
                                                saveSuccess = false
                                                return null
                                            }
                                        } else {
                                            saveSuccess = false
                                            return null
                                        }
                                    }
                                }


                                // The millisecond clock names the file, so a clock reading of
                                // 12345 gives img_evritix_12345.jpg, and saves in different
                                // milliseconds never overwrite each other.
                                val fileName =
                                    "img_evritix_" + System.currentTimeMillis() + ".jpg"
                                val file =
                                    File(
                                        "$root/evritix/",
                                        fileName
                                    )
                                // use closes the stream even when compress or flush throws; 100 is
                                // the highest JPEG quality.
                                FileOutputStream(file).use { out ->
                                    resource.compress(Bitmap.CompressFormat.JPEG, 100, out)
                                    out.flush()
                                }

                            } catch (e: IOException) {
                                // Only IOException is caught here.
                                saveSuccess = false
                                e.printStackTrace()
                            }
                            return null
                        }

                        override fun onPostExecute(result: Any?) {
                            super.onPostExecute(result)

                            // Clearing the guard lets the download button start a new save.
                            isDownloading = false

                            // The first toast reports a successful save and the second a failed
                            // one.
                            if (saveSuccess) {
                                Toast.makeText(this@ViewImageActivity, "Download berhasil", Toast.LENGTH_SHORT).show()
                            } else {
                                Toast.makeText(this@ViewImageActivity, "Download gagal", Toast.LENGTH_SHORT).show()
                            }
                        }

                    }.execute()
                }

                // A failed load ends the save, so the button works again.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    isDownloading = false
                    Toast.makeText(this@ViewImageActivity, "Download gagal", Toast.LENGTH_SHORT).show()
                }
            })
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Only the request code sent by downloadImage is handled.
        if (requestCode == 888) {
            // An empty result means the request was interrupted; the save ends all the same.
            if (grantResults.isNotEmpty()) {
                // Only one permission was requested, so only the first result is checked.
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    Toast.makeText(
                        this,
                        "No storage permission to save this file",
                        Toast.LENGTH_SHORT
                    ).show()
                } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // The save resumes only if the tap that triggered the request is still
                    // pending.
                    if (isDownloading) {
                        saveImage(urlImage)
                    }
                }

            }
            isDownloading = false
        }
    }
}
