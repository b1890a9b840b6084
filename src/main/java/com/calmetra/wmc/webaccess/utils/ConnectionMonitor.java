package com.calmetra.wmc.webaccess.utils;

import com.calmetra.wmc.webaccess.interfaces.IWebAccessLogger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs a channel client's connection work (connect, send, close, WebRTC tasks) one task at a
 * time, in order, on a thread of its own, so callers never block on the network.
 */
public final class ConnectionMonitor {

	private final IWebAccessLogger logger;
	private volatile ExecutorService executor;

	public ConnectionMonitor(IWebAccessLogger logger) {
		this.logger = logger;
	}

	public synchronized void initialize() {
		if (executor == null) {
			executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r, "WebAccessConnection");
					thread.setDaemon(true);
					return thread;
				}
			});
		}
	}

	/**
	 * Queues the task behind those already queued; initialize must have been called.
	 */
	public void execute(final Runnable task) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// A failing task is logged and does not stop the tasks queued after it.
				try {
					task.run();
				} catch (RuntimeException e) {
					logger.debug("Web.ConnectionMonitor", task.getClass().getSimpleName() + " failed: " + e);
				}
			}
		});
	}
}
