/*
 * Top-level helpers that unwrap the platform's Result and throw its exception on failure.
 */
package lego.stringobfuscation

import lego.fortress.platform.FortressPlatform

@UsedByGradlePlugin
@UsedByAndroid
fun encrypt(str: String): String = FortressPlatform.getInstance().encrypt(str).getOrThrow()

@UsedByAndroid
fun decrypt(str: String): String = FortressPlatform.getInstance().decrypt(str).getOrThrow()
