/*
 * Holds process-wide mutable timeouts, each starting at 15000, and any change is seen by later
 * readers.
 */
package com.eltetor.mobileadssdk.internal

internal object Timeouts {
    var connectTimeout: Int = 15000
    var readTimeout: Int = 15000
    var writeTimeout: Int = 15000
}
