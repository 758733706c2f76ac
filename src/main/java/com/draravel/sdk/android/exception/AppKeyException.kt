/*
 * Unchecked exception whose fixed message reports an invalid or missing app key.
 */
package com.draravel.sdk.android.exception

class AppKeyException : RuntimeException("AppKeyException: app key is invalid or missing.")
