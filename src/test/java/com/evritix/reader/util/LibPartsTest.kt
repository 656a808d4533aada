/*
 * Exercises the MyExt extension helpers, SchedulerProvider's io-to-main transformers and
 * TaskSourceOnCompleteListener the way the app calls them. xxhdpi fixes the density at 3 for the
 * pixel math. The Rx and Tasks checks wait because their results arrive later on the main thread.
 */
package com.evritix.reader.util

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.evritix.reader.AppTest
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import io.reactivex.Observable
import io.reactivex.Single
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import java.util.Calendar
import java.util.concurrent.CancellationException

/** Helpers from MyExt, SchedulerProvider and TaskSourceOnCompleteListener, as their callers use them. */
@Config(qualifiers = "xxhdpi")
class LibPartsTest : AppTest() {

    @Test
    fun myExtHelpers() {
        val menu = mutableListOf("NASIONAL", "Trending", "OLAHRAGA", "Trending")
        // Both "Trending" entries go and the same list object comes back, so calls can chain.
        assertSame(menu, menu.removeWhere { this == "Trending" })
        assertEquals(listOf("NASIONAL", "OLAHRAGA"), menu)

        assertEquals("budi", "budi@mail.example".getUserNameFromEmail())
        assertEquals("budi", "budi".getUserNameFromEmail())

        val field = EditText(app).apply { hint = "Email" }
        // A blank field fails and gets the marker appended to its hint.
        assertFalse(field.isValidInput())
        assertEquals("Email <-- cannot be blank", field.hint.toString())
        field.setText("a@b.example")
        assertTrue(field.isValidInput())

        val comment = "Kafé \"baru\"\n"
        assertEquals("Kaf\\u00E9 \\\"baru\\\"\\n", comment.fromUnicode())
        assertEquals(comment, comment.fromUnicode().toUnicode())

        // clear() runs first so that no field of the current time, such as seconds or
        // milliseconds, leaks in and the formatted text is exact.
        val day = Calendar.getInstance().apply { clear(); set(2024, Calendar.MAY, 15, 9, 30) }
        assertTrue(day.isWednesday())
        assertEquals("15/05/2024 09:30", day.formatter("dd/MM/yyyy HH:mm"))
        day.add(Calendar.DAY_OF_MONTH, 1)
        assertFalse(day.isWednesday())

        // xxhdpi means density 3, so 10 x 3 = 30.
        assertEquals(30f, 10f.toPx())

        val view = View(app).apply { layoutParams = ViewGroup.LayoutParams(10, 10) }
        view.changeHeight(120)
        assertEquals(120, view.layoutParams.height)
        assertTrue(view.isLayoutRequested)
    }

    @Test
    fun schedulerProviderWorksOnIoAndDeliversOnMain() {
        val p = SchedulerProvider()
        val seen = mutableListOf<String>() // worker thread, then whether delivery came on main
        val work = { Thread.currentThread().name }
        val onMain = { Looper.myLooper() == Looper.getMainLooper() }
        // RxCachedThreadScheduler is the thread name prefix of RxJava's io scheduler, so each
        // entry shows where the work ran and whether the result arrived on main.
        Observable.fromCallable(work).compose(p.ioToMainObservableScheduler()).subscribe { seen += "$it ${onMain()}" }
        Single.fromCallable(work).compose(p.ioToMainSingleScheduler()).subscribe { s -> seen += "$s ${onMain()}" }
        waitFor { seen.size == 2 }
        assertTrue(seen.toString(), seen.all { it.startsWith("RxCachedThreadScheduler") && it.endsWith(" true") })
    }

    @Test
    fun taskSourceForwardsResultExceptionOrCancel() {
        val ok = TaskCompletionSource<String>()
        // Tasks calls listeners on the main thread, so the sources complete only once it runs;
        // hence the wait below.
        Tasks.forResult("uid-1").addOnCompleteListener(TaskSourceOnCompleteListener(ok))
        val failed = TaskCompletionSource<String>()
        val error = IllegalStateException("no network")
        Tasks.forException<String>(error).addOnCompleteListener(TaskSourceOnCompleteListener(failed))
        val cancelled = TaskCompletionSource<String>()
        Tasks.forCanceled<String>().addOnCompleteListener(TaskSourceOnCompleteListener(cancelled))
        waitFor { ok.task.isComplete && failed.task.isComplete && cancelled.task.isComplete }
        assertEquals("uid-1", ok.task.result)
        assertSame(error, failed.task.exception)
        assertTrue(cancelled.task.exception is CancellationException)
    }
}
