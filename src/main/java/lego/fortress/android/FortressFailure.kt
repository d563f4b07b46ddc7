/*
 * Failure case of FortressResult, typed Nothing so it fits any FortressResult.
 */
package lego.fortress.android

data class FortressFailure(val exception: FortressException) :
    FortressResult<Nothing> {
    override fun toString(): String = "Failure(exception=$exception)"
}
