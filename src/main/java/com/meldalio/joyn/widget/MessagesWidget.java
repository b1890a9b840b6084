package com.meldalio.joyn.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.RemoteViews;

import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.start.ui.activities.HomeActivity;

import timber.log.Timber;

public class MessagesWidget extends BadgeWidget {
    /**
     * Resets the number of unread messages displayed in the widget to zero.
     *
     * @param context The context to get resources from
     */
    public static void updateCount(@NonNull Context context) {
        updateCount(context, 0);
    }

    public static void updateCount(@NonNull Context context, int count) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, MessagesWidget.class));

        updateWidgets(context, appWidgetManager, appWidgetIds, count);
    }

    private static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, int count) {
        Timber.d("Updating widget count=%s", count);
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_provider_messages);

            views.setOnClickPendingIntent(R.id.widget_background, HomeActivity.messagingPendingIntent(context));
            updateWidget(appWidgetManager, appWidgetId, views, count);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        int count = RcsApplication.getRcsComponent().getGroupChatApi().getNewMessages().size();
        updateWidgets(context, appWidgetManager, appWidgetIds, count);
    }

}
