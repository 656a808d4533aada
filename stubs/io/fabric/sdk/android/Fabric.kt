// Stand-in for Fabric (not served here): crash reporting is a service not rebuilt here, so Fabric
// only keeps the kits it is given.
package io.fabric.sdk.android

import android.content.Context

class Fabric private constructor(val kits: List<Kit>) {

    companion object {
        @Volatile
        private var instance: Fabric? = null

        @JvmStatic
        fun with(context: Context, vararg kits: Kit): Fabric = Fabric(kits.toList()).also { instance = it }
    }
}
