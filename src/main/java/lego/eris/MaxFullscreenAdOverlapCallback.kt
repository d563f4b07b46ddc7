package lego.eris

/**
 * Result of a MAX full-screen ad overlap check.
 */
interface MaxFullscreenAdOverlapCallback {
    fun onSuccess()

    fun onFailure(message: String)
}
