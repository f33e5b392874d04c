/*
 * A delegated property that holds its value only through a WeakReference, so a read yields null
 * once the value has been collected or after null is assigned.
 */
package com.bytedance.cloudplay.gamesdk.impl.utils

import java.lang.ref.WeakReference
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property that holds its value through a weak reference.
 */
class Weak<T> : ReadWriteProperty<Any?, T?> {
    private var ref: WeakReference<T>? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): T? = ref?.get()

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        ref = if (value == null) null else WeakReference(value)
    }
}
