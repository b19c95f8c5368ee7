/*
 * Single-method listener that receives a new boolean value when notified.
 */
package com.fenrivel.base.callback

interface BooleanCallback {
    fun onChanged(value: Boolean)
}
