package com.eltetor.mobileadssdk.internal

/**
 * Holds a response code, a message, a payload of type T that may be null, and the error body the
 * server sent, if any.
 */
internal class ApiResult<out T : Any?>(val code: Int, val message: String, val data: T, val error: String?)
