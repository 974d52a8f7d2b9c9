/*
 * One shared empty CreationExtras; the private constructor makes INSTANCE the only instance.
 */
package app.viewmodel.init

/**
 * Extras with no entries.
 */
class DefaultCreationExtras private constructor() : CreationExtras() {
    companion object {
        @JvmField
        val INSTANCE = DefaultCreationExtras()
    }
}
