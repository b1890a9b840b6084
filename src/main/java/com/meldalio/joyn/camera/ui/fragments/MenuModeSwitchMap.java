package com.meldalio.joyn.camera.ui.fragments;

// Switch lookup table over the enhancements menu modes
final class MenuModeSwitchMap {
    /**
     * Indexed by mode - 1, as the modes start at 1: DEFAULT maps to 1. A mode without a case keeps
     * 0.
     */
    static final int[] modeOrdinals = new int[CameraEnhancementsMenuFragment.Mode.values().length];

    static {
        modeOrdinals[CameraEnhancementsMenuFragment.Mode.DEFAULT - 1] = 1;
    }
}
