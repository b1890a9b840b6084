/*
 * Shows a single chat item in a full-screen, untitled dialog. The dialog shows the item's styled
 * text, its timestamp, a channel label and, for outgoing items only, a state label. The item
 * travels as a Parcelable argument so that it survives re-creation, which makes newInstance the
 * required way to build the fragment. The title feature is dropped in onCreateDialog, and the
 * window is sized to fill the screen in onStart.
 */
package com.meldalio.joyn.messaging.chat.ui.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.brasavik.rcs.provider.settings.RcsSettings;
import com.meldalio.joyn.R;
import com.meldalio.joyn.messaging.chat.ui.ChatItem;

public class MessageDialogFragment extends DialogFragment {

    private Unbinder unbinder;

    @BindView(R.id.chat_item_timestamp_time)
    TextView timestamp;

    @BindView(R.id.chat_item_timestamp_delivery_channel)
    TextView deliveryChannel;

    @BindView(R.id.chat_item_timestamp_delivery_state_text)
    TextView state;

    @BindView(R.id.tv_content)
    TextView messageContent;

    public static MessageDialogFragment newInstance(final ChatItem item) {

        MessageDialogFragment messageDialogFragment = new MessageDialogFragment();

        Bundle bundle = new Bundle();
        // This key must match the one read in onCreateView.
        bundle.putParcelable("extra_text_item", item);
        messageDialogFragment.setArguments(bundle);
        return messageDialogFragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature has to run before content is added to the window. onCreateDialog runs
        // before the view is attached.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_dialog, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The arguments are missing when the fragment was not built through newInstance, and this
        // line then fails.
        final ChatItem item = getArguments().getParcelable("extra_text_item");
        messageContent.setText(item.getStyledText());
        timestamp.setText(item.getTimestampText());
        // SMS items are labelled SMS, MMS and their parts MMS, and everything else chat.
        deliveryChannel.setText(item.isSms() ? R.string.delivery_channel_sms :
                (item.isMms() || item.isMmsPart()) ? R.string.delivery_channel_mms : R.string.delivery_channel_joyn_chat);
        String stateText = "";
        // Only outgoing items get a state label. The label is hidden whenever the text stays
        // empty.
        if (item.isOutgoing()) {
            // getStateResourceId returns a label for every state, so an outgoing item shows a
            // label unless that string resource is empty.
            stateText = getString(getStateResourceId(item));
            state.setText(stateText);
        }
        state.setVisibility(TextUtils.isEmpty(stateText) ? View.GONE : View.VISIBLE);
        return view;
    }

    /**
     * Maps state codes to labels; any code not listed reads as sent. For code 2, the label also
     * depends on SMS and the IM-always-on setting.
     */
    private int getStateResourceId(final ChatItem item) {
        switch (item.getState()) {
            case ChatItem.STATE_PENDING:
                return R.string.chat_item_state_pending;
            case ChatItem.STATE_QUEUED:
                // For example, a chat item with IM-always-on off reads "all displayed", while an
                // SMS reads "queued" regardless of the setting.
                return !item.isSms() && !RcsSettings.getInstance().isImAlwaysOn()
                        ? R.string.chat_item_state_all_displayed : R.string.chat_item_state_queued;
            case ChatItem.STATE_SENDING:
            case ChatItem.STATE_PAUSED:
                return R.string.chat_item_state_sending;
            case ChatItem.STATE_DELIVERED:
            case ChatItem.STATE_SENT_AS_SMS:
            case ChatItem.STATE_SENT_AS_MMS:
                return R.string.chat_item_state_delivered;
            case ChatItem.STATE_ALL_DELIVERED:
                return R.string.chat_item_state_all_delivered;
            case ChatItem.STATE_DISPLAYED:
                return R.string.chat_item_state_displayed;
            case ChatItem.STATE_ALL_DISPLAYED:
                return R.string.chat_item_state_all_displayed;
            case ChatItem.STATE_FAILED:
            case ChatItem.STATE_FAILED_PROCESSING:
                return R.string.chat_item_state_failed;
            default:
                return R.string.chat_item_state_sent;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The unbinder is null when no view was ever created, so the check avoids unbinding
        // nothing.
        if(unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            // The size is set in onStart, when the dialog's window exists. Both dimensions fill
            // the parent.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }
}
