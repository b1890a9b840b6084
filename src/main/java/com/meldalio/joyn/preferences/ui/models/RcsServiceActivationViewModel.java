/*
 * Drives starting, stopping and agnostic-mode switching of the RCS service from the preferences
 * screen. Each public action logs, then hands a small Runnable task to the injected executor, and
 * the tasks reach back into this view model through the static accessors for the data cleaner and
 * the mutable activation state. initialize must run before any action; otherwise reading the
 * executor or the cleaner throws an uninitialized-property exception. Results reach observers only
 * through the activation status, which the tasks update with postValue so it can be set from a
 * background thread.
 */
package com.meldalio.joyn.preferences.ui.models;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import com.brasavik.rcs.provider.ec.EnrichedCallLog;
import com.brasavik.rcs.provider.ipcall.IPCall;
import com.meldalio.rcslib.core.api.messaging.MessagingApi3;

import java.util.concurrent.Executor;
import timber.log.Timber;

public final class RcsServiceActivationViewModel extends AndroidViewModel {
    /**
     * The tasks write this through getActivationState.
     */
    private final MutableLiveData<Boolean> activationState = new MutableLiveData<>();
    /**
     * The same object as activationState, exposed under the read-only LiveData type for observers.
     */
    private final LiveData<Boolean> activationStatus = (LiveData) activationState;
    private Executor executor;
    private RcsServiceActivationViewModel.LocalDataCleaner rcsRepository;

    public RcsServiceActivationViewModel(Application application) {
        super(application);
        Intrinsics.checkParameterIsNotNull(application, "application");
    }

    public final LiveData<Boolean> getActivationStatus() {
        return activationStatus;
    }

    /**
     * Must be called before any action method; calling it again replaces both collaborators for
     * later tasks.
     */
    public final void initialize(RcsServiceActivationViewModel.LocalDataCleaner localDataCleaner, Executor executor) {
        Intrinsics.checkParameterIsNotNull(localDataCleaner, "rcsRepository");
        Intrinsics.checkParameterIsNotNull(executor, "executor");
        rcsRepository = localDataCleaner;
        this.executor = executor;
    }

    public final void startService() {
        Timber.d("Start the service");
        Executor executor = this.executor;
        if (executor == null) {
            Intrinsics.throwUninitializedPropertyAccessException("executor");
        }
        executor.execute((Runnable) new StartServiceTask(this));
    }

    public final void stopService() {
        Timber.d("Stop rcs service");
        Executor executor = this.executor;
        if (executor == null) {
            Intrinsics.throwUninitializedPropertyAccessException("executor");
        }
        executor.execute((Runnable) new StopServiceTask(this));
    }

    public final void activateAgnosticMode() {
        Timber.d("activate Agnostic mode");
        Executor executor = this.executor;
        if (executor == null) {
            Intrinsics.throwUninitializedPropertyAccessException("executor");
        }
        executor.execute((Runnable) new ActivateAgnosticTask(this));
    }

    public final void deactivateAgnosticMode() {
        Timber.d("deactivate Agnostic mode");
        Executor executor = this.executor;
        if (executor == null) {
            Intrinsics.throwUninitializedPropertyAccessException("executor");
        }
        executor.execute((Runnable) new DeactivateAgnosticTask(this));
    }

    /**
     * These static accessors let the task classes in this package reach the private fields.
     */
    public static final MutableLiveData getActivationState(RcsServiceActivationViewModel rcsServiceActivationViewModel) {
        return rcsServiceActivationViewModel.activationState;
    }

    /**
     * Throws if initialize has not supplied a cleaner yet.
     */
    public static final RcsServiceActivationViewModel.LocalDataCleaner getRcsRepository(RcsServiceActivationViewModel rcsServiceActivationViewModel) {
        RcsServiceActivationViewModel.LocalDataCleaner localDataCleaner = rcsServiceActivationViewModel.rcsRepository;
        if (localDataCleaner == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rcsRepository");
        }
        return localDataCleaner;
    }

    public static final class LocalDataCleaner {
        private final Application application;
        private final MessagingApi3 chatHistoryApi;

        public LocalDataCleaner(Application application, MessagingApi3 messagingApi3) {
            Intrinsics.checkParameterIsNotNull(application, "application");
            Intrinsics.checkParameterIsNotNull(messagingApi3, "chatHistoryApi");
            this.application = application;
            this.chatHistoryApi = messagingApi3;
        }

        /**
         * Clears three stores in turn: rich messaging history, the enriched call logs for this
         * application, and the IP call records.
         */
        public final void clearLocalData() {
            MessagingApi3.clearRichHistory();
            EnrichedCallLog.Calls.clearLogs((Context) this.application);
            IPCall.getInstance().clear();
        }
    }
}
