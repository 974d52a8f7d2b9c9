/*
 * Gets or creates a LoaderViewModel in the given store under the provider's default key when
 * constructed, and describes itself and its owner by identity hash codes in toString.
 */
package loader

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore

class LoaderManagerImpl(owner: LifecycleOwner?, store: ViewModelStore) : LoaderManager() {

    @JvmField
    val owner: Any? = owner

    init {
        val provider = ViewModelProvider(store, LoaderViewModel.FACTORY)
        // The store key is built from the canonical name, so a class without one is rejected here.
        val canonicalName = LoaderViewModel::class.java.canonicalName
            ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
        // Registers the loader view model in the store; the instance itself is not kept
        provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:$canonicalName", LoaderViewModel::class.java) as LoaderViewModel
    }

    override fun toString(): String {
        val builder = StringBuilder(128).append("LoaderManager{")
            .append(Integer.toHexString(System.identityHashCode(this))).append(" in ")
        // toString fails with NullPointerException if the manager was built with a null owner.
        val owner = this.owner!!
        var simpleName = owner.javaClass.simpleName
        if (simpleName.length <= 0) {
            // Fall back to the class name without its package
            simpleName = owner.javaClass.name
            val lastIndexOf = simpleName.lastIndexOf('.')
            // lastIndexOf gives -1 when there is no dot, so the full name is kept; "a.b.Owner"
            // becomes "Owner".
            if (lastIndexOf > 0) {
                simpleName = simpleName.substring(lastIndexOf + 1)
            }
        }
        return builder.append(simpleName).append('{').append(Integer.toHexString(System.identityHashCode(owner)))
            .append("}}").toString()
    }
}
