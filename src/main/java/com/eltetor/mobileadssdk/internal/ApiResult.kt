package com.eltetor.mobileadssdk.internal

/**
 * Holds a response code, a message, a payload of type T that may be null, and an optional tag.
 */
internal class ApiResult<out T : Any?>(val code: Int, val message: String, val data: T, val tag: String?)
