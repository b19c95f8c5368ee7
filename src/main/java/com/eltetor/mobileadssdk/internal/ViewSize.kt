/*
 * Mutable width and height pair that compares and hashes by both values and defaults each to -1.
 */
package com.eltetor.mobileadssdk.internal

internal class ViewSize(
    @JvmField
    var width: Int = -1,
    @JvmField
    var height: Int = -1
) {
    /**
     * The height, expressed as an int value.
     */
    fun getHeight(): Int = height

    /**
     * The width, expressed as an int value.
     */
    fun getWidth(): Int = width

    public override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is ViewSize) {
            return false
        }

        if (width != other.width) {
            return false
        }
        if (height != other.height) {
            return false
        }

        return true
    }

    /**
     * Both fields are mutable, so changing a ViewSize after placing it in a hash-based collection
     * leaves it under a stale hash.
     */
    public override fun hashCode(): Int {
        var result = width
        result = 31 * result + height
        return result
    }

    public override fun toString(): String = "Size(width=$width, height=$height)"
}
