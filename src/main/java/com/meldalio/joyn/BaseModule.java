/*
 * Factory methods that build shared app objects: a Picasso loader on a given executor, several
 * tracker, controller and monitor objects, and a scheduled thread pool. The module keeps the
 * application context rather than the one passed in, so holding it does not tie it to the lifetime
 * of an activity or service.
 */
package com.meldalio.joyn;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import com.squareup.picasso.Picasso;
import com.meldalio.joyn.common.ImageRequestHandler;
import com.meldalio.joyn.contacts.profile.ui.ContactPictureHandler;
import com.meldalio.joyn.contacts.profile.ui.VCardPictureHandler;
import com.meldalio.joyn.messaging.chat.ui.GroupChatPictureHandler;
import com.meldalio.joyn.multiclient.MultiClientController;
import com.meldalio.joyn.provisioning.ProvisioningMonitor;
import com.meldalio.joyn.launcher.DynamicShortcutManager;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.utils.files.PicassoCustomLRUCache;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BaseModule {

    private Context context;

    public BaseModule(@NonNull Context context){
        this.context = context.getApplicationContext();
    }

    final Context getContext(){
        return context;
    }

    final static Picasso createPicasso(final Context context, final ScheduledThreadPoolExecutor executor) {
        // Picasso sends each request to the first handler that accepts it, so the order of these
        // four custom handlers matters among themselves; logging and debug indicators are off.
        return new Picasso.Builder(context).executor(executor)
                .memoryCache(new PicassoCustomLRUCache(context))
                .addRequestHandler(new ContactPictureHandler(context))
                .addRequestHandler(new GroupChatPictureHandler(context))
                .addRequestHandler(new VCardPictureHandler(context))
                .addRequestHandler(new ImageRequestHandler(context))
                .loggingEnabled(false).indicatorsEnabled(false).build();
    }

    /**
     * Callers must check for API level N_MR1 or higher first, as RcsApplication.onCreate does
     * before using the shortcut manager.
     */
    @RequiresApi(api = Build.VERSION_CODES.N_MR1)
    final static DynamicShortcutManager createContactsAdapter(final Context context, final ContactsApi2 api){
        return new DynamicShortcutManager(context, api);
    }

    final static AdjustTracker createClientHandler(final Context context, final MultiClientController controller){
        return new AdjustTracker(context, controller);
    }

    final static MultiClientController createMultiClientController(final Context context){
        return new MultiClientController(context);
    }

    /**
     * Returns the existing static instance instead of building a new one.
     */
    final static ActivityTracker2 getDefaultManager(){
        return ActivityTracker2.instance;
    }

    final static ProvisioningMonitor createProvisioningMonitor(final Context context){
        return new ProvisioningMonitor(context);
    }

    final static AgnosticModeManager createAgnosticModeManager(final Context context){
        return new AgnosticModeManager(context);
    }

    final static ScheduledThreadPoolExecutor createExecutor(){
        // Two threads per processor plus two, never fewer than 4: 1 processor gives 4, 8
        // processors give 18.
        final int corePools = Math.max(Runtime.getRuntime().availableProcessors() * 2 + 2, 4);
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(corePools, Executors.defaultThreadFactory());
        // allowCoreThreadTimeOut(true) throws if the keep-alive time is zero, so the 60-second
        // value is set first; idle core threads then end after 60 s and the pool can shrink to
        // none.
        executor.setKeepAliveTime(60, TimeUnit.SECONDS);
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}
