package com.google.android.youtube.player;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the YouTube player library's player fragment, under the short name the code calls
 * it by (the library is served by no registry): an empty black area whose player (see c_2) is
 * handed to the listener when the fragment is initialised.
 */
public class d_2 extends Fragment {
    private c_2 player;

    public static d_2 a() {
        return new d_2();
    }

    /** Makes the player and hands it over; the developer key is not checked, having no service. */
    public void a(String developerKey, c_2.b_2 listener) {
        boolean restored = player != null;
        if (player == null) {
            player = new c_2();
        }
        listener.a(player, restored);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(Color.BLACK);
        return view;
    }
}
