/*
 * Provides RxJava transformers, one for each reactive type, that subscribe upstream on the IO
 * scheduler and deliver results on the Android main thread. Callers apply them with compose, for
 * example single.compose(provider.ioToMainSingleScheduler()).
 */
package com.evritix.reader.util

import io.reactivex.Completable
import io.reactivex.CompletableTransformer
import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import io.reactivex.Maybe
import io.reactivex.MaybeTransformer
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.SingleTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SchedulerProvider {
    /**
     * Schedulers.io() is a cached thread pool that grows as needed and is meant for blocking I/O.
     */
    private fun getIoThreadScheduler(): Scheduler = Schedulers.io()

    private fun getMainThreadScheduler(): Scheduler = AndroidSchedulers.mainThread()

    /**
     * subscribeOn sets where the source is subscribed and does its work. observeOn then moves
     * emissions to the main thread, so operators chained after compose also run there.
     */
    fun <T: Any> ioToMainObservableScheduler() = ObservableTransformer<T, T> { upstream: Observable<T> ->
        upstream.subscribeOn(getIoThreadScheduler()).observeOn(getMainThreadScheduler())
    }

    fun <T: Any> ioToMainSingleScheduler() = SingleTransformer<T, T> { upstream: Single<T> ->
        upstream.subscribeOn(getIoThreadScheduler()).observeOn(getMainThreadScheduler())
    }

    fun ioToMainCompletableScheduler() = CompletableTransformer { upstream: Completable ->
        upstream.subscribeOn(getIoThreadScheduler()).observeOn(getMainThreadScheduler())
    }

    fun <T: Any> ioToMainFlowableScheduler() = FlowableTransformer<T, T> { upstream: Flowable<T> ->
        upstream.subscribeOn(getIoThreadScheduler()).observeOn(getMainThreadScheduler())
    }

    fun <T: Any> ioToMainMaybeScheduler() = MaybeTransformer<T, T> { upstream: Maybe<T> ->
        upstream.subscribeOn(getIoThreadScheduler()).observeOn(getMainThreadScheduler())
    }
}
