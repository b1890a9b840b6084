package com.meldalio.scheduling;

import com.brasavik.rcs.utils.logger.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * ExecutorService shutdown helper util.
 */
public class ExecutorUtils {

    private static final Logger logger = Logger.getLogger(ExecutorUtils.class.getSimpleName());

    /**
     * Shutdown pool. If it was NULL or already called, do nothing.
     *
     * @param executorService the ExecutorService to shut down
     */
    public static void shutdownQuietly(ExecutorService executorService) {
        // Null or already shut-down executors are left untouched.
        if (null == executorService || executorService.isShutdown() || executorService.isTerminated()) {
            return;
        }
        // This can block the caller for up to about one second: 500 ms for a graceful stop, then
        // 500 ms after interrupting the tasks.
        executorService.shutdown();
        try {
            // Wait a while for existing tasks to terminate
            if (!executorService.awaitTermination(500, TimeUnit.MILLISECONDS)) {
                executorService.shutdownNow(); // Cancel currently executing tasks
                // Wait a while for tasks to respond to being cancelled
                if (!executorService.awaitTermination(500, TimeUnit.MILLISECONDS)) {
                    // Tasks that ignore interruption may still be running when this returns.
                    logger.debug("Pool did not terminate");
                }
            }
        } catch (InterruptedException ie) {
            // (Re-)Cancel if current thread also interrupted
            executorService.shutdownNow();
            // Preserve interrupt status
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Try to add task to Executor, if successfull, return true
     *
     * @param pool     the Pool to run this task
     * @param runnable the task to execute
     * @return true, if task was added, false otherwise
     */
    public static boolean tryExecute(ExecutorService pool, Runnable runnable) {
        // The state check and execute are not atomic. A rejection from a pool that shuts down in
        // between, or a null runnable, is caught below and yields false.
        if (null != pool && !pool.isShutdown() && !pool.isTerminated()) {
            try {
                pool.execute(runnable);
            } catch (Exception e) {
                logger.error("Pool could not execute the task", e);
                return false;
            }
            return true;
        }
        return false;
    }
}
