// Stand-in for KotlinPermissions (not served here): asks runtime permissions through a headless fragment
// and reports them as accepted, denied or denied for good.
package com.kotlinpermissions

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

class KotlinPermissions private constructor(private val activity: FragmentActivity) {
    private var permissions: List<String> = emptyList()
    private var accepted: ((List<String>) -> Unit)? = null
    private var denied: ((List<String>) -> Unit)? = null
    private var foreverDenied: ((List<String>) -> Unit)? = null
    private var asked: List<String> = emptyList()

    fun permissions(vararg permissions: String) = apply { this.permissions = permissions.toList() }

    fun onAccepted(callback: (List<String>) -> Unit) = apply { accepted = callback }

    fun onDenied(callback: (List<String>) -> Unit) = apply { denied = callback }

    fun onForeverDenied(callback: (List<String>) -> Unit) = apply { foreverDenied = callback }

    fun ask() {
        asked = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (asked.isEmpty()) {
            accepted?.invoke(permissions)
            return
        }
        val fragment = PermissionFragment()
        fragment.request = this
        activity.supportFragmentManager.beginTransaction()
            .add(fragment, PermissionFragment.TAG)
            .commitNowAllowingStateLoss()
        fragment.requestPermissions(asked.toTypedArray(), PermissionFragment.REQUEST_CODE)
    }

    private fun onResult(granted: List<String>) {
        val refused = asked - granted
        val forever = refused.filter { !activity.shouldShowRequestPermissionRationale(it) }
        when {
            refused.isEmpty() -> accepted?.invoke(permissions)
            forever.isNotEmpty() -> foreverDenied?.invoke(forever)
            else -> denied?.invoke(refused)
        }
    }

    class PermissionFragment : Fragment() {
        internal var request: KotlinPermissions? = null

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            if (requestCode != REQUEST_CODE) return
            val granted = permissions.filterIndexed { i, _ ->
                grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED
            }
            requireFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss()
            request?.onResult(granted)
            request = null
        }

        companion object {
            const val TAG = "KotlinPermissions"
            const val REQUEST_CODE = 23
        }
    }

    companion object {
        @JvmStatic
        fun with(activity: FragmentActivity) = KotlinPermissions(activity)
    }
}
