/*
 * Base for fragments that inflate a fixed layout and, once the view exists, set up views first and
 * observers second. Subclasses supply the layout id and a scope name, and both hooks do nothing
 * unless overridden.
 */
package com.evritix.reader.screen.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import com.evritix.reader.util.VMState

/**
 * Inflates layoutRes(), then runs viewCreated and observeViewModel.
 */
abstract class BaseFragment : Fragment() {

    abstract fun layoutRes(): Int

    abstract fun getScope(): String?

    open fun viewCreated(savedInstanceState: Bundle?) {}

    open fun observeViewModel() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutRes(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewCreated(savedInstanceState)
        observeViewModel()
    }

    protected fun <T> LiveData<VMState<T>>.onState(
        onLoading: (Boolean) -> Unit,
        onData: (data: T) -> Unit,
        onError: (message: String) -> Unit
    ) {
        // Bound to viewLifecycleOwner, so observers stop when the view is destroyed, and a
        // recreated view does not stack duplicate observers.
        observeState(viewLifecycleOwner, onLoading, onData, onError)
    }
}
