package lego.utils.platform

/**
 * Two platform constants, ANDROID and DESKTOP, with no members.
 */
enum class Platform {
    ANDROID,
    DESKTOP,
}
