// Stand-in for Crashlytics (not served here): a Fabric kit that only keeps its settings; no crash
// reports are sent.
package com.crashlytics.android

import com.crashlytics.android.core.CrashlyticsCore
import io.fabric.sdk.android.Kit

class Crashlytics private constructor(val core: CrashlyticsCore) : Kit() {

    class Builder {
        private var core = CrashlyticsCore.Builder().build()

        fun core(core: CrashlyticsCore): Builder = apply { this.core = core }

        fun build(): Crashlytics = Crashlytics(core)
    }
}
