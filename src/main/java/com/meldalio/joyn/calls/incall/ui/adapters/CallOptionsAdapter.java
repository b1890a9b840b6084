/*
 * Supplies a list of in-call option buttons to an AdapterView. updateOptions rebuilds the list
 * from the remote party's capabilities, the device's own capabilities and the RCS settings, and
 * disableAll greys out the current entries. getView inflates or reuses a row and lets its holder
 * render one option. A click on either the round button or the row goes to the constructor's
 * listener with the bound option. Options that are not enabled stay clickable and are only drawn
 * faded, so the listener must check enabled itself.
 */
package com.meldalio.joyn.calls.incall.ui.adapters;

import android.content.Context;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brasavik.rcs.core.ims.service.capability.Capabilities;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.meldalio.joyn.R;
import com.meldalio.joyn.calls.incall.ui.InCallOption;
import com.meldalio.rcslib.ui.widget.TintManager;

import java.util.ArrayList;
import java.util.List;

public final class CallOptionsAdapter extends BaseAdapter {

    /**
     * Mutable on purpose: disableAll flips enabled in place on the same instances the rows are
     * bound to.
     */
    public static final class CallOption {
        public InCallOption type;
        public boolean enabled;

        public CallOption(InCallOption type, boolean enabled) {
            this.type = type;
            this.enabled = enabled;
        }
    }

    public interface OptionClickListener {
        void onOptionClick(CallOption option);
    }

    /**
     * An inner (non-static) class, so it reads the adapter's listener and tintColor directly.
     */
    private final class OptionViewHolder implements View.OnClickListener {

        private View itemView;
        private FloatingActionButton fab;
        private TextView label;
        private CallOption option;

        public OptionViewHolder(View itemView) {
            this.itemView = itemView;
            label = (TextView) itemView.findViewById(R.id.tv_in_call_option);
            fab = (FloatingActionButton) itemView.findViewById(R.id.fab_in_call_option);
            fab.setOnClickListener(this);
            itemView.setOnClickListener(this);
            // Storing the holder as the tag lets getView recover it from a recycled convertView
            // instead of searching the views again.
            itemView.setTag(this);
        }

        final void bind(CallOption option) {
            this.option = option;
            label.setText(this.option.type.getLabelId());
            fab.setImageResource(this.option.type.getIconId());
            // The tint is reapplied on every bind because setImageResource has just replaced the
            // drawable.
            TintManager.applyColorFilter(fab.getDrawable(), tintColor);
            // A disabled option keeps its click listeners; only its alpha drops from 1 to 0.4.
            itemView.setAlpha(this.option.enabled ? 1f : 0.4f);
        }

        @Override
        public final void onClick(View view) {
            listener.onOptionClick(option);
        }
    }

    private LayoutInflater inflater;
    private List<CallOption> options;
    private OptionClickListener listener;
    private TintManager tintManager;
    private int tintColor;
    
    public CallOptionsAdapter(Context context, OptionClickListener listener) {
        this.listener = listener;
        options = new ArrayList<>();
        inflater = LayoutInflater.from(context);
        tintManager = new TintManager(context);
        // The color is resolved once here, so every icon is tinted with the same white.
        tintColor = ContextCompat.getColor(context, R.color.white);
    }
    
    private CallOption getOption(int position) {
        return options.get(position);
    }
    
    @UiThread
    public final void disableAll() {
        for (CallOption o : options) {
            o.enabled = false;
        }
        notifyDataSetChanged();
    }

    @UiThread
    public final void updateOptions(Capabilities destinationCapabilities) {
        // A null capabilities object leaves the current list and rows untouched, and nothing is
        // notified.
        if (destinationCapabilities == null) {
            return;
        }
        
        Capabilities myCapabilities = RcsSettings.getInstance().getMyCapabilities();
        boolean isRcsActive = RcsSettings.getInstance().isServiceActivated();
        // Enriched calling needs three things at once: local enriched-call support, local HTTP
        // file transfer, and HTTP file transfer on the remote side.
        boolean isEnrichedCallSupported = RcsSettings.getInstance().isEnrichedCallSupported() 
                && RcsSettings.getInstance().isFileTransferHttpEnabled()
                && destinationCapabilities.isFileTransferHttpSupported();
        
        // The list is rebuilt from scratch. It always ends with six entries in the order video,
        // image, file, map, sketch-or-drawing, chat.
        options.clear();

        // Video Call
        options.add(new CallOption(InCallOption.VIDEO, isRcsActive 
                                        && destinationCapabilities.isVideoSharingSupported()
                                        && myCapabilities.isVideoSharingSupported()));

        // File and Image
        if (isRcsActive && isEnrichedCallSupported) {
            // With RCS active and enriched calling possible, image and file are both enabled,
            // whatever either side reports for image sharing.
            options.add(new CallOption(InCallOption.IMAGE, true));
            options.add(new CallOption(InCallOption.FILE, true));
        } else if (isRcsActive && destinationCapabilities.isImageSharingSupported()
                                    && myCapabilities.isImageSharingSupported()) {
            // Without enriched calling, image sharing on both sides enables only IMAGE; FILE stays
            // disabled.
            options.add(new CallOption(InCallOption.IMAGE, true));
            options.add(new CallOption(InCallOption.FILE, false));
        } else {
            options.add(new CallOption(InCallOption.IMAGE, false));
            options.add(new CallOption(InCallOption.FILE, false));
        }

        // Map
        options.add(new CallOption(InCallOption.IN_CALL_MAP,
                                        isRcsActive && 
                                        ((destinationCapabilities.isAnyCallSharedMapSupported() 
                                            && myCapabilities.isAnyCallSharedMapSupported())
                                            || 
                                            (destinationCapabilities.isGeolocationPushSupported() 
                                                && myCapabilities.isGeolocationPushSupported()))));

        // Sketch/Draw
        if (isRcsActive && destinationCapabilities.isAnyCallSharedSketchSupported()
                        && myCapabilities.isAnyCallSharedSketchSupported()) {
            // Shared sketch supported on both sides takes precedence and yields SKETCH. Otherwise
            // the slot becomes DRAWING, enabled only through enriched calling.
            options.add(new CallOption(InCallOption.SKETCH, true));
        } else if (isRcsActive && isEnrichedCallSupported)  {
            options.add(new CallOption(InCallOption.DRAWING, true));
        } else {
            options.add(new CallOption(InCallOption.DRAWING, false));
        }

        // Chat
        options.add(new CallOption(InCallOption.CHAT, isRcsActive && destinationCapabilities.isImSessionSupported()
                                                                    && myCapabilities.isImSessionSupported()));

        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        if (options == null) {
            return 0;
        }
        return options.size();
    }

    @Override
    public final Object getItem(int position) {
        return getOption(position);
    }

    @Override
    public final long getItemId(int position) {
        // Ids are just positions, so they identify a slot rather than an option; they stay
        // meaningful only because the slot order above is fixed.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        OptionViewHolder oh;
        // A new row builds its holder, which tags the view; a recycled row gets its holder back
        // from that tag.
        if (view == null) {
            view = inflater.inflate(R.layout.item_in_call_option, parent, false);
            oh = new OptionViewHolder(view);
        } else {
            oh = (OptionViewHolder) view.getTag();
        }
        // Rebinding on every call is what makes disableAll and updateOptions show up after
        // notifyDataSetChanged.
        oh.bind(getOption(position));
        return view;
    }
}
