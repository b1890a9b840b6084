/*
 * Fragment holding a horizontal strip of camera effects that other code can show, slide away and
 * drive. The effect list comes from FilterRegistry and is put into a new adapter when needed, and
 * the adapter keeps the selected effect and its position. A registered Listener hears onMenuHidden
 * as soon as a slide-away starts, and onMenuClosed from the runnable handed to that slide-away.
 * The listener is dropped in onDestroyView. setEffect, hide and resetSelection use the bound views
 * and the adapter that onCreateView sets up, so they are called after it.
 */
package com.meldalio.joyn.camera.ui.fragments;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.meldalio.joyn.R;
import com.meldalio.joyn.camera.FilterOption;
import com.meldalio.joyn.camera.FilterRegistry;
import com.meldalio.joyn.camera.FilterType;
import com.meldalio.joyn.camera.NoEnhancementMode;
import com.meldalio.joyn.camera.ui.widget.CameraEnhancementsRecyclerAdapter;
import com.meldalio.joyn.common.ui.fragments.BasePermissionFragment;
import com.meldalio.rcslib.utils.ViewUtils;

public class CameraEnhancementsMenuFragment extends BasePermissionFragment {

    /**
     * Camera, storage write and audio recording must all be granted for onResume to show the
     * effect list.
     */
    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
    };

    @BindView(R.id.rv_cameraEnhancements)
    RecyclerView effectsRecyclerView;

    @BindView(R.id.ll_cameraEnhancements_menu)
    View cameraEnhancementsMenu;

    private int mode;
    private CameraEnhancementsRecyclerAdapter adapter;
    /**
     * Starts as NoEnhancementMode, and each new adapter receives it as its initial selection.
     */
    FilterOption currentEffect;
    private Unbinder unbinder;
    /**
     * Package-visible so MenuCloseRunnable and MenuHideRunnable can reach it. It is null until
     * setListener runs and again after onDestroyView, and each caller checks for null.
     */
    Listener listener;

    public interface Listener {
        void onMenuHidden();
        void onMenuClosed();

        void onEffectSelected(@NonNull FilterOption option);
    }

    public CameraEnhancementsMenuFragment() {
        currentEffect = NoEnhancementMode.INSTANCE;
        mode = Mode.DEFAULT;
    }

    /**
     * Replaces any existing adapter with a fresh one over the registry's filters, with the current
     * effect preselected and a ModeSelectionListener on this fragment.
     */
    private void setupAdapter() {
        adapter = new CameraEnhancementsRecyclerAdapter(
                FilterRegistry.getFilters(),
                new ModeSelectionListener(this),
                currentEffect);
        effectsRecyclerView.setAdapter(adapter);
    }

    public final void setListener(Listener listener) {
        this.listener = listener;
    }

    public final void setEffect(FilterOption effect) {
        // A null effect leaves the selection and the scroll position unchanged.
        if (effect == null) {
            return;
        }
        currentEffect = effect;
        // The adapter is rebuilt only when its item class differs from the effect's class and the
        // effect is a FilterType. Otherwise the existing adapter just moves its selection.
        if (adapter.getItemClass() != effect.getClass()) {
            if (effect instanceof FilterType) {
                setupAdapter();
            }
        }

        adapter.setSelectedEnhancement(effect);
        // Scrolls the strip to the position the adapter reports for the chosen effect.
        effectsRecyclerView.getLayoutManager().scrollToPosition(adapter.positionOf(effect));
    }

    public final void hide(boolean clearSelectedEnhancement) {
        // The selection is cleared whenever asked, even if the menu is already hidden. The
        // slide-away and onMenuHidden happen only while the menu is visible.
        if (clearSelectedEnhancement) adapter.clearSelection();
        if (isMenuShown()) {
            ViewUtils.slideAwayThen(cameraEnhancementsMenu, false, new MenuHideRunnable(this));
            if (listener != null) {
                listener.onMenuHidden();
            }
        }
    }

    public final boolean isMenuShown() {
        // A null menu view, as before binding or after unbind, counts as not shown.
        return cameraEnhancementsMenu != null && cameraEnhancementsMenu.getVisibility() == View.VISIBLE;
    }

    public final void show() {
        ViewUtils.animateIn(cameraEnhancementsMenu);
    }

    public final void clearBackground() {
        View view = getView();
        if (view != null) {
            // Resource id 0 removes the root view's background. Nothing happens before the view
            // exists.
            view.setBackgroundResource(0);
        }
    }

    @OnClick(R.id.iv_cameraEnhancements_close)
    void close() {
        // Unlike hide, close starts the slide-away without checking visibility and without
        // clearing the selection.
        ViewUtils.slideAwayThen(cameraEnhancementsMenu, false, new MenuCloseRunnable(this));
        if (listener != null) {
            listener.onMenuHidden();
        }
    }

    public final void resetSelection() {
        adapter.clearSelection();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_camera_enhancements_menu;
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);

        // Left-to-right horizontal strip. Fixed size tells RecyclerView that item changes do not
        // change its own size.
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        effectsRecyclerView.setLayoutManager(manager);
        effectsRecyclerView.setHasFixedSize(true);

        // mode - 1 turns the 1-based Mode constant into an array index, so Mode.DEFAULT (1) reads
        // modeOrdinals[0]. The adapter is built here only when the mapped value is 1.
        switch (MenuModeSwitchMap.modeOrdinals[mode - 1]) {
            case 1:
                setupAdapter();
                break;
            default:
                break;
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the bound views, so isMenuShown reports false afterwards. The unbinder
        // is cleared because a second unbind throws.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on each resume, so a grant made while away shows the list on return. GONE
        // removes the list from the layout entirely.
        if (isPermissionsGranted(PERMISSIONS)) {
            effectsRecyclerView.setVisibility(View.VISIBLE);
        } else {
            effectsRecyclerView.setVisibility(View.GONE);
        }
    }

    // Int-based stand-in for an enum of menu modes.
    public static final class Mode {
        /**
         * DEFAULT is the only mode, and onCreateView subtracts one from its value 1 to get an
         * index.
         */
        public static final int DEFAULT = 1;
        private static final int VALUES[] = {DEFAULT};

        protected Mode() {
        }

        public static int[] values() {
            // Returns a copy, so callers cannot change the shared array.
            return VALUES.clone();
        }
    }
}
