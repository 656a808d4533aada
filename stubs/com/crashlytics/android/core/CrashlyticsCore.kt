// Stand-in for Crashlytics (not served here): the core kit's settings; no crash reports are sent.
package com.crashlytics.android.core

import io.fabric.sdk.android.Kit

class CrashlyticsCore private constructor(val disabled: Boolean) : Kit() {

    class Builder {
        private var disabled = false

        fun disabled(disabled: Boolean): Builder = apply { this.disabled = disabled }

        fun build(): CrashlyticsCore = CrashlyticsCore(disabled)
    }
}
