/*
 * Tests for the chat task queue, driven through RecordingTask, which appends its name to a shared
 * log and counts down a latch on every run. Tasks enqueued before onStart must run by creation
 * order, equal pending tasks collapse to one, and a failing task is given another go on each
 * requeueDeferred until it has been called three times and is exhausted. A task whose canExecute
 * is false stays held until requeueDeferred names its peer. Runs happen off the test thread, so
 * each test waits on a latch with a timeout and sleeps before checking that nothing more ran.
 */
package com.meldalio.joyn.messaging.chat.rcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.meldalio.joyn.messaging.chat.rcs.tasks.ChatTask;
import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.ConversationType;

import android.os.Parcel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The chat task queue runs tasks in the order they were made, keeps one of equal tasks, retries a
 * failing task a few times and holds back tasks that cannot run until they are woken again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TaskQueueTest {

    /**
     * ALICE and BOB differ only in peer, so pairs of them show that equality needs the same chat
     * and that wake-ups go by peer.
     */
    private static final ChatId ALICE = singleChat("+491701111111");
    private static final ChatId BOB = singleChat("+491702222222");

    /** A one-to-one chat id, read back the way chat ids travel between components. */
    private static ChatId singleChat(String peer) {
        // The writes must follow the order in which ChatId.CREATOR reads: conversation type code,
        // peer, then an int.
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInt(ConversationType.SINGLE_CHAT.getCode());
            parcel.writeString(peer);
            parcel.writeInt(0);
            // Rewinds to the first written value; otherwise the read would start past the end of
            // the data.
            parcel.setDataPosition(0);
            return ChatId.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    private TaskQueue queue;

    /** Records its name when run; equal when chat and name are. */
    static class RecordingTask extends ChatTask {
        final String name;
        final List<String> log;
        final CountDownLatch done;
        /**
         * Atomic because the test flips it while the queue's thread calls canExecute.
         */
        final AtomicBoolean executable = new AtomicBoolean(true);
        final AtomicInteger calls = new AtomicInteger();
        volatile boolean succeed = true;

        RecordingTask(ChatId chatId, String name, List<String> log, CountDownLatch done) {
            super(chatId);
            this.name = name;
            this.log = log;
            this.done = done;
        }

        @Override
        public boolean canExecute() {
            return executable.get();
        }

        @Override
        public Boolean call() {
            calls.incrementAndGet();
            log.add(name);
            done.countDown();
            return succeed;
        }

        @Override
        public boolean equals(Object o) {
            // hashCode uses only the name, which equal tasks share; "send" for ALICE and for BOB
            // hash alike but are not equal.
            return o instanceof RecordingTask && ((RecordingTask) o).name.equals(name)
                    && ((RecordingTask) o).getChatId().equals(getChatId());
        }

        @Override
        public int hashCode() {
            return name.hashCode();
        }

        @Override
        public String toString() {
            return "RecordingTask{" + name + "}";
        }
    }

    @Before
    public void setUp() {
        queue = new TaskQueue();
    }

    @After
    public void tearDown() {
        if (queue.isRunning()) {
            queue.onStop();
        }
    }

    @Test
    public void runsTasksInTheOrderTheyWereMade() throws Exception {
        // Synchronized because tasks append from the queue's thread while the test reads.
        List<String> log = Collections.synchronizedList(new ArrayList<String>());
        CountDownLatch done = new CountDownLatch(3);
        RecordingTask first = new RecordingTask(ALICE, "first", log, done);
        RecordingTask second = new RecordingTask(BOB, "second", log, done);
        RecordingTask third = new RecordingTask(ALICE, "third", log, done);

        // Enqueued before the queue starts and out of order: the creation order decides.
        queue.enqueue(third);
        queue.enqueue(first);
        queue.enqueue(second);
        queue.onStart();

        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(java.util.Arrays.asList("first", "second", "third"), log);
    }

    @Test
    public void keepsOneOfEqualPendingTasks() throws Exception {
        List<String> log = Collections.synchronizedList(new ArrayList<String>());
        CountDownLatch done = new CountDownLatch(2);
        queue.enqueue(new RecordingTask(ALICE, "send", log, done));
        // Equal to the task above (same chat, same name), so only one of the two runs, plus BOB's,
        // for two runs in total.
        queue.enqueue(new RecordingTask(ALICE, "send", log, done));
        queue.enqueue(new RecordingTask(BOB, "send", log, done));
        queue.onStart();

        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Gives a wrongly kept duplicate time to run before the size is checked.
        Thread.sleep(200);
        assertEquals(2, log.size());
    }

    @Test
    public void retriesAFailingTaskUntilItsTriesAreUsed() throws Exception {
        List<String> log = Collections.synchronizedList(new ArrayList<String>());
        CountDownLatch done = new CountDownLatch(3);
        RecordingTask failing = new RecordingTask(ALICE, "failing", log, done);
        failing.succeed = false;
        queue.onStart();
        queue.enqueue(failing);

        // A failed task waits among the deferred ones; each wake-up gives it another go.
        for (int i = 0; i < 5 && done.getCount() > 0; i++) {
            Thread.sleep(200);
            queue.requeueDeferred(null);
        }
        assertTrue(done.await(5, TimeUnit.SECONDS));
        Thread.sleep(200);
        // One more wake-up after the third run; calls staying at 3 shows the tries are used up.
        queue.requeueDeferred(null);
        Thread.sleep(200);

        assertEquals(3, failing.calls.get());
        assertTrue(failing.isExhausted());

        // Once dropped, an equal task is accepted again.
        CountDownLatch again = new CountDownLatch(1);
        // Runs, so the exhausted task no longer blocks an equal one.
        queue.enqueue(new RecordingTask(ALICE, "failing", log, again));
        assertTrue(again.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void holdsBackATaskThatCannotRunUntilItsPeerIsWoken() throws Exception {
        List<String> log = Collections.synchronizedList(new ArrayList<String>());
        CountDownLatch done = new CountDownLatch(1);
        RecordingTask waiting = new RecordingTask(ALICE, "waiting", log, done);
        waiting.executable.set(false);
        queue.onStart();
        queue.enqueue(waiting);

        Thread.sleep(300);
        assertTrue(log.isEmpty());
        // Holding a task back does not use up its tries.
        assertFalse(waiting.isExhausted());

        // Waking another peer leaves it deferred.
        waiting.executable.set(true);
        // Now runnable, yet still not run, because the wake-up named another peer.
        queue.requeueDeferred(BOB.peer);
        Thread.sleep(300);
        assertTrue(log.isEmpty());

        queue.requeueDeferred(ALICE.peer);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(Collections.singletonList("waiting"), log);
    }
}
