package com.meldalio.joyn.common.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.meldalio.joyn.R;

import java.util.List;

/**
 * Renders ContextMenuItems as dialog_list_item rows. getView and isEnabled index the list given at
 * construction, while getItemId goes through ArrayAdapter.getItem.
 */
public final class ContextMenuAdapter extends ArrayAdapter<ContextMenuAdapter.ContextMenuItem> {

    private LayoutInflater inflater;

    private List<ContextMenuItem> items;

    private int layoutResId;

    /**
     * Object representing a single entry in a context (menu) list.
     */
    public static final class ContextMenuItem {

        protected int id;

        protected String title;

        /**
         * The two-argument constructor keeps this default and leaves iconResId at 0, which means
         * no icon.
         */
        protected boolean enabled = true;

        protected boolean checked = false;

        protected int iconResId;

        /**
         * Creates a new (enabled, unchecked) context menu item.
         * @param itemId the id for the item
         * @param itemTitle the text displayed in the list
         */
        public ContextMenuItem(int itemId, String itemTitle) {
            this.id = itemId;
            this.title = itemTitle;
            this.enabled = true;
            this.checked = false;
        }

        /**
         * Creates a new context menu item.
         * @param itemId the id for the item
         * @param itemTitle the text displayed in the list
         * @param enabled whether an item can be selected or not
         * @param itemChecked the checked status
         * @param iconResId the icon resource ID
         */
        public ContextMenuItem (
                int itemId, String itemTitle, boolean enabled, boolean itemChecked, int iconResId) {
            this.id = itemId;
            this.title = itemTitle;
            this.enabled = enabled;
            this.checked = itemChecked;
            this.iconResId = iconResId;
        }

        public final boolean getChecked() {
            return this.checked;
        }
    }

    /**
     * Adapter for list views in Context Menu Dialog.
     */
    public ContextMenuAdapter(Context c, List<ContextMenuItem> contextMenuItems) {
        super(c, R.layout.dialog_list_item, contextMenuItems);
        this.items = contextMenuItems;
        this.inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutResId = R.layout.dialog_list_item;
    }

    @Override
    public long getItemId(int position) {
        ContextMenuItem item = getItem(position);
        // Returns the menu id instead of the position, so click handlers receive the id the item
        // was created with.
        return item.id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, parent, false);
        }

        // With an empty list the inflated or recycled view is returned without binding.
        if (this.items.size() > 0) {
            ContextMenuItem item = this.items.get(position);
            TextView nameTextView = (TextView) convertView.findViewById(R.id.context_menu_item_text);
            // Icon ids of 0 or below mean no icon, and the compound drawable is then cleared.
            if (item.iconResId > 0) {
                nameTextView.setCompoundDrawablesWithIntrinsicBounds(item.iconResId, 0, 0, 0);
            } else {
                nameTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            nameTextView.setText(item.title);
            //force set selected
            convertView.setSelected(true);
            // Matches isEnabled so a disabled row both looks disabled and cannot be selected.
            convertView.setEnabled(item.enabled);
        }

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // ListView does not deliver clicks for positions where this returns false.
        return items.get(position).enabled;
    }

}
