package androidx.lifecycle.k0

import androidx.lifecycle.c0
import androidx.lifecycle.d0
import kotlin.reflect.KClass

class c_2 {
    private val initializers = ArrayList<f_2<*>>()

    /**
     * Initializers are kept in registration order; registering the same class twice keeps both
     * entries.
     */
    fun <T : c0> a(clazz: KClass<T>, initializer: a.() -> T) {
        initializers.add(f_2(clazz.java, initializer))
    }

    // Builds a factory from all initializers registered so far
    fun b(): d0.b_2 {
        // The list is copied into a new array, so later registrations do not change this factory.
        return b_2(*initializers.toTypedArray())
    }
}
