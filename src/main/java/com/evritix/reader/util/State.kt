/*
 * Singleton markers for a load that is in progress, has succeeded or has failed.
 */
package com.evritix.reader.util

sealed class State {
    object LOADING : State()
    object SUCCESS : State()
    object ERROR : State()
}
