/*
 * Android image view that shows an avatar for a contact id, a phone number, a group chat or a
 * broadcast. Each picture is loaded by Picasso from a URI built by a picture handler and passed
 * through an l transform. init runs Dagger injection, reads pictureStyle from XML and loads the
 * badge drawable, and every load method depends on that work. Each load method stores its key in
 * the view tag and sets blocked, which onDraw then reads to decide whether to paint the blocked
 * badge over the avatar.
 */
package com.meldalio.joyn.contacts.profile.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Callback;
import com.squareup.picasso.l;
import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.contacts.profile.ui.BaseAvatarDrawable.AvatarSize;
import com.meldalio.joyn.contacts.profile.ui.ContactPictureHandler;
import com.meldalio.joyn.messaging.chat.ui.GroupChatPictureHandler;
import com.meldalio.rcslib.core.api.contacts.ContactBlockingManager;
import com.meldalio.rcslib.core.api.contacts.Contact;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import com.meldalio.rcslib.ui.widget.TintImageView;

public class ContactImageView extends TintImageView {
    /**
     * Set by ContactImageViewMembersInjector during init; stays null until injection has run.
     */
    Picasso picasso;
    ContactsApi2 contactsService;
    ContactBlockingManager contactUtils;

    /**
     * Size variant passed to the ContactPictureHandler URI builders; fixed once in init.
     */
    private AvatarSize pictureStyle;
    private Drawable blockedDrawable;
    /**
     * Every load call sets this again, so a reused view never keeps the badge from its earlier
     * binding.
     */
    private boolean blocked;

    public ContactImageView(Context context) {
        super(context);
        init(null);
    }

    public ContactImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ContactImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Layout preview skips injection and attribute reading, leaving picasso, pictureStyle and
        // blockedDrawable null, so a load call or a blocked draw in edit mode would fail.
        if (isInEditMode()) {
            return;
        }

        RcsApplication.getRcsComponent().inject(this);

        if(attrs != null) {
            TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.ContactImageView);
            // Attribute index 0 is read as an enum ordinal, with default 0 giving
            // AvatarSize.values()[0]; a value past the end of the enum throws.
            pictureStyle = AvatarSize.values()[attributes.getInt(0, 0)];
            attributes.recycle();
        } else {
            pictureStyle = AvatarSize.NORMAL;
        }

        blockedDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_contact_blocked);
    }

    public final void loadContactPicture(long id) {
        loadContactPictureWithCallback(id, null, false);
    }

    public final void loadContactPictureWithCallback(long id, Callback loadCallback, boolean loadFullPicture) {
        Contact contact = contactsService.getContact(id);

        // An unknown id gives a null contact, which counts as not blocked.
        blocked = (contact != null) && ContactBlockingManager.isBlocked(contact.getPrimaryPhoneNumber());

        RequestCreator creator = picasso.load(ContactPictureHandler.buildIdUri(id, pictureStyle, loadFullPicture))
                .transform(new l());

        // The same picture is already bound to this view
        if (getTag() instanceof Long && ((Long) getTag()).longValue() == id) {
            creator.noPlaceholder();
        } else {
            // The tag holds the last bound key. It is a Long here and a String in the other load
            // methods, so switching between kinds never takes the noPlaceholder path.
            setTag(id);
        }

        // With a callback, the caller learns whether the Picasso load succeeded or failed.
        if (loadCallback != null) {
            creator.into(this, loadCallback);
        } else {
            creator.into(this);
        }
    }

    public final void loadPhoneNumberPicture(String phoneNumber) {
        // Blocked state comes from the parsed number directly, with no contact lookup, so a number
        // with no contact can still show the badge.
        blocked = ContactBlockingManager.isBlocked(PhoneNumber.parse(phoneNumber));

        RequestCreator creator = picasso.load(ContactPictureHandler.buildNumberUri(phoneNumber, pictureStyle))
                .transform(new l());

        // A string equal to the current tag means the shown number is being reloaded, so the old
        // image stays until the new one arrives.
        if(phoneNumber.equals(getTag())) {
            creator.noPlaceholder();
        } else {
            setTag(phoneNumber);
        }

        creator.into(this);
    }

    public final void loadGroupChatPicture(String chatId) {
        blocked = false;
        RequestCreator creator = picasso.load(GroupChatPictureHandler.buildIdUri(chatId))
                                               .transform(new l());

        if(chatId.equals(getTag())) {
            creator.noPlaceholder();
        } else {
            // Only a newly bound group chat shows the group icon while loading; reloading the same
            // chat keeps the current picture.
            creator.placeholder(R.drawable.ic_profile_group);
            setTag(chatId);
        }

        creator.into(this);
    }

    public final void loadGroupPicture(String broadcastId) {
        // Group and broadcast pictures never show the blocked badge.
        blocked = false;
        RequestCreator creator = picasso.load(GroupChatPictureHandler.buildBroadcastUri(broadcastId))
                .transform(new l());

        if(broadcastId.equals(getTag())) {
            creator.noPlaceholder();
        } else {
            setTag(broadcastId);
        }

        creator.into(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The badge is drawn after the avatar so that it sits on top.
        super.onDraw(canvas);

        if (blocked) {
            // Badge side is 30% of the measured height, truncated: a view 60 px high gets an 18 px
            // badge.
            int size = (int) (getMeasuredHeight() * 0.3);
            int delta = 0;

            if (getWidth() != getHeight()) {
                // For a 100x60 view, delta is 20, so the bounds become left 62, top 42, right 80,
                // bottom 60. The badge's right edge moves in from the view's edge by half the gap
                // between width and height.
                delta = Math.abs(getHeight() - getWidth()) / 2;
            }

            blockedDrawable.setBounds(getWidth() - size - delta, getHeight() - size, getWidth() - delta, getHeight());
            blockedDrawable.draw(canvas);
        }
    }
}
