package com.meldalio.joyn.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.RemoteViews;

import com.brasavik.rcs.provider.ipcall.IPCall;
import com.meldalio.joyn.R;
import com.meldalio.joyn.ipcall.ui.activities.VideoCallHistoryActivity;

import timber.log.Timber;

public class VideoCallsWidget extends BadgeWidget {
    /**
     * Updates the number of missed video calls displayed in the widget.
     *
     * @param context The context to get resources from
     * @param count The number of new missed video calls
     */
    public static void updateCount(@NonNull Context context, int count) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, VideoCallsWidget.class));

        updateWidgets(context, appWidgetManager, appWidgetIds, count);
    }

    private static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, int count) {
        Timber.d("Updating widget count=%s", count);
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_provider_video_calls);

                views.setOnClickPendingIntent(R.id.widget_background, VideoCallHistoryActivity.createPendingIntent(context));
                updateWidget(appWidgetManager, appWidgetId, views, count);
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The IPCall instance may be null, in which case no missed calls are shown
        int missedVoipCallsCount = IPCall.getInstance() != null ? IPCall.getInstance().getNewMissedVideoCallsCount(context) : 0;
        updateWidgets(context, appWidgetManager, appWidgetIds, missedVoipCallsCount);
    }
}
