/*
 * Collects ViewModelInitializer entries and wraps them in an InitializerViewModelFactory; the
 * Suppress annotation silences Kotlin's visibility errors for these library references.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.initializer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.InitializerViewModelFactory
import androidx.lifecycle.viewmodel.ViewModelInitializer
import kotlin.reflect.KClass

class ViewModelFactoryBuilder() {
    private val initializers = ArrayList<ViewModelInitializer<*>>()


    fun <T: ViewModel> addInitializer(clazz: KClass<T>, initializer: (CreationExtras) ->  T) {
        initializers.add(ViewModelInitializer(clazz.java, initializer))
    }

    fun build(): ViewModelProvider.Factory {
        // toTypedArray copies the list, so initializers added after build don't reach this
        // factory.
        return InitializerViewModelFactory(*initializers.toTypedArray())
    }
}
