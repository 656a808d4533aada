/*
 * Gives a read-write Kotlin property reference to a specific DetailViewModel's statePost. get and
 * set cast the bound receiver and access the field directly. The name, owner class and JVM getter
 * signature let reflection treat it as the real property.
 */
package com.evritix.reader.screen.detail

import androidx.lifecycle.MutableLiveData
import com.evritix.reader.data.model.PostDataItem
import com.evritix.reader.util.VMState
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/* Bound property reference to DetailViewModel.statePost. */
internal class StatePostReference(receiver: DetailViewModel) : MutablePropertyReference0(receiver) {
    public override fun get(): Any? {
        return (this.receiver as DetailViewModel).statePost
    }

    @Suppress("UNCHECKED_CAST")
    public override fun set(value: Any?) {
        (this.receiver as DetailViewModel).statePost = value as MutableLiveData<VMState<PostDataItem>>
    }

    public override val name: String
        get() = "statePost"

    public override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(DetailViewModel::class.java)
    }

    public override fun getSignature(): String {
        return "getStatePost()Landroidx/lifecycle/MutableLiveData;"
    }
}
