/*
 * Unchecked exception whose fixed message says autoRefresh needs configuring before loading.
 */
package com.draravel.sdk.android.exception

class AutoRefreshException : RuntimeException("AutoRefreshException: autoRefresh must be configured before loading ad.")
