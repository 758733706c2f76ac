/*
 * Unchecked exception whose fixed message says setAdSize must precede ad loading.
 */
package com.draravel.sdk.android.exception

class AdSizeException : RuntimeException("AdSizeException: setAdSize must be called before loading ad")
