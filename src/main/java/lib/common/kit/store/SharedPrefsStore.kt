package lib.common.kit.store

/**
 * Hands objects from one screen to the next: put stores one under a key, take returns it and
 * forgets it.
 */
class SharedPrefsStore private constructor() {
    private val values = HashMap<String, Any>()

    fun put(key: String, value: Any) {
        synchronized(values) { values[key] = value }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> take(key: String): T? = synchronized(values) { values.remove(key) as T? }

    companion object {
        @JvmStatic
        val instance = SharedPrefsStore()
    }
}
