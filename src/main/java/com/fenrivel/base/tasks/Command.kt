/*
 * One unit of work that a CommandQueue runs by calling execute.
 */
package com.fenrivel.base.tasks

interface Command {
    fun execute()
}
