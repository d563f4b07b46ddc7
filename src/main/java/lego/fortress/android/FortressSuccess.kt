/*
 * Success case of FortressResult, holding the value returned by the native call.
 */
package lego.fortress.android

data class FortressSuccess<out T>(val value: T) :
    FortressResult<T> {
    override fun toString(): String = "Success(value=$value)"
}
