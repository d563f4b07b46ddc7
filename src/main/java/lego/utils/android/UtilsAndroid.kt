package lego.utils.android

import lego.utils.platform.UtilsPlatform

/**
 * Its measure just runs the block and never evaluates the tag or message lambdas.
 */
class UtilsAndroid : UtilsPlatform() {
    override fun <T> measure(
        tag: () -> String,
        messagePrefix: () -> String,
        block: () -> T,
    ): T = block()
}
