/*
 * Binds the group-row views of CallLogAdapter.GroupViewHolder on top of the base binding and
 * releases them on unbind. The base constructor runs first and fills the optional enriched-call
 * fields; this constructor then fills the views the group layout must contain. unbind works in the
 * reverse order, clearing this class's fields before handing over to the base unbind. Each level
 * keeps its own target reference, so either one can detect a repeated unbind.
 */
package com.meldalio.joyn.calls.history.ui.adapters;

import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.ui.widget.EmoticonTextView;
import com.meldalio.joyn.contacts.profile.ui.widget.ContactImageView;

public class CallLogAdapter$GroupViewHolder_ViewBinding extends CallLogAdapter$BaseViewHolder_ViewBinding {
    /**
     * Kept apart from the base class's private target, which this class cannot reach; both refer
     * to the same holder.
     */
    private CallLogAdapter.GroupViewHolder target;

    @UiThread
    public CallLogAdapter$GroupViewHolder_ViewBinding(CallLogAdapter.GroupViewHolder target, View source) {
        // Fills the enriched-call subject, note, important marker and spacer, any of which may
        // stay null.
        super(target, source);

        this.target = target;

        // Each required lookup throws IllegalStateException, naming the field in the quoted
        // description, when the id is missing or the view has another type.
        target.dataContainer =
                Utils.findRequiredViewAsType(source, R.id.call_item_container,
                        "field 'dataContainer'", ViewGroup.class);
        target.contactPhoto =
                Utils.findRequiredViewAsType(source, R.id.call_item_profile_photo,
                        "field 'contactPhoto'", ContactImageView.class);
        target.titlesContainer =
                Utils.findRequiredViewAsType(source, R.id.call_item_titles_container,
                        "field 'titlesContainer'", ViewGroup.class);
        target.title =
                Utils.findRequiredViewAsType(source, R.id.call_item_title,
                        "field 'title'", EmoticonTextView.class);
        target.subtitle =
                Utils.findRequiredViewAsType(source, R.id.call_item_subtitle,
                        "field 'subtitle'", EmoticonTextView.class);
        target.summaryContainer =
                Utils.findRequiredViewAsType(source, R.id.call_item_summary,
                        "field 'summaryContainer'", ViewGroup.class);
        target.callType =
                Utils.findRequiredViewAsType(source, R.id.call_item_icon,
                        "field 'callType'", ImageView.class);
        target.timestamp = Utils.findRequiredViewAsType(source, R.id.call_item_timestamp,
                "field 'timestamp'", TextView.class);
        target.header =
                Utils.findRequiredViewAsType(source, R.id.call_header_text,
                        "field 'header'", TextView.class);
        // Fetched as a plain View because the adapter only changes its visibility.
        target.childCountContainer =
                Utils.findRequiredView(source, R.id.call_item_child_count_container,
                        "field 'childCountContainer'");
        target.childCount =
                Utils.findRequiredViewAsType(source, R.id.call_item_child_count,
                        "field 'childCount'",
                        TextView.class);
        target.enrichedCallCount =
                Utils.findRequiredViewAsType(source, R.id.call_item_enriched_call_count,
                        "field 'enrichedCallCount'", TextView.class);
        target.enrichedCallContainer =
                Utils.findRequiredView(source,
                        R.id.call_item_enriched_call_container,
                        "field 'enrichedCallContainer'");
        // The undo panel that the holder slides in while its row is waiting to be deleted.
        target.undoAction =
                Utils.findRequiredView(source, R.id.history_item_undo_options, "field 'undoAction'");
    }

    @Override
    public void unbind() {
        CallLogAdapter.GroupViewHolder target = this.target;
        // Throws on a second call, before any field of this level or of the base binding is
        // touched.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.dataContainer = null;
        target.contactPhoto = null;
        target.titlesContainer = null;
        target.title = null;
        target.subtitle = null;
        target.summaryContainer = null;
        target.callType = null;
        target.timestamp = null;
        target.header = null;
        target.childCountContainer = null;
        target.childCount = null;
        target.enrichedCallCount = null;
        target.enrichedCallContainer = null;
        target.undoAction = null;

        // Runs last, so the base binding releases the shared enriched-call fields after this
        // level's own fields are cleared.
        super.unbind();
    }
}
