/*
 * Tool menu built on MalmalMenuListFragment, with pen, pencil and brush rows in that order. It
 * preselects the row for the settings' current tool and sets the tool that matches a tapped row.
 */
package com.meldalio.joyn.malmal.ui.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.meldalio.joyn.R;
import com.meldalio.joyn.malmal.MalmalTool;
import com.meldalio.joyn.malmal.ui.PaintingSettings;

public final class ToolFragment extends MalmalMenuListFragment {
    public static ToolFragment newInstance(PaintingSettings settings) {
        ToolFragment toolFragment = new ToolFragment();
        toolFragment.setListener(settings);
        return toolFragment;
    }

    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.listener != null) {
            MalmalTool tool = this.listener.getTool();
            // i is 1 only for Brush. So Brush selects row 2, Pen selects row 0, and any other
            // tool, such as Pencil, selects row 1.
            int i;
            if (tool == MalmalTool.Brush) {
                i = 1;
            } else {
                i = 0;
            }
            if (i != 0) {
                this.selectedIndex = 2;
            } else if (tool == MalmalTool.Pen) {
                this.selectedIndex = 0;
            } else {
                this.selectedIndex = 1;
            }
        }
        this.iconResIds = new int[]{R.drawable.ic_tools_pen, R.drawable.ic_tools_pencil, R.drawable.ic_tools_brush};
        this.sampleResIds = new int[]{R.drawable.ic_malmal_tools_pen_sample, R.drawable.ic_malmal_tools_pencil_sample, R.drawable.ic_malmal_tools_brush_sample};
        this.backgroundResId = R.drawable.bg_malmal_menu_tools;
    }

    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        super.onItemClick(adapterView, view, position, id);
        // The index is recorded before the tool is set, and it is written even when listener is
        // null.
        this.selectedIndex = position;
        if (this.listener != null) {
            // Positions outside 0..2 fall through the switch and change nothing.
            switch (position) {
                case 0:
                    this.listener.setTool(MalmalTool.Pen);
                    return;
                case 1:
                    this.listener.setTool(MalmalTool.Pencil);
                    return;
                case 2:
                    this.listener.setTool(MalmalTool.Brush);
                    return;
            }
        }
    }
}
