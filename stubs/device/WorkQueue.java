package device;

import android.app.ActivityThread;
import android.app.Service;
import android.app.job.IJobCallback;
import android.app.job.IJobService;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the phone's job scheduler running the work enqueued for a job (JobIntentService's queue), as the system
 * does: the job's service is made and bound on the main thread, the job started with the work queued for it, which
 * the service takes one item at a time; once the queue is empty the job is done and the service destroyed. Jobs
 * scheduled without work stay only recorded, as Robolectric's scheduler keeps them.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class WorkQueue extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    /** The jobs whose service runs, by job id */
    private static final Map<Integer, Job> RUNNING = new HashMap<>();

    @Resetter
    public static void reset() {
        synchronized (RUNNING) {
            RUNNING.clear();
        }
    }

    @Implementation
    @Override
    public int enqueue(JobInfo info, JobWorkItem work) {
        super.enqueue(info, work);
        synchronized (RUNNING) {
            Job job = RUNNING.get(info.getId());
            if (job == null) {
                job = new Job(info);
                RUNNING.put(info.getId(), job);
                new Handler(Looper.getMainLooper()).post(job::start);
            }
            work.setWorkId(job.nextWorkId++);
            job.work.add(work);
        }
        return JobScheduler.RESULT_SUCCESS;
    }

    /** A job whose service runs, with the work still queued for it */
    private static final class Job extends IJobCallback.Stub {
        private final JobInfo info;
        private final ArrayDeque<JobWorkItem> work = new ArrayDeque<>();
        private int nextWorkId = 1;
        private Service service;

        Job(JobInfo info) {
            this.info = info;
        }

        /** Makes the service, binds it and starts the job, on the main thread */
        void start() {
            try {
                Context app = ActivityThread.currentApplication();
                service = (Service) Class.forName(info.getService().getClassName()).getDeclaredConstructor().newInstance();
                service.attach(app, ActivityThread.currentActivityThread(), info.getService().getClassName(), new Binder(),
                        ActivityThread.currentApplication(), null);
                service.onCreate();
                IJobService engine = IJobService.Stub.asInterface(
                        service.onBind(new Intent().setComponent(info.getService())));
                engine.startJob(new JobParameters(this, null, info.getId(), info.getExtras(), info.getTransientExtras(),
                        info.getClipData(), info.getClipGrantFlags(), false, false, false, null, null, null));
            } catch (ReflectiveOperationException | RemoteException e) {
                throw new IllegalStateException("Job " + info.getService() + " could not start", e);
            }
        }

        /** The next work item; with none left the job is done, and its service unbound and destroyed */
        @Override
        public JobWorkItem dequeueWork(int jobId) {
            synchronized (RUNNING) {
                JobWorkItem next = work.poll();
                if (next == null) {
                    jobFinished(jobId, false);
                }
                return next;
            }
        }

        @Override
        public void jobFinished(int jobId, boolean reschedule) {
            synchronized (RUNNING) {
                if (RUNNING.get(info.getId()) == this) {
                    RUNNING.remove(info.getId());
                    new Handler(Looper.getMainLooper()).post(this::finish);
                }
            }
        }

        private void finish() {
            service.onUnbind(new Intent().setComponent(info.getService()));
            service.onDestroy();
        }

        @Override
        public boolean completeWork(int jobId, int workId) {
            return true;
        }

        @Override
        public void acknowledgeStartMessage(int jobId, boolean ongoing) {
        }

        @Override
        public void acknowledgeStopMessage(int jobId, boolean reschedule) {
        }

        @Override
        public void acknowledgeGetTransferredDownloadBytesMessage(int jobId, int workId, long transferredBytes) {
        }

        @Override
        public void acknowledgeGetTransferredUploadBytesMessage(int jobId, int workId, long transferredBytes) {
        }

        @Override
        public void updateEstimatedNetworkBytes(int jobId, JobWorkItem item, long downloadBytes, long uploadBytes) {
        }

        @Override
        public void updateTransferredNetworkBytes(int jobId, JobWorkItem item, long downloadBytes, long uploadBytes) {
        }

        @Override
        public void setNotification(int jobId, int notificationId, android.app.Notification notification, int policy) {
        }
    }
}
