/*
 * Binding in the ButterKnife style that copies dimension resources into the preview's fields as
 * whole pixels: collapsed size, collapsed margins, shadow size and the top and bottom margins for
 * the centred focus state. All values are read once in the constructor. unbind has nothing to undo
 * because no views or listeners are held.
 */
package com.meldalio.joyn.camera.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;

import com.meldalio.joyn.R;

public class TransformableVideoPreview_ViewBinding implements Unbinder {
    @Deprecated
    @UiThread
    public TransformableVideoPreview_ViewBinding(TransformableVideoPreview target, View source) {
        // Only the source view's context is used; the view itself is not kept.
        this(target, source.getContext());
    }

    @UiThread
    private TransformableVideoPreview_ViewBinding(TransformableVideoPreview target, Context context) {
        // getDimensionPixelSize rounds to whole pixels and keeps any nonzero size at least one
        // pixel.
        Resources res = context.getResources();
        target.collapsedWidth = res.getDimensionPixelSize(R.dimen.ip_call_outgoing_preview_collapsed_width);
        target.collapsedHeight = res.getDimensionPixelSize(R.dimen.ip_call_outgoing_preview_collapsed_width);
        target.marginX = res.getDimensionPixelSize(R.dimen.ip_call_outgoing_preview_collapsed_margin_x);
        target.marginY = res.getDimensionPixelSize(R.dimen.ip_call_outgoing_preview_collapsed_margin_y);
        target.shadowWidth =
                res.getDimensionPixelSize(R.dimen.ip_call_outgoing_preview_shadow_size);

        target.focusedOnCenterTopMargin =
                res.getDimensionPixelSize(R.dimen.ip_call_outgoing_preview_focused_on_center_top_margin);
        target.focusedOnCenterBottomMargin =
                res.getDimensionPixelSize(R.dimen.ip_call_outgoing_preview_focused_on_center_bottom_margin);
    }

    @CallSuper
    @Override
    public void unbind() {
    }
}
