package com.meldalio.joyn.messaging.chat.rcs.tasks

import com.meldalio.rcslib.core.api.messaging.ChatId
import java.util.concurrent.Callable
import java.util.concurrent.atomic.AtomicLong

/**
 * A unit of chat work run by the TaskQueue. [call] returns true once the work is done; a false
 * return or an exception consumes one of the task's tries, and the queue defers the task until it
 * is exhausted. Tasks run in the order they were created. Equal tasks (data classes compare their
 * arguments) are enqueued only once.
 */
abstract class ChatTask(open val chatId: ChatId) : Callable<Boolean>, Comparable<ChatTask> {

    private val sequence = SEQUENCE.incrementAndGet()

    @Volatile
    private var triesLeft = MAX_TRIES

    /**
     * The peer the task belongs to; TaskQueue.requeueDeferred(peerId) wakes only its tasks.
     */
    val peerId: String?
        get() = chatId.peer

    /**
     * False while the task cannot run yet (for example while the messaging API is not ready).
     * The queue then defers it without consuming a try.
     */
    abstract fun canExecute(): Boolean

    fun consumeRetry() {
        triesLeft--
    }

    val isExhausted: Boolean
        get() = triesLeft <= 0

    override fun compareTo(other: ChatTask): Int = sequence.compareTo(other.sequence)

    companion object {
        private const val MAX_TRIES = 3
        private val SEQUENCE = AtomicLong()
    }
}
