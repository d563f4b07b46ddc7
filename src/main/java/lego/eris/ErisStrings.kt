package lego.eris

/**
 * The obfuscated strings of this module, by id. No entries are shipped.
 */
object ErisStrings {
    val table: Map<Long, String> = emptyMap()
}
