package com.meldalio.joyn;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import com.meldalio.rcslib.core.CoreDispatcher;
import com.meldalio.rcslib.jobs.JobIds;

import timber.log.Timber;

/**
 * Restarts the core services off the caller's thread, so a client that is already connected to
 * the IMS registers again with the current settings.
 */
public final class RestartConnectionManagerService extends JobIntentService {

    /**
     * Every restart is enqueued with this one id.
     */
    private static final int JOB_ID = JobIds.create(3, 3);

    public static void enqueue(Context context) {
        enqueueWork(context, RestartConnectionManagerService.class, JOB_ID, new Intent());
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Timber.d("Restart the IMS connection");
        CoreDispatcher.restartCoreServices();
    }
}
