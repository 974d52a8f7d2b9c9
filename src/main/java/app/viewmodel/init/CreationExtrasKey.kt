package app.viewmodel.init

/**
 * Key of a value of type [T] in [CreationExtras].
 */
interface CreationExtrasKey<T>
