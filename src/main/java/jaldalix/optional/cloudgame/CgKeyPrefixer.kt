/*
 * Prepends "cg_" to keys through a single shared instance that callers can pass as a key-mapping
 * function.
 */
package jaldalix.optional.cloudgame

class CgKeyPrefixer private constructor() : (String) -> String {

    fun addCgPrefix(key: String): String {
        return "cg_$key"
    }

    override fun invoke(key: String): String {
        return addCgPrefix(key)
    }

    companion object {
        val PREFIXER = CgKeyPrefixer()
    }
}
