package com.meldalio.joyn.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.meldalio.joyn.R;

public abstract class BadgeWidget extends AppWidgetProvider {

    protected static void updateWidget(AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews views, int count) {
        views.setViewVisibility(R.id.badge, count == 0 ? View.GONE : View.VISIBLE);
        if (count > 0) {
            float textSize = 14;
            String textRep;
            if (count < 10) {
                textRep = Integer.toString(count);
            } else if (count < 100) {
                textRep = Integer.toString(count);
                textSize = 12;
            } else {
                textRep = "\u221e";
            }
            views.setTextViewText(R.id.badge, textRep);
            views.setTextViewTextSize(R.id.badge, TypedValue.COMPLEX_UNIT_DIP, textSize);
        }

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
