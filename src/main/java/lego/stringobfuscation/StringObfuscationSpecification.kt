package lego.stringobfuscation

/**
 * Looks up an obfuscated string by id; the entry is returned as it stands, "" when absent.
 */
object StringObfuscationSpecification {
    @JvmStatic
    fun getString(id: Long, table: Map<Long, String>): String = table[id] ?: ""
}
