package com.meldalio.joyn.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.RemoteViews;

import com.brasavik.rcs.provider.ec.NativeCallLog;
import com.meldalio.joyn.R;
import com.meldalio.joyn.start.ui.activities.HomeActivity;

import timber.log.Timber;

public class CallsWidget extends BadgeWidget {
    /**
     * Updates the number of missed calls displayed in the widget.
     *
     * @param context The context to get resources from
     * @param count The number of new missed calls
     */
    public static void updateCount(@NonNull Context context, int count) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, CallsWidget.class));

        updateWidgets(context, appWidgetManager, appWidgetIds, count);
    }

    private static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, int count) {
        Timber.d("Updating widget count=%s", count);
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_provider_calls);

                views.setOnClickPendingIntent(R.id.widget_background, HomeActivity.callsPendingIntent(context));
                updateWidget(appWidgetManager, appWidgetId, views, count);
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        int missedCallsCount = NativeCallLog.getNewMissedCallsCount(context);
        updateWidgets(context, appWidgetManager, appWidgetIds, missedCallsCount);
    }
}
