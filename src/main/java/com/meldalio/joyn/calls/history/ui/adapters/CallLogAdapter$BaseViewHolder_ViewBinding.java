/*
 * Looks up the four optional enriched-call views of a CallLogAdapter.BaseViewHolder in its item
 * view and stores them in the holder's fields, and unbind clears them again. Unbind drops the
 * target on its first call, so a second call throws.
 */
package com.meldalio.joyn.calls.history.ui.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;

public class CallLogAdapter$BaseViewHolder_ViewBinding implements Unbinder {

    private CallLogAdapter.BaseViewHolder target;

    @UiThread
    public CallLogAdapter$BaseViewHolder_ViewBinding(CallLogAdapter.BaseViewHolder target, View source) {
        this.target = target;
        // The optional lookup leaves the field null when the layout has no such id, which is why
        // the holder marks these fields nullable.
        target.enrichedCallSubject = Utils.findOptionalViewAsType(source,
                R.id.call_item_enriched_call_subject, "field 'enrichedCallSubject'", TextView.class);
        target.enrichedCallTextNote = Utils.findOptionalViewAsType(source,
                R.id.call_item_enriched_call_text_note, "field 'enrichedCallTextNote'", TextView.class);
        target.enrichedCallImportant =
                source.findViewById(R.id.call_item_enriched_call_important);
        target.enrichedCallSubjectSpace =
                source.findViewById(R.id.call_item_enriched_call_count_space);

    }

    @Override
    @CallSuper
    public void unbind() {
        CallLogAdapter.BaseViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields is what makes a repeated unbind reach the exception
        // above.
        this.target = null;

        target.enrichedCallSubject = null;
        target.enrichedCallTextNote = null;
        target.enrichedCallImportant = null;
        target.enrichedCallSubjectSpace = null;
    }
}
