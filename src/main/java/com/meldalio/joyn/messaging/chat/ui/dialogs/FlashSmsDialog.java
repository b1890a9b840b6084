/*
 * Shows a received flash SMS in an overlay dialog at the top of the screen, built from a
 * ContentValues row read for its "address" and "body" keys. The constructor injects
 * contactManager, parses the sender and builds the view, which uses the number for the name label
 * and the avatar. The close button only dismisses. The store button writes the same row into the
 * SMS inbox provider and then dismisses. Each link found in the body is swapped for a span that
 * dismisses the dialog before the link opens in another app.
 */
package com.meldalio.joyn.messaging.chat.ui.dialogs;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.common.DateTimeUtils;
import com.meldalio.joyn.common.WindowTypes;
import com.meldalio.joyn.contacts.profile.ui.widget.ContactImageView;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.api.messaging.ChatMessageType;
import com.meldalio.rcslib.core.api.messaging.HistoryId;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

import android.provider.Telephony;
import local.com.google.android.mms.util.SqliteWrapper;

import java.util.Date;

import javax.inject.Inject;

public final class FlashSmsDialog extends Dialog implements View.OnClickListener {

    private String body;

    private PhoneNumber phoneNumber;

    @Inject
    ContactsApi2 contactManager;

    /**
     * The row is kept unchanged so that store inserts exactly the values the dialog was built
     * from.
     */
    private ContentValues values;

    public FlashSmsDialog(@NonNull Context context, @NonNull ContentValues sms) {
        super(context, R.style.joyn_Theme_Dialog_NoBackground);

        values = sms;
        // This must run before createContentView, which reads contactManager for the name label.
        // Moving it below setContentView would leave that field null.
        RcsApplication.getRcsComponent().inject(this);

        // The number is parsed once here and shared by the name label and the avatar lookup.
        phoneNumber = PhoneNumber.parse(values.getAsString("address"));
        body = values.getAsString("body");

        Window window = getWindow();
        // The window type is set before the content view is attached and before show, so the
        // dialog gets its window as an overlay.
        window.setType(WindowTypes.OVERLAY);
        setContentView(createContentView());
        // Together with the next line, this anchors the dialog to the top centre at full width,
        // with a height that wraps its content.
        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private View createContentView() {

        View view = LayoutInflater.from(getContext()).inflate(R.layout.flash_sms, null, false);

        TextView name = view.findViewById(R.id.flash_sms_contact_name);

        // A valid number shows the contact's display name. Any other number shows its
        // display-number form instead.
        name.setText(phoneNumber.isValid() ? contactManager.getDisplayName(phoneNumber) : contactManager.getDisplayNumber(phoneNumber));

        final ContactImageView avatar = view.findViewById(R.id.flash_sms_contact_photo);
        avatar.loadPhoneNumberPicture(phoneNumber.getNumber());

        View close = view.findViewById(R.id.flash_sms_close);
        close.setOnClickListener(this);

        View store = view.findViewById(R.id.flash_sms_store);
        store.setOnClickListener(this);

        TextView content = view.findViewById(R.id.flash_sms_text);

        content.setText(body);

        // Link spans exist only when the TextView has stored the body as a SpannableString. Plain
        // text skips the rewrite.
        if (content.getText() instanceof SpannableString) {

            final SpannableString s = (SpannableString) content.getText();
            for (final URLSpan span : content.getUrls()) {
                // Start and end are read before removeSpan, because once a span is removed its
                // positions can no longer be read from the text.
                final int start = s.getSpanStart(span);
                final int end = s.getSpanEnd(span);
                s.removeSpan(span);
                // The replacement span covers the same range, so the visible link is unchanged and
                // only its click behaviour differs.
                s.setSpan(new CustomUrlSpan(span.getURL()), start, end, 0);
            }
        }

        TextView timeStamp = view.findViewById(R.id.chat_item_timestamp_time);
        TextView deliveryChannel = view.findViewById(R.id.chat_item_timestamp_delivery_channel);

        // The time shown is when the dialog was built, not a time taken from the SMS values.
        timeStamp.setText(DateTimeUtils.formatDateTime(new Date().getTime(), RcsApplication.getInstance()));
        deliveryChannel.setText(R.string.flash_sms_channel);

        return view;
    }

    @Override
    public final void onClick(View v) {

        if (v.getId() == R.id.flash_sms_close) {

            dismiss();
        } else if (v.getId() == R.id.flash_sms_store) {

            // The row is inserted into Telephony.Sms.Inbox; a null uri means the insert failed.
            // The dialog is dismissed in either case.
            final Uri uri = SqliteWrapper.insert(getContext(), getContext().getContentResolver(), Telephony.Sms.Inbox.CONTENT_URI, values);

            // ContentUris.parseId takes the last path segment as the row id, so a uri ending in
            // /42 gives 42.
            if (uri != null) {
                HistoryId.of(ChatMessageType.SMS_IN, ContentUris.parseId(uri));
            }
            dismiss();
        }
    }

    /**
     * The span is an inner, non-static class so that its clicks can dismiss the enclosing dialog.
     */
    private class CustomUrlSpan extends URLSpan {
        public CustomUrlSpan(final String url) {
            super(url);
        }

        @Override
        public void onClick(final View widget) {

            // Dismissing first keeps the overlay from staying on top of the app that opens the
            // link.
            dismiss();
            final Uri uri = Uri.parse(getURL());
            final Context context = widget.getContext();
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // The app's package name is passed as the browser application id, which lets a browser
            // reuse one window for links from this app.
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
            // NEW_TASK is required because the widget's context may not be an Activity, and
            // starting an activity from a non-Activity context needs this flag.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
