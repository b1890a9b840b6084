package com.meldalio.joyn.messaging.chat.ui.adapters;

final class ViewTypeMap {
    // Maps each view type to the branch index used when switching on it.
    static final int[] switchMap = new int[MessageInfoAdapter.ViewType.values().length];

    static {
        // Each entry has its own try, so a missing constant skips only that slot. Unset slots keep
        // 0, outside branch values 1 to 4.
        try {
            switchMap[MessageInfoAdapter.ViewType.FIRST - 1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            switchMap[MessageInfoAdapter.ViewType.SECOND - 1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            switchMap[MessageInfoAdapter.ViewType.THIRD - 1] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            switchMap[MessageInfoAdapter.ViewType.FOURTH - 1] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
