/*
 * Sealed, so when-expressions over the success and failure cases need no else branch.
 */
package lego.fortress.android

sealed interface FortressResult<out T>
