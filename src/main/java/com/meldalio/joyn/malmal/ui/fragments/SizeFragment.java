/*
 * Size menu built on MalmalMenuListFragment, with small, medium and large rows. It preselects the
 * row at the current size's ordinal and writes the tapped size back to the settings.
 */
package com.meldalio.joyn.malmal.ui.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.meldalio.joyn.R;
import com.meldalio.joyn.malmal.MalmalSize;
import com.meldalio.joyn.malmal.ui.PaintingSettings;

public final class SizeFragment extends MalmalMenuListFragment {
    public static SizeFragment newInstance(PaintingSettings listener) {
        SizeFragment fragment = new SizeFragment();
        fragment.setListener(listener);
        return fragment;
    }

    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.listener != null) {
            // Relies on MalmalSize declaring its constants in the same order as the rows. Example:
            // a size with ordinal 1 marks the medium row.
            this.selectedIndex = this.listener.getSize2().ordinal();
        }
        this.iconResIds = new int[]{R.drawable.ic_malmal_size_small, R.drawable.ic_malmal_size_medium, R.drawable.ic_malmal_size_large};
        this.sampleResIds = new int[]{R.drawable.ic_malmal_size_small_sample, R.drawable.ic_malmal_size_medium_sample, R.drawable.ic_malmal_size_large_sample};
        this.backgroundResId = R.drawable.bg_malmal_menu_size;
    }

    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        super.onItemClick(adapterView, view, position, id);
        if (this.listener != null) {
            // The position maps straight into MalmalSize.values(), so tapping row 2 sets the size
            // with ordinal 2.
            this.listener.setSize(MalmalSize.values()[position]);
        }
    }
}
