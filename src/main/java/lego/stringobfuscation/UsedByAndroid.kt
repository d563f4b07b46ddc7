package lego.stringobfuscation

/**
 * Source-only marker; SOURCE retention keeps it out of compiled classes.
 */
@Retention(AnnotationRetention.SOURCE)
annotation class UsedByAndroid
