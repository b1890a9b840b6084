/*
 * Lists the four pre-call options, each tied to a view id, an icon drawable and a label string,
 * and maps a clicked view id back to its option.
 */
package com.meldalio.joyn.calls.precall.ui;

import com.meldalio.joyn.R;

/**
 * List of supported options
 */
public enum PreCallOption {
    URGENT(
            R.id.precall_urgent,
            R.drawable.ic_precall_urgent,
            R.string.precall_urgent_label
    ),
    SUBJECT(
            R.id.precall_subject,
            R.drawable.ic_precall_subject,
            R.string.precall_subject_label
    ),
    PICTURE(
            R.id.precall_picture,
            R.drawable.ic_precall_picture,
            R.string.precall_picture_label
    ),
    LOCATION(
            R.id.precall_location,
            R.drawable.ic_precall_location,
            R.string.precall_location_label
    );

    private final int viewId;

    private final int iconRes;

    private final int labelRes;

    PreCallOption(final int viewId, final int iconRes, final int labelRes) {
        this.viewId = viewId;
        this.iconRes = iconRes;
        this.labelRes = labelRes;
    }

    public final int getViewId() {
        return viewId;
    }

    public final int getIconRes() {
        return iconRes;
    }

    public final int getLabelRes() {
        return labelRes;
    }

    /**
     * Linear scan in declaration order that returns the first option whose view id equals
     * actionId, e.g. R.id.precall_location gives LOCATION; an id that matches none gives null, so
     * callers must handle null.
     */
    public static PreCallOption fromViewId(int actionId){
        for(PreCallOption option: values()){
            if(option.getViewId() == actionId){
                return option;
            }
        }
        return null;
    }
}
