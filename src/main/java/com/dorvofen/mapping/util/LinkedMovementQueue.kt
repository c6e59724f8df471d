/*
 * Holds at most one pending Movement per source and hands them out in turns across sources. offer
 * stores a movement under its source and replaces any pending one for that source. poll takes the
 * next source in order and moves it to the back.
 */
package com.dorvofen.mapping.util

import java.util.concurrent.locks.ReentrantLock

internal class LinkedMovementQueue : MovementQueue {
    /**
     * Insertion-ordered set of every source seen. A source stays here after its movement is taken,
     * so the rotation keeps it.
     */
    private val order: MutableSet<String>
    private val items: MutableMap<String, Movement>
    private val lock: ReentrantLock = ReentrantLock()

    init {
        order = mutableSetOf()
        items = mutableMapOf()
    }

    // Moves the first source to the end so that sources take turns
    private fun takeNext(): Movement? {
        val source = order.first()
        order.remove(source)
        val next = items.remove(source)
        order.add(source)
        return next
    }

    override fun poll(): Movement? {
        if (lock.tryLock()) {
            try {
                // Skips sources with nothing pending, moving each to the back, until one yields a
                // movement. Example: offers A1, B1, A2 leave order [A, B], with A2 replacing A1. A
                // poll then returns A2 and leaves order [B, A], and the next poll returns B1.
                do {
                    val item = takeNext()
                    if (item != null) {
                        return item
                    }
                } while (!items.isEmpty())
            } finally {
                lock.unlock()
            }
        }
        return null
    }

    override fun offer(item: Movement) {
        if (lock.tryLock()) {
            try {
                order.add(item.source)
                items[item.source] = item
            } finally {
                lock.unlock()
            }
        }
    }
}
