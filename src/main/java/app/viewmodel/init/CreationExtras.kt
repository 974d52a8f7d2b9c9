package app.viewmodel.init

/**
 * Extra values handed to a view model factory, keyed by [CreationExtrasKey].
 */
abstract class CreationExtras {
    @JvmField
    val map: MutableMap<CreationExtrasKey<*>, Any?> = LinkedHashMap()
}
