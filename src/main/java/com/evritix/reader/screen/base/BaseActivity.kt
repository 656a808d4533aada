package com.evritix.reader.screen.base

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import cn.pedant.SweetAlert.SweetAlertDialog
import com.evritix.reader.util.State
import com.evritix.reader.util.VMState
import io.github.inflationx.viewpump.ViewPumpContextWrapper

/**
 * Sets layoutRes() as the content, then runs onViewCreated and onObserveViewModel.
 */
abstract class BaseActivity : AppCompatActivity() {
    /**
     * The progress dialog of showDialog; callers later turn it into a success or error alert.
     */
    var pDialog: SweetAlertDialog? = null

    abstract fun layoutRes(): Int

    abstract fun getScope(): String?

    abstract fun onViewCreated(savedInstanceState: Bundle?)

    abstract fun onObserveViewModel()

    override fun attachBaseContext(newBase: Context) {
        // Wrapped before any view inflates, so ViewPump's interceptors see every view of the
        // screen.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Order matters: the content must exist before onViewCreated looks up views, and observers
        // start last, on views already set up.
        setContentView(layoutRes())
        onViewCreated(savedInstanceState)
        onObserveViewModel()
    }

    fun showDialog() {
        // Not cancelable: back cannot close it while loading.
        pDialog = SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE).apply {
            titleText = "Loading"
            setCancelable(false)
            show()
        }
    }

    fun <T> onState(
        data: LiveData<VMState<T>>,
        onLoading: (Boolean) -> Unit,
        onSuccess: (data: T) -> Unit,
        onError: (message: String) -> Unit
    ) {
        data.onState(onLoading, onSuccess, onError)
    }

    // Both forms would share one JVM signature.
    @JvmName("onStateOf")
    fun <T> LiveData<VMState<T>>.onState(
        loading: (Boolean) -> Unit,
        success: (data: T) -> Unit,
        error: (message: String) -> Unit
    ) {
        // With this activity as owner, delivery stops once it is destroyed.
        observeState(this@BaseActivity, loading, success, error)
    }
}

/**
 * Turns loading, success and error states into the three callbacks; a success without data only
 * ends the loading.
 */
internal fun <T> LiveData<VMState<T>>.observeState(
    owner: LifecycleOwner,
    loading: (Boolean) -> Unit,
    success: (data: T) -> Unit,
    error: (message: String) -> Unit
) {
    // LiveData hands its latest value to a new observer, so a screen rebuilt after rotation sees
    // the last state again.
    observe(owner, Observer { data ->
        when (data.state) {
            is State.LOADING -> loading(true)
            is State.SUCCESS -> {
                loading(false)
                data.data?.let { success(it) }
            }
            is State.ERROR -> {
                loading(false)
                // A missing message reaches error as an empty string.
                error(data.message.orEmpty())
            }
        }
    })
}
