/*
 * Unchecked exception whose fixed message says setTrafficDestination must precede ad loading.
 */
package com.draravel.sdk.android.exception

class TrafficDestinationException: RuntimeException("TrafficDestination: setTrafficDestination must be called before loading ad")
