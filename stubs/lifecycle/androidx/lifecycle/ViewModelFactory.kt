// Stand-in: a view model factory that takes its extras as app.viewmodel.init.MutableCreationExtras.
// No served library has this interface; InitializerViewModelFactory implements it.
package androidx.lifecycle

import app.viewmodel.init.MutableCreationExtras

interface ViewModelFactory {
    fun <T : ViewModel> create(modelClass: Class<T>, extras: MutableCreationExtras): T
}
