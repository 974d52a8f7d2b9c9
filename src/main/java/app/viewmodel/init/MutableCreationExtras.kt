package app.viewmodel.init

class MutableCreationExtras : CreationExtras {
    /**
     * Creates a [MutableCreationExtras] from the default extras.
     */
    constructor() : this(DefaultCreationExtras.INSTANCE)

    /**
     * Creates [MutableCreationExtras] with given [initialExtras].
     */
    constructor(initialExtras: CreationExtras) : super() {
        // Starts from every entry of initialExtras.
        map.putAll(initialExtras.map)
    }

    /**
     * Returns null for an absent key; the unchecked cast relies on put storing a T under that key.
     */
    operator fun <T> get(key: CreationExtrasKey<T>): T? {
        @Suppress("UNCHECKED_CAST")
        return map[key] as T?
    }

    /**
     * Sets the new [value] associated with the given [key].
     */
    fun <T> put(key: CreationExtrasKey<T>, value: T) {
        // Replaces any value already stored under key.
        map[key] = value
    }
}
