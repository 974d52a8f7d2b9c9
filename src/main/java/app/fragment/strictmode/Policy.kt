/*
 * Holds a strict-mode policy of flags and per-key allowed violations, with one shared empty
 * instance.
 */
package app.fragment.strictmode

class Policy(@JvmField val flags: Set<*>, allowedViolations: Map<String, Set<*>>) {
    @JvmField
    val allowedViolations: LinkedHashMap<String, Set<*>>

    companion object {
        @JvmField
        val EMPTY_POLICY: Policy = Policy(emptySet<Any>(), emptyMap())
    }

    init {
        // Copying keeps the caller's key order, and later additions to the passed map don't reach
        // this policy.
        val copy = LinkedHashMap<String, Set<*>>()
        for ((key, value) in allowedViolations) {
            copy[key] = value
        }
        this.allowedViolations = copy
    }

}
