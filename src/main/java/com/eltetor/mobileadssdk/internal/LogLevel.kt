/*
 * Maps integer settings to log levels.
 */
package com.eltetor.mobileadssdk.internal

internal enum class LogLevel(val value: Int) {
    OFF(0), ERROR(1), INFO(2), FULL(3);

    object Lookup {
        /**
         * Unknown values fall back to OFF, e.g. 3 gives FULL but 7 gives OFF.
         */
        fun fromValue(value: Int): LogLevel {
            return values().find { it.value == value } ?: OFF
        }
    }
}
