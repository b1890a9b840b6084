/*
 * Shows a list of ContextMenuItem entries in a ListView in multiple-choice mode. The Builder
 * collects the items and an optional item click listener, and create passes both to the
 * constructor. The onCreate method inflates the layout, attaches a ContextMenuAdapter, marks items
 * as checked from their own flags, and routes clicks through ListItemClickListener, which
 * dismisses the dialog before forwarding the click to the stored listener.
 */
package com.meldalio.joyn.common.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.ListView;

import com.meldalio.joyn.common.ui.adapters.ContextMenuAdapter;
import com.meldalio.joyn.common.ui.adapters.ContextMenuAdapter.ContextMenuItem;
import com.meldalio.joyn.R;
import com.meldalio.rcslib.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog with a list of items.
 */
public final class ListDialog extends BaseDialog {
    private ListView listView;
    /**
     * The empty list is replaced in the constructor by the builder's list object, which the dialog
     * then shares rather than copies.
     */
    private List<ContextMenuItem> items = new ArrayList<ContextMenuItem>(0);
    /**
     * Package-private so ListItemClickListener can read it; when it is null, a click only
     * dismisses the dialog.
     */
    AdapterView.OnItemClickListener itemClickListener;

    private ListDialog(Builder builder) {
        super(builder);
        this.items = builder.items;
        this.itemClickListener = builder.itemClickListener;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_list);

        listView = (ListView) findViewById(android.R.id.list);
        listView.setAdapter(new ContextMenuAdapter(getContext(),
                items));
        // The wrapper gets the dialog itself rather than itemClickListener, so every click
        // dismisses the dialog even when no listener was set.
        listView.setOnItemClickListener(new ListItemClickListener(this));
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);        
        // Check marks come from each item's checked flag; for example, with items A unchecked and
        // B checked, only position 1 is marked.
        for (int index = 0; index < items.size(); index++) {
            if(items.get(index).getChecked()) {
                listView.setItemChecked(index, true);
            }
        }
    }

    public static class Builder extends BaseDialog.Builder {
        private List<ContextMenuItem> items = new ArrayList<ContextMenuItem>();
        private AdapterView.OnItemClickListener itemClickListener;

        public Builder(Context context) {
            super(context);
        }

        public final Dialog create() {
            return new ListDialog(this);
        }

        public final Builder setTitleRes(int resourceId) {
            this.title = context.getString(resourceId);
            return this;
        }

        public final Builder setOnItemClickListener(
                AdapterView.OnItemClickListener listener) {
            this.itemClickListener = listener;
            return this;
        }

        public final Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public final Builder addItem(String name, int id, boolean isEnabled, boolean isChecked, int icon) {
            // Items whose name StringUtils2 considers blank are dropped, so the positions reported
            // to the click listener count only the items actually added.
            if (!StringUtils2.isBlank((CharSequence) name)) {
                ContextMenuItem item = new ContextMenuItem(id, name, isEnabled, isChecked, icon);
                items.add(item);
            }
            return this;
        }

        public final Builder addItemRes(int resourceId) {
            // Ids of zero or less are ignored; the resource id also becomes the item's id.
            if (resourceId > 0) {
                String res = context.getResources().getString(resourceId);
                ContextMenuItem item = new ContextMenuItem(resourceId, res);
                items.add(item);
            }
            return this;
        }
    }
}
