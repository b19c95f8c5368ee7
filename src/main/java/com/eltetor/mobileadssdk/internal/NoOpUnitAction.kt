/*
 * Action taking no arguments that does nothing when invoked.
 */
package com.eltetor.mobileadssdk.internal

internal val NoOpUnitAction: () -> Unit = {}
