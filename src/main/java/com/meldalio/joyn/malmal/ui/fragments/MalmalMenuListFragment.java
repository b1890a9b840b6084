/*
 * Base fragment for a menu of icon-and-sample rows in which one row is marked selected. Subclasses
 * fill iconResIds, sampleResIds, backgroundResId and selectedIndex, and onActivityCreated reads
 * them, so they must be set in an earlier callback such as onCreate. onActivityCreated builds one
 * MenuItem for each icon/sample pair and wraps the items in MenuAdapter, which keeps the selection
 * in each item's flag. A click moves that mark through selectPosition, and subclasses override
 * onItemClick to also update the settings.
 */
package com.meldalio.joyn.malmal.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.meldalio.joyn.R;
import com.meldalio.joyn.malmal.ui.PaintingSettings;
import com.meldalio.rcslib.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class MalmalMenuListFragment extends ListFragment implements AdapterView.OnItemClickListener {
    protected int backgroundResId;
    protected View contentView;
    /**
     * Paired by index with sampleResIds. If the two arrays differ in length, the menu gets no rows
     * at all.
     */
    protected int[] iconResIds;
    protected PaintingSettings listener;
    protected int[] sampleResIds;
    protected int selectedIndex;
    protected MenuAdapter adapter;

    /**
     * One menu row: an icon drawable id, a sample drawable id, and a selected flag that
     * MenuAdapter keeps true on at most one item.
     */
    protected final class MenuItem {
        private int icon;
        private int sample;
        private boolean selected;

        public MenuItem(int i, int s) {
            icon = i;
            sample = s;
            selected = false;
        }

        public final int getIcon() {
            return icon;
        }

        public final void setSelected(boolean s) {
            selected = s;
        }

        public final int getSample() {
            return sample;
        }

        public final boolean isSelected() {
            return selected;
        }
    }

    protected final class MenuAdapter extends BaseAdapter {
        private List<MenuItem> items;
        private int selectedPosition;

        /**
         * An empty list, or a selected index outside 0..size-1, falls back to position 0. Only an
         * in-range index marks its item as selected.
         */
        public MenuAdapter(List<MenuItem> items, int selected) {
            this.items = items;
            if (CollectionUtils.isEmpty(this.items) || selected < 0 || selected >= this.items.size()) {
                this.selectedPosition = 0;
            } else {
                this.items.get(selected).setSelected(true);
                this.selectedPosition = selected;
            }
        }

        /**
         * Returns null for an empty list. Otherwise the position must be in range, or List.get
         * throws.
         */
        private MenuItem itemAt(int position) {
            if (CollectionUtils.isEmpty(this.items)) {
                return null;
            }
            return this.items.get(position);
        }

        /**
         * Ignores an empty list, the position that is already selected, and any out-of-range
         * position. Otherwise it clears the old item's flag, sets the new one, and redraws the
         * list. Example: with 0 selected, tapping 2 sets item 0 false, item 2 true, and
         * selectedPosition to 2.
         */
        public final void selectPosition(int position) {
            if (CollectionUtils.isEmpty(this.items) || position == this.selectedPosition || position < 0 || position >= this.items.size()) {
                return;
            }
            this.items.get(this.selectedPosition).setSelected(false);
            this.items.get(position).setSelected(true);
            this.selectedPosition = position;
            notifyDataSetChanged();
        }

        public final int getCount() {
            if (CollectionUtils.isEmpty(this.items)) {
                return 0;
            }
            return this.items.size();
        }

        public final Object getItem(int position) {
            return itemAt(position);
        }

        public final long getItemId(int position) {
            return position;
        }

        /**
         * Fills a row from its MenuItem: the icon and sample images, a selected mark shown only
         * for the flagged item, and a separator hidden on the last row. Example: with 3 rows,
         * position 2 equals getCount()-1, so that row shows no separator.
         */
        public final View getView(int position, View convertView, ViewGroup parent) {
            MenuItem item = itemAt(position);
            if (convertView == null) {
                convertView = MalmalMenuListFragment.this.getActivity().getLayoutInflater().inflate(R.layout.malmal_menu_list_item, null);
            }
            // When the tag holds no ViewHolder, the four child views are looked up again by id.
            ViewHolder h = (ViewHolder) convertView.getTag();
            if (h == null) {
                h = new ViewHolder();
                h.icon = (ImageView) convertView.findViewById(R.id.malmal_menu_list_item_icon);
                h.selectedMark = convertView.findViewById(R.id.malmal_menu_list_item_selected);
                h.sample = (ImageView) convertView.findViewById(R.id.malmal_menu_list_item_sample);
                h.separator = convertView.findViewById(R.id.malmal_menu_list_item_separator);
            }
            h.icon.setImageResource(item.getIcon());
            if (item.isSelected()) {
                h.selectedMark.setVisibility(View.VISIBLE);
            } else {
                h.selectedMark.setVisibility(View.GONE);
            }
            h.sample.setImageResource(item.getSample());
            if (position == getCount() - 1) {
                h.separator.setVisibility(View.GONE);
            } else {
                h.separator.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        private final class ViewHolder {
            public ImageView icon;
            public View selectedMark;
            public ImageView sample;
            public View separator;

            private ViewHolder() {
            }
        }
    }

    public final void setListener(PaintingSettings listener) {
        this.listener = listener;
    }

    /**
     * Runs after onCreate and onCreateView, so contentView and the subclass arrays are already in
     * place. At the end, this fragment becomes the list view's click listener.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.contentView.setBackgroundResource(this.backgroundResId);
        List<MenuItem> items = new ArrayList<>();
        if (this.iconResIds.length == this.sampleResIds.length) {
            for (int i = 0; i < this.iconResIds.length; i++) {
                items.add(new MenuItem(this.iconResIds[i], this.sampleResIds[i]));
            }
        }
        this.adapter = new MenuAdapter(items, this.selectedIndex);
        setListAdapter(this.adapter);
        getListView().setOnItemClickListener(this);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.contentView = inflater.inflate(R.layout.malmal_menu_list, null);
        return this.contentView;
    }

    /**
     * This only moves the selection mark. While the adapter is still null, a click is ignored.
     */
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (this.adapter != null) {
            this.adapter.selectPosition(position);
        }
    }
}
