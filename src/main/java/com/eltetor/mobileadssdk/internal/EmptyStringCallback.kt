/*
 * Shared no-op callback for places that need a String listener.
 */
package com.eltetor.mobileadssdk.internal

internal val EmptyStringCallback: (String) -> Unit = {}
