/*
 * Unchecked exception carried by FortressFailure into a failure Result.
 */
package lego.fortress.android

class FortressException(message: String) : RuntimeException(message)
