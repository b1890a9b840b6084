/*
 * Fills and clears the four annotated view fields of a FlexibleImageABHeader. ButterKnife finds
 * this class by the header's class name when the header calls bind. The constructor looks each
 * view up in source, and unbind drops the header's references to those views.
 */
package com.meldalio.joyn.common.ui.widget.actionbar;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;

public class FlexibleImageABHeader_ViewBinding implements Unbinder {

    private FlexibleImageABHeader target;

    @UiThread
    public FlexibleImageABHeader_ViewBinding(FlexibleImageABHeader target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is missing or the view has another type. The
        // description string names the field in that error.
        target.titleLabel = Utils.findRequiredViewAsType(source, R.id.ab_flexible_image_title_label_text, "field 'titleLabel'", TextView.class);
        target.titleLabelChronometer = Utils.findRequiredViewAsType(source, R.id.ab_flexible_image_title_label_chrono, "field 'titleLabelChronometer'",
                Chronometer.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.ab_flexible_image_title, "field 'title'", TextView.class);
        target.subtitle = Utils.findRequiredViewAsType(source, R.id.ab_flexible_image_sub_title, "field 'subtitle'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // Clearing target first makes a second unbind call throw instead of silently repeating the
        // work.
        FlexibleImageABHeader target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.titleLabel = null;
        target.titleLabelChronometer = null;
        target.title = null;
        target.subtitle = null;
    }
}
