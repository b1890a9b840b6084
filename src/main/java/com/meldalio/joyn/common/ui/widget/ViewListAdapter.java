/*
 * Adapter over a list of ready-made views. getView ignores convertView and returns the stored view
 * itself, and each add or clear notifies observers so the list refreshes.
 */
package com.meldalio.joyn.common.ui.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public final class ViewListAdapter extends BaseAdapter {
    private List<View> views = new ArrayList<>();

    public final void clearViews() {
        views.clear();
        notifyDataSetChanged();
    }

    public final void addView(View view) {
        views.add(view);
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return views.size();
    }

    @Override
    public final Object getItem(int position) {
        return views.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Ids are just positions, so an id follows the slot rather than the view.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        return views.get(position);
    }
}
