/*
 * Post a new VMState from any thread. Loading and error keep the data that was there before, while
 * success replaces it.
 */
package com.evritix.reader.util

import androidx.lifecycle.MutableLiveData

fun <T> MutableLiveData<VMState<T>>.setSuccess(data: T? = null) {
    postValue(VMState(State.SUCCESS, data))
}

fun <T> MutableLiveData<VMState<T>>.setLoading() {
    postValue(VMState(State.LOADING, value?.data))
}

fun <T> MutableLiveData<VMState<T>>.setError(message: String? = null) {
    postValue(VMState(State.ERROR, value?.data, message))
}
