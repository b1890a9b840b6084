/*
 * Shows the sticker pages once storage write permission is granted, and passes a chosen sticker to
 * the host activity. onCreateView sets up the container with this fragment as its URI listener,
 * and creates a PermissionRequester that switches between the container and the permissions view.
 * The permission state is checked again on resume, when the fragment becomes visible to the user,
 * and on a sticky STICKERS SHOW event, while requests to hide stickers go to the host. EventBus
 * events reach this fragment only between onResume and onPause.
 */
package com.meldalio.joyn.messaging.sharemenu.ui.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.ui.fragments.BasePermissionFragment;
import com.meldalio.joyn.messaging.sharemenu.MediaMenuOption;
import com.meldalio.joyn.messaging.sharemenu.MediaUriListener;
import com.meldalio.joyn.messaging.sharemenu.MenuOptionState;
import com.meldalio.joyn.messaging.sharemenu.ui.widget.StickersMenuContainer;
import com.meldalio.joyn.permissions.PermissionUtils;
import com.meldalio.joyn.permissions.ui.PermissionRequester;
import com.meldalio.joyn.permissions.ui.widget.PermissionsView;

import timber.log.Timber;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StickersMenuFragment extends BasePermissionFragment implements MediaUriListener {

    @BindView(R.id.frag_stickers_menu_container)
    StickersMenuContainer stickersView;

    @BindView(R.id.frag_stickers_menu_permissions)
    PermissionsView permissionsView;

    private PermissionRequester permissionRequester;
    private Unbinder unbinder;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_stickers_menu;
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = super.onCreateView(inflater, container, savedInstanceState);

        if (contentView != null) {
            unbinder = ButterKnife.bind(this, contentView);
        }
        // Passing this makes onUriSelected receive the chosen sticker, and the child fragment
        // manager keeps any fragments the container adds nested in this fragment.
        stickersView.init(getChildFragmentManager(), this);
        // permissionRequester stays null until this line runs, which refreshPermissions checks
        // for.
        permissionRequester = new PermissionRequester(this,
                permissionsView, stickersView, "android.permission.WRITE_EXTERNAL_STORAGE");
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
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onDetach() {
        Timber.d("onDetach", new Object[0]);
        super.onDetach();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMediaMenuUiChange(MenuOptionState menuOptionState) {
        if (getActivity() instanceof StickersMenuHost &&
                menuOptionState.getOption().compareTo(MediaMenuOption.STICKERS) == 0) {
            if (menuOptionState.getState() == MenuOptionState.Visibility.SHOW) {
                refreshPermissions();
            } else if(menuOptionState.getState() == MenuOptionState.Visibility.HIDE) {
                ((StickersMenuHost) getActivity()).hideStickers();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            @NonNull String permissions[], @NonNull int[] grantResults) {
        // The requester gets the result first. Then, for request code 100 with every permission
        // granted, the sticker pages are set up right away.
        permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100
                && PermissionUtils.allGranted(permissions, grantResults)) {
            // stickersView is null once the view has been unbound, so a result that arrives then
            // does nothing.
            if (stickersView != null) {
                stickersView.setupPages(getChildFragmentManager());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshPermissions();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Chooses between the sticker content and the permission info from the current permission
     * state. It does nothing before onCreateView has created the requester.
     */
    private void refreshPermissions() {
        if (permissionRequester != null) {
            if (isPermissionsGranted("android.permission.WRITE_EXTERNAL_STORAGE")) {
                permissionRequester.showContent();
            } else {
                permissionRequester.showPermissionsInfo();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibileToUser) {
        super.setUserVisibleHint(isVisibileToUser);
        if (isVisibileToUser) {
            refreshPermissions();
        } else if (getActivity() instanceof StickersMenuHost) {
            ((StickersMenuHost) getActivity()).hideStickers();
        }
    }

    @Override
    public final void onUriSelected(@NonNull Uri uri) {
        if (getActivity() instanceof StickersMenuHost) {
            ((StickersMenuHost) getActivity()).sendSticker(uri);
        }
    }

    /**
     * Contract for the activity: receive the chosen sticker URI and hide the sticker UI. Each call
     * is skipped if the activity does not implement this interface.
     */
    public interface StickersMenuHost {
        void sendSticker(@NonNull Uri stickerUri);
        void hideStickers();
    }
}
