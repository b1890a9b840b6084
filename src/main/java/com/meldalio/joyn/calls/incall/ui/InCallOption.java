/*
 * Ties each in-call option to the menu item id, icon and label resources the menu shows, and maps
 * a clicked item id back to its option.
 */
package com.meldalio.joyn.calls.incall.ui;

import com.meldalio.joyn.R;

/**
 * In-call options, each with its menu item id, icon and label.
 */
public enum InCallOption {
    VIDEO(R.id.incall_option_video_share,
            R.drawable.ic_incall_video,
            R.string.incall_option_video_share_label_rel_12),
    IMAGE(R.id.incall_option_image_share,
            R.drawable.ic_incall_image,
            R.string.incall_option_image_share_label_rel_12),
    FILE(R.id.incall_option_file_share,
            R.drawable.ic_incall_file,
            R.string.incall_option_file_share_label_rel_12),
    CHAT(R.id.incall_option_chat,
            R.drawable.ic_incall_chat,
            R.string.incall_option_chat_label_rel_12),
    LOCATION(R.id.incall_option_location_share,
            R.drawable.ic_incall_location,
            R.string.incall_option_location_share_label_rel_12),
    MAP(R.id.incall_option_shared_map,
            R.drawable.ic_incall_map,
            R.string.incall_option_shared_map_label_rel_12),
    /**
     * IN_CALL_MAP reuses the location icon and DRAWING reuses the sketch icon, so icons are not
     * unique and lookups must go by header id.
     */
    IN_CALL_MAP(R.id.incall_option_map,
            R.drawable.ic_incall_location,
            R.string.incall_option_in_call_map),
    SKETCH(R.id.incall_option_shared_sketch,
            R.drawable.ic_incall_sketch,
            R.string.incall_option_sketch_label_rel_12),
    DRAWING(R.id.incall_option_drawing,
            R.drawable.ic_incall_sketch,
            R.string.incall_option_drawing_label_rel_12);

    /**
     * Menu item id matched by fromHeaderId; if two options shared one id, the first declared would
     * always win.
     */
    private final int headerId;
    private final int iconId;
    private final int labelId;

    private InCallOption(int headerId, int iconId, int labelId) {
        this.headerId = headerId;
        this.iconId = iconId;
        this.labelId = labelId;
    }

    /**
     * Finds a option enumeration by its view id
     *
     * @param viewId the resource identifier of the menu id
     *
     */
    public static InCallOption fromHeaderId(int viewId) {
        // Linear scan in declaration order over all nine options; returns null when no option has
        // that id, so callers must handle an unknown menu item.
        for (InCallOption op : values()) {
            if (op.headerId == viewId) {
                return op;
            }
        }
        return null;
    }

    /**
     * Returns the menu item id this option was built with.
     */
    public final int getHeaderId() {
        return headerId;
    }

    /**
     * @return the icon drawable id, used for visual representation.
     */
    public final int getIconId() {
        return iconId;
    }

    /**
     * @return the label text id.
     */
    public final int getLabelId() {
        return labelId;
    }
}
