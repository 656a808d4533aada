// Stand-in for Cloud Storage for Firebase (not served here): one stored file, kept at
// <files folder>/firebase-storage/<path> on this device.
package com.google.firebase.storage

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseException
import java.io.File

class StorageReference internal constructor(val path: String) {

    fun child(pathString: String): StorageReference =
        StorageReference((path.split('/') + pathString.split('/')).filter { it.isNotEmpty() }.joinToString("/"))

    // Copies the content (content:// or file://) to this reference's file.
    fun putFile(uri: Uri): Task<StorageReference> = try {
        val context = FirebaseApp.getInstance().applicationContext
        val target = file()
        target.parentFile?.mkdirs()
        val input = context.contentResolver.openInputStream(uri) ?: throw FirebaseException("Cannot read $uri")
        input.use { source -> target.outputStream().use { source.copyTo(it) } }
        Tasks.forResult(this)
    } catch (e: Exception) {
        Tasks.forException(e)
    }

    // A file:// Uri of the stored copy; the query changes with every upload, as the real URL's
    // token does, so image caches do not keep showing an earlier upload.
    val downloadUrl: Task<Uri>
        get() = try {
            val stored = file()
            if (!stored.isFile) throw FirebaseException("No object exists at $path.")
            Tasks.forResult(Uri.fromFile(stored).buildUpon().appendQueryParameter("v", stored.lastModified().toString()).build())
        } catch (e: Exception) {
            Tasks.forException(e)
        }

    private fun file() = File(FirebaseApp.getInstance().applicationContext.filesDir, "firebase-storage/$path")
}
