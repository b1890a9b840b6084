/*
 * Binds AnswerIncomingCallView's annotated fields to the views with matching ids under a source
 * view, and clears them again on unbind. The constructor looks each id up once and stores the
 * result directly in the target's package-visible field. unbind nulls every one of those fields so
 * the target no longer holds its child views. A binding can be unbound only once.
 */
package com.meldalio.joyn.calls.incall.ui.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;

public class AnswerIncomingCallView_ViewBinding implements Unbinder {

    /**
     * The view being bound. unbind sets it to null, which is how a second unbind is detected.
     */
    private AnswerIncomingCallView target;

    /**
     * Annotated for use on the main thread, where view lookups run.
     */
    @UiThread
    public AnswerIncomingCallView_ViewBinding(AnswerIncomingCallView target, View source) {
        this.target = target;

        // Each lookup throws an IllegalStateException naming the quoted field when the id is
        // missing under source, so a layout that drops a view fails here at construction rather
        // than later. The AsType variants also cast to the field's declared type and fail the same
        // way on a mismatch.
        target.acceptViewFrame = Utils.findRequiredViewAsType(source, R.id.answer_incoming_call_accept_fab_frame, "field 'acceptViewFrame'", ViewGroup.class);
        target.acceptViewIcon = Utils.findRequiredView(source, R.id.answer_incoming_call_accept_fab_icon, "field 'acceptViewIcon'");
        target.acceptView = Utils.findRequiredView(source, R.id.answer_incoming_call_accept_fab, "field 'acceptView'");
        target.rejectViewFrame = Utils.findRequiredViewAsType(source, R.id.answer_incoming_call_reject_fab_frame, "field 'rejectViewFrame'", ViewGroup.class);
        target.rejectViewIcon = Utils.findRequiredView(source, R.id.answer_incoming_call_reject_fab_icon, "field 'rejectViewIcon'");
        target.rejectView = Utils.findRequiredView(source, R.id.answer_incoming_call_reject_fab, "field 'rejectView'");
        target.acceptArrows = Utils.findRequiredView(source, R.id.answer_incoming_call_accept_arrows, "field 'acceptArrows'");
        target.rejectArrows = Utils.findRequiredView(source, R.id.answer_incoming_call_reject_arrows, "field 'rejectArrows'");
        target.fabFrame = Utils.findRequiredViewAsType(source, R.id.answer_incoming_call_fab_frame, "field 'fabFrame'", ViewGroup.class);
        target.fabIcon = Utils.findRequiredViewAsType(source, R.id.answer_incoming_call_fab_icon, "field 'fabIcon'", ImageView.class);
        target.fab = Utils.findRequiredViewAsType(source, R.id.answer_incoming_call_fab, "field 'fab'", FloatingActionButton.class);
        // Ids named left_arrow_NN fill acceptArrowNN and right_arrow_NN fill rejectArrowNN, for NN
        // from 01 to 06.
        target.acceptArrow01 = Utils.findRequiredView(source, R.id.answer_incoming_call_left_arrow_01, "field 'acceptArrow01'");
        target.acceptArrow02 = Utils.findRequiredView(source, R.id.answer_incoming_call_left_arrow_02, "field 'acceptArrow02'");
        target.acceptArrow03 = Utils.findRequiredView(source, R.id.answer_incoming_call_left_arrow_03, "field 'acceptArrow03'");
        target.acceptArrow04 = Utils.findRequiredView(source, R.id.answer_incoming_call_left_arrow_04, "field 'acceptArrow04'");
        target.acceptArrow05 = Utils.findRequiredView(source, R.id.answer_incoming_call_left_arrow_05, "field 'acceptArrow05'");
        target.acceptArrow06 = Utils.findRequiredView(source, R.id.answer_incoming_call_left_arrow_06, "field 'acceptArrow06'");
        target.rejectArrow01 = Utils.findRequiredView(source, R.id.answer_incoming_call_right_arrow_01, "field 'rejectArrow01'");
        target.rejectArrow02 = Utils.findRequiredView(source, R.id.answer_incoming_call_right_arrow_02, "field 'rejectArrow02'");
        target.rejectArrow03 = Utils.findRequiredView(source, R.id.answer_incoming_call_right_arrow_03, "field 'rejectArrow03'");
        target.rejectArrow04 = Utils.findRequiredView(source, R.id.answer_incoming_call_right_arrow_04, "field 'rejectArrow04'");
        target.rejectArrow05 = Utils.findRequiredView(source, R.id.answer_incoming_call_right_arrow_05, "field 'rejectArrow05'");
        target.rejectArrow06 = Utils.findRequiredView(source, R.id.answer_incoming_call_right_arrow_06, "field 'rejectArrow06'");
    }

    @Override
    @CallSuper
    public void unbind() {
        AnswerIncomingCallView target = this.target;
        // Clearing the target before the fields makes a second call throw instead of repeating the
        // work.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling each field drops the target's references to its child views. Any later use of
        // them by the target, such as restarting its animations, throws a NullPointerException.
        target.acceptViewFrame = null;
        target.acceptViewIcon = null;
        target.acceptView = null;
        target.rejectViewFrame = null;
        target.rejectViewIcon = null;
        target.rejectView = null;
        target.acceptArrows = null;
        target.rejectArrows = null;
        target.fabFrame = null;
        target.fabIcon = null;
        target.fab = null;
        target.acceptArrow01 = null;
        target.acceptArrow02 = null;
        target.acceptArrow03 = null;
        target.acceptArrow04 = null;
        target.acceptArrow05 = null;
        target.acceptArrow06 = null;
        target.rejectArrow01 = null;
        target.rejectArrow02 = null;
        target.rejectArrow03 = null;
        target.rejectArrow04 = null;
        target.rejectArrow05 = null;
        target.rejectArrow06 = null;
    }
}
