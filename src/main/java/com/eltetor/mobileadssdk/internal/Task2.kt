package com.eltetor.mobileadssdk.internal

/**
 * A single-method unit of work. Its meaning comes entirely from the implementation of showEndCard.
 */
interface Task2 {
    fun showEndCard()
}
