package com.meldalio.joyn.messaging.chat.rcs;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldalio.scheduling.ExecutorUtils;
import com.meldalio.joyn.messaging.chat.rcs.tasks.ChatTask;
import com.meldalio.rcslib.utils.LifecycleCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;

import timber.log.Timber;

/**
 * Thread-safe wrapper around a priority queue in order to execute {@link ChatTask}
 */
public final class TaskQueue implements LifecycleCallback {

    /**
     * Used only as a monitor guarding enqueuedTasks.
     */
    private final Object lock = new int[0];
    /**
     * Duplicate detection uses ChatTask equality. A task stays here until it succeeds or is
     * exhausted, so a deferred task still blocks an equal one from being enqueued.
     */
    private final HashSet<ChatTask> enqueuedTasks = new HashSet<>();    // used to discard duplications
    private final PriorityBlockingQueue<ChatTask> readyQueue = new PriorityBlockingQueue<>();    // tasks in this queue are ready for execution.
    private final LinkedList<ChatTask> deferredQueue = new LinkedList<>();        // tasks in this queue couldn't be executed
    private volatile boolean running = false;
    private TaskDispatchThread dispatchThread;
    private int deferredHighWaterMark;
    private ExecutorService executor;

    /**
     * Removing the task lets an equal task be enqueued again later.
     */
    private void forgetTask(final ChatTask task) {
        synchronized (lock) {
            enqueuedTasks.remove(task);
        }
    }

    /**
     * Stores in a queue tasks that can't be executed.
     *
     * Tasks with the "defID" peer ID are placed ahead of the other tasks.
     *
     * @param task {@link ChatTask} - tasks in this queue couldn't be executed
     */
    private void deferTask(final ChatTask task) {
        Timber.d("Deferring %s for future execution", task);
        int deferredSize;
        // "defID" tasks go to the front. Once requeued into readyQueue, however, the priority
        // queue's ordering decides which runs first.
        synchronized (deferredQueue) {
            if ("defID".equals(task.getPeerId())) {
                deferredQueue.addFirst(task);
            } else {
                deferredQueue.addLast(task);
            }
            deferredSize = deferredQueue.size();
        }
        // Updated outside the deferredQueue monitor; it only tracks the largest deferred size seen
        // since onStart.
        if (deferredSize > deferredHighWaterMark) {
            deferredHighWaterMark = deferredSize;
            Timber.d("New deferred tasks high water mark=%d", deferredSize);
        }
    }

    private void clearQueues() {
        readyQueue.clear();
        deferredQueue.clear();
        enqueuedTasks.clear();
    }

    @Override
    public synchronized void onStart() {
        //start dispatch loop
        if (!running) {
            running = true;
            deferredHighWaterMark = 0;
            executor = Executors.newSingleThreadExecutor();
            dispatchThread = new TaskDispatchThread();
            dispatchThread.start();
        }
    }

    /**
     * Attempts to enqueue the provided Task. If a similar Task was previously enqueued this one will not be added to the queue.
     *
     * @param task the new task to enqueue
     */
    public void enqueue(final ChatTask task) {
        boolean enqueued;
        synchronized (lock) {
            enqueued = !enqueuedTasks.contains(task);
            if (enqueued) {
                enqueuedTasks.add(task);
            }
        }
        // Every accepted task also moves all deferred tasks back into the ready queue for another
        // attempt.
        if (enqueued) {
            Timber.d("Enqueuing %s", task);
            readyQueue.add(task);
            requeueDeferred(null);
        } else {
            Timber.w("Requesting a duplicated task: %s", task);
        }
    }

    /**
     * Enqueues an optional selection of deferred tasks into the ready queue.
     *
     * @param peerId an optional peer ID, if null all deferred tasks are consumed, otherwise only
     *               the tasks belonging to the specified peer are dequeued
     */
    public void requeueDeferred(@Nullable String peerId) {
        List<ChatTask> tasks = null;
        // Tasks are taken out under the monitor and added to readyQueue only after it is released.
        synchronized (deferredQueue) {
            if (!deferredQueue.isEmpty()) {
                if (peerId == null) {
                    tasks = new ArrayList<>(deferredQueue);
                    deferredQueue.clear();
                } else {
                    tasks = new ArrayList<>(deferredQueue.size());
                    for (Iterator<ChatTask> iterator = deferredQueue.iterator(); iterator.hasNext(); ) {
                        final ChatTask deferredTask = iterator.next();
                        if (peerId.equals(deferredTask.getPeerId())) {
                            tasks.add(deferredTask);
                            iterator.remove();
                        }
                    }
                }
            }
        }

        if (tasks != null) {
            Timber.d("Enqueueing %d deferred tasks for execution", tasks.size());
            readyQueue.addAll(tasks);
        }
    }

    @Override
    public synchronized void onStop() {
        //terminate loop
        running = false;
        dispatchThread.interrupt();
        ExecutorUtils.shutdownQuietly(executor);
        try {
            dispatchThread.join();
        } catch (InterruptedException e) {
            Timber.d(e, "Error waiting for tasks handler to terminate gracefully");
        } finally {
            clearQueues();
        }
    }

    public boolean isRunning() {
        return running;
    }

    final class TaskRunnable implements Runnable {

        private final ChatTask task;

        TaskRunnable(@NonNull final ChatTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            // A false return from call() is handled the same way as an exception: one retry is
            // consumed, then the task is deferred or dropped.
            boolean success = false;
            Exception failure = null;
            Timber.d("Executing %s...", task);
            try {
                success = task.call();
            } catch (Exception e) {
                failure = e;
            } finally {
                if (success) {
                    Timber.d("%s finished successfully", task);
                    forgetTask(task);
                } else {
                    Timber.d(failure, "%s failed execution", task);
                    task.consumeRetry();
                    if (!task.isExhausted()) {
                        deferTask(task);
                    } else {
                        Timber.d("Failed %s discarded as it is expired", task);
                        forgetTask(task);
                    }
                }
            }
        }
    }

    /**
     * Thread able to deques ready tasks from the priority queue and requeue them if necessary.
     */
    final class TaskDispatchThread extends Thread {

        @Override
        public void run() {
            while (running) {
                try {
                    final ChatTask nextTask = readyQueue.take();
                    // A task that cannot run yet is deferred without consuming a retry; only
                    // failed executions consume retries.
                    if (nextTask.canExecute()) {        // this is not a definitive check, may retry execution
                        executor.submit(new TaskRunnable(nextTask));
                    } else {
                        if (!nextTask.isExhausted()) {
                            deferTask(nextTask);
                        } else {
                            Timber.d("Skipping expired: %s", nextTask);
                            forgetTask(nextTask);
                        }
                    }
                } catch (InterruptedException e) {
                    //terminate loop
                    break;
                }
            }
        }
    }
}
