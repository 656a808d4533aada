/*
 * Base fragment that inflates its layout and holds back its first data load until the view exists
 * and the fragment has been marked visible, then runs initData at most once per instance. Three
 * flags record these conditions, and both setUserVisibleHint and onActivityCreated pass through
 * the same gate, so the load happens on whichever event comes last.
 */
package com.evritix.reader.screen.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.evritix.reader.util.State
import com.evritix.reader.util.VMState

/**
 * Lazy Load Data To Fragment
 */
abstract class BaseLazyFragment : Fragment() {
    private var isPrepareView = false
    private var isVisibleToUser = false
    private var isInitData = false


    abstract fun layoutRes(): Int

    abstract fun initData()

    abstract val scope: String

    open fun observeViewModel() {}

    open fun onRefresh() {}

    open fun viewCreated(savedInstanceState: Bundle?) {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutRes(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isPrepareView = true
        viewCreated(savedInstanceState)
    }

    private fun lazyInitData() {
        // isInitData is set before initData runs and is never cleared, so later visibility changes
        // do not reload. If the hint arrives before the view exists, nothing happens until
        // onActivityCreated checks again.
        if (!isInitData && isVisibleToUser && isPrepareView) {
            isInitData = true
            initData()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        this.isVisibleToUser = isVisibleToUser
        lazyInitData()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        lazyInitData()
    }

    protected fun <T> LiveData<VMState<T>>.onState(
        loading: (Boolean) -> Unit,
        success: (data: T) -> Unit,
        error: (message: String) -> Unit
    ) {
        // The fragment is the lifecycle owner. ERROR and SUCCESS both call loading(false) first,
        // success fires only when data is non-null, and a null message reaches error as an empty
        // string. LOADING calls loading(true), and any other state is ignored.
        observe(this@BaseLazyFragment, Observer { data ->
            if (data.state is State.ERROR) {
                loading(false)
                error(data.message.orEmpty())
            } else {
                when (data.state) {
                    is State.LOADING -> loading(true)
                    is State.SUCCESS -> {
                        loading(false)
                        data.data?.let { success(it) }
                    }
                    else -> Unit
                }
            }
        })
    }
}
