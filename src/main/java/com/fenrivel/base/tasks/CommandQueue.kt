/*
 * Runs each queued command in list order, then empties the queue.
 */
package com.fenrivel.base.tasks

class CommandQueue(private val queue: ArrayList<Command>) {
    fun runAll(): CommandQueue {
        queue.forEach { command ->
            command.execute()
        }
        queue.clear()
        return this
    }
}
