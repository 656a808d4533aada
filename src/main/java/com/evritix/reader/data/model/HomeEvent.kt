/*
 * Carries one mutable refresh flag, which is false unless set otherwise.
 */
package com.evritix.reader.data.model

data class HomeEvent(
        var isRefresh: Boolean = false
)
