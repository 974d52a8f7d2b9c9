package loader

/**
 * Manages the loaders of one activity or fragment.
 */
abstract class LoaderManager
