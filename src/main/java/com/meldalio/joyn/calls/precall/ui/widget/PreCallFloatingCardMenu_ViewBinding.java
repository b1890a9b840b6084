/*
 * ButterKnife binding for PreCallFloatingCardMenu: the constructor looks up each view by id in
 * source and stores it in the target's fields, and unbind nulls them again. A missing id makes
 * findRequiredView throw an IllegalStateException that names the field. The binding holds the
 * target until unbind, which works once.
 */
package com.meldalio.joyn.calls.precall.ui.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;

public class PreCallFloatingCardMenu_ViewBinding implements Unbinder
{
    /**
     * Null after unbind; that null is what makes a second unbind call throw.
     */
    private PreCallFloatingCardMenu target;

    /**
     * Every lookup is required, so source must already contain all eleven ids.
     */
    @UiThread
    public PreCallFloatingCardMenu_ViewBinding(final PreCallFloatingCardMenu target, final View source) {
        this.target = target;
        this.target.important = Utils.findRequiredView(source, R.id.iv_important, "field 'important'");
        this.target.subjectTitle = Utils.findRequiredView(source, R.id.tv_subject_title, "field 'subjectTitle'");
        // Typed fields use findRequiredViewAsType, which also throws if the view found has another
        // class; the rest are plain View lookups.
        this.target.subjectContent = Utils.findRequiredViewAsType(source, R.id.tv_subject_content, "field 'subjectContent'", TextView.class);
        this.target.picture = Utils.findRequiredViewAsType(source, R.id.iv_picture, "field 'picture'", ImageView.class);
        this.target.locationView = Utils.findRequiredViewAsType(source, R.id.iv_location, "field 'locationView'", ImageView.class);
        this.target.contentContainer = Utils.findRequiredView(source, R.id.ll_content, "field 'contentContainer'");
        this.target.contentCollapsed = Utils.findRequiredView(source, R.id.ll_content_collapsed, "field 'contentCollapsed'");
        this.target.collapseIcon = Utils.findRequiredView(source, R.id.iv_collapse, "field 'collapseIcon'");
        this.target.cardContainer = Utils.findRequiredView(source, R.id.card_container, "field 'cardContainer'");
        this.target.cardBackground = Utils.findRequiredViewAsType(source, R.id.card_background, "field 'cardBackground'", CardView.class);
        this.target.contentSpacing = Utils.findRequiredView(source, R.id.content_spacing, "field 'contentSpacing'");
    }

    @CallSuper
    @Override
    public void unbind() {
        final PreCallFloatingCardMenu target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The binding's own reference is cleared first, then each bound field, so target no longer
        // holds the views.
        this.target = null;
        target.important = null;
        target.subjectTitle = null;
        target.subjectContent = null;
        target.picture = null;
        target.locationView = null;
        target.contentContainer = null;
        target.contentCollapsed = null;
        target.collapseIcon = null;
        target.cardContainer = null;
        target.cardBackground = null;
        target.contentSpacing = null;
    }
}
