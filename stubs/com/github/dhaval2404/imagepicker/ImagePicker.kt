// Stand-in for ImagePicker (not served here): opens the system image picker and turns its result
// into a file of this app. cropSquare/maxResultSize are accepted, but no crop screen is rebuilt and
// the picked image is kept as it is.
package com.github.dhaval2404.imagepicker

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import java.io.File
import java.io.IOException

object ImagePicker {
    const val RESULT_ERROR = 64
    const val EXTRA_ERROR = "extra.error"

    @SuppressLint("StaticFieldLeak")
    private var appContext: Context? = null

    @JvmStatic
    fun with(activity: Activity): Builder {
        appContext = activity.applicationContext
        return Builder(activity)
    }

    @JvmStatic
    fun getFile(data: Intent?): File? {
        val uri = data?.data ?: return null
        if (uri.scheme == ContentResolver.SCHEME_FILE) return uri.path?.let { File(it) }
        val context = appContext ?: return null
        val dir = File(context.cacheDir, "image_picker").apply { mkdirs() }
        val file = File(dir, "IMG_${System.currentTimeMillis()}.jpg")
        return try {
            val input = context.contentResolver.openInputStream(uri) ?: return null
            input.use { stream -> file.outputStream().use { stream.copyTo(it) } }
            file
        } catch (e: IOException) {
            null
        } catch (e: SecurityException) {
            null
        }
    }

    @JvmStatic
    fun getError(data: Intent?): String = data?.getStringExtra(EXTRA_ERROR) ?: "Unknown Error"

    class Builder(private val activity: Activity) {
        fun cropSquare() = this

        @Suppress("UNUSED_PARAMETER")
        fun maxResultSize(width: Int, height: Int) = this

        fun start(requestCode: Int) {
            val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
