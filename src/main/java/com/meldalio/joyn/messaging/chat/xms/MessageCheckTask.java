/*
 * Posts ProviderUpdateEvent from the manager's single-thread executor, looping while the handler
 * asked for another check during the post. pending is cleared before each post and checked under
 * the handler's lock, so a request arriving mid-post triggers one more event rather than a second
 * task.
 */
package com.meldalio.joyn.messaging.chat.xms;

import android.os.Process;

import org.greenrobot.eventbus.EventBus;

final class MessageCheckTask implements Runnable {
    final MmsSmsManager.UpdateHandler handler;

    MessageCheckTask(MmsSmsManager.UpdateHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        // Background priority keeps this thread from competing with the UI.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        handler.running = true;
        while (true) {
            handler.pending = false;
            EventBus.getDefault().post(new ProviderUpdateEvent());
            // repeat while another update was requested during this run
            synchronized (handler.lock) {
                if (!handler.pending) {
                    handler.running = false;
                    return;
                }
            }
        }
    }
}
