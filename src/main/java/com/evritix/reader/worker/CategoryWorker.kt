/*
 * Downloads a category menu in the background and saves it in local preferences as a list of id
 * and title pairs. The companion object schedules this as one unique, one-time job that waits for
 * a network connection, and can cancel it by tag. When the job runs, doWork calls loadCategories
 * on the worker's thread. That method returns success after storing the list, or asks WorkManager
 * to retry when the response fails or an IOException is thrown.
 */
package com.evritix.reader.worker

import android.content.Context

import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.evritix.reader.data.model.CategoryItem
import com.evritix.reader.data.model.CategoryResponse
import com.evritix.reader.util.localPrefs
import com.evritix.reader.util.removeWhere

import java.io.IOException

import org.koin.core.KoinComponent

import timber.log.Timber

class CategoryWorker(c: Context, w: WorkerParameters) : Worker(c, w), KoinComponent {

    override fun doWork(): Result {
        return loadCategories()
    }

    private fun loadCategories(): Result {
        try {
            // executeForObject blocks until the body is parsed into CategoryResponse, so the
            // result is ready on the next line.
            val anResponse =
                AndroidNetworking.get("https://news.example/wp-json/menus/v1/menus/10542")
                    .setTag("MainViewModel")
                    .setPriority(Priority.HIGH)
                    .doNotCacheResponse()
                    .build()
                    .executeForObject(CategoryResponse::class.java)

            return if (anResponse.isSuccess) {
                Timber.i("Response : ${anResponse.result}")

                // Every "Trending" entry is left out of the stored categories
                val categoryList = (anResponse.result as CategoryResponse).items
                    .asSequence()
                    .toMutableList()
                    .removeWhere { title == "Trending" }
                val categoryItemList = mutableListOf<CategoryItem>()
                categoryList.forEach {
                    // Each remaining item becomes a CategoryItem with its numeric id and title, in
                    // the same order.
                    categoryItemList.add(CategoryItem(it.objectId.toLong(), it.title))
                }

                // Replaces any list stored earlier under the same key.
                localPrefs.putList("catList", categoryItemList)

                Result.success()
            } else {
                // An unsuccessful response asks WorkManager to run the job again later under its
                // backoff policy.
                Result.retry()
            }

        } catch (e: IOException) {
            // Only IOException becomes a retry; any other exception leaves doWork.
            return Result.retry()
        }
    }

    companion object {
        const val TAG = "CategoryWorker"

        fun enqueueIfPossible(context: Context) {
            enqueue(context)
        }

        private fun enqueue(context: Context) {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            // REPLACE cancels any unfinished job with the same unique name before queuing this
            // one, so only one load is pending at a time.
            WorkManager.getInstance(context)
                .beginUniqueWork(
                    TAG,
                    ExistingWorkPolicy.REPLACE,
                    OneTimeWorkRequest.Builder(CategoryWorker::class.java)
                        .setConstraints(constraints)
                        .addTag(TAG)
                        .build()
                ).enqueue()

            Timber.i("$TAG enqueue")
        }

        fun cancel(context: Context) {
            // The request built in enqueue carries this tag, so this call reaches it.
            WorkManager.getInstance(context).cancelAllWorkByTag(TAG)

            Timber.i("$TAG cancel")
        }
    }

}
