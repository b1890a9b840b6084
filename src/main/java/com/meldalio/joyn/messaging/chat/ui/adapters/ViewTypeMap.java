package com.meldalio.joyn.messaging.chat.ui.adapters;

final class ViewTypeMap {
    // Maps each row type to the branch index used when switching on it. Types start at 1, so the
    // array is indexed by type minus 1.
    static final int[] mapping = new int[MessageInfoAdapter.ItemType.getTypes().length];

    static {
        mapping[MessageInfoAdapter.ItemType.HEADER - 1] = 1;
        mapping[MessageInfoAdapter.ItemType.EMPTY - 1] = 2;
        mapping[MessageInfoAdapter.ItemType.CONTACT - 1] = 3;
        mapping[MessageInfoAdapter.ItemType.DELIVERY_INFO - 1] = 4;
    }
}
