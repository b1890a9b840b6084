/*
 * Hosts the emoji menu. It inflates its layout, binds the EmojiMenuContainer field from that
 * layout and gives the container this fragment's child fragment manager, so any fragments the
 * container adds are nested under this fragment. The bound field is released again when the view
 * is destroyed.
 */
package com.meldalio.joyn.messaging.sharemenu.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.meldalio.joyn.R;
import com.meldalio.rcslib.ui.mediamenu.EmojiMenuContainer;

import timber.log.Timber;

/**
 * Fragment which displays emoji menu
 */
public class EmojiMenuFragment extends Fragment {

    @BindView(R.id.fragment_emoji_menu_container)
    EmojiMenuContainer emojiMenuContainer;

    private Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View contentView = inflater.inflate(R.layout.fragment_emoji_menu, container, false);
        unbinder = ButterKnife.bind(this, contentView);
        emojiMenuContainer.initMenu(getChildFragmentManager());
        return contentView;
    }

    @Override
    public void onDestroy() {
        Timber.d("onDestroy", new Object[0]);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Timber.d("onDestroyView", new Object[0]);
        super.onDestroyView();
        // unbinder is set only once onCreateView has run. Unbinding nulls emojiMenuContainer, so
        // the field must not be used after this.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onDetach() {
        Timber.d("onDetach", new Object[0]);
        super.onDetach();
    }

}
