/*
 * Builds ViewModels from a map of ViewModel classes to providers, matching the requested class
 * exactly first and then any registered subclass of it.
 */
package app.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Provider

class MapViewModelFactory constructor(
    private val creators: Map<Class<out ViewModel>,@JvmSuppressWildcards Provider<ViewModel>>
): ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // An exact key match wins over the subclass fallback.
        var creator = creators[modelClass]
        if (creator == null) {
            // Fall back to the first registered class that the requested one is assignable from
            val entry = creators.entries.firstOrNull {
                modelClass.isAssignableFrom(it.key)
            }
            creator = entry?.value
        }
        if (creator == null) throw IllegalArgumentException("unknown model class $modelClass")
        try {
            // The cast is unchecked; an error thrown by the provider is wrapped in
            // RuntimeException.
            return creator.get() as T
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }
}
