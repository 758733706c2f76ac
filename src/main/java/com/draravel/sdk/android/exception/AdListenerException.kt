/*
 * Unchecked exception whose fixed message says setListener must precede ad loading.
 */
package com.draravel.sdk.android.exception

class AdListenerException: RuntimeException("AdListenerException: setListener must be called before loading ad.")
