/*
 * Serves address book data to the WebAccess side: contacts become WebContact objects, avatars load
 * asynchronously through Picasso into inner target classes, and background colors are derived per
 * number and cached. Avatar loads are posted to a main-looper handler. Each target adds itself to
 * a synchronized pending list when Picasso prepares the load, and removes itself on success or
 * failure. Contact photo targets record a bitmap byte count per contact, and a later differing
 * count is reported to the subscribed listener as a photo change. Events reach a listener only
 * between subscribe and unsubscribe.
 */
package com.meldalio.rcslib.webaccess;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.meldalio.rcslib.chatsession.AppDependencies;
import com.meldalio.rcslib.core.api.contacts.Contact;
import com.meldalio.rcslib.core.api.contacts.ContactBlockingManager;
import com.meldalio.rcslib.utils.CollectionUtils;
import com.calmetra.wmc.webaccess.interfaces.IWebAccessContacts;
import com.calmetra.wmc.webaccess.listeners.WebAccessContactsEventsListener;
import com.calmetra.wmc.webaccess.objects.WebContact;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import timber.log.Timber;

/**
 * Provides address book contacts, contact avatars, background colors and number blocking
 * to the WebAccess component, and forwards contact changes to its listener.
 */
public class WebContactsService implements IWebAccessContacts
{
    /**
     * Package-visible so LoadAvatarRunnable can reach the Picasso instance; it also supplies
     * contacts, the contact directory and the context used for phone type labels.
     */
    final         AppDependencies             manager;
    /**
     * Null until subscribe and again after unsubscribe; every notification path checks it before
     * use.
     */
    private       WebAccessContactsEventsListener listener;
    private final ContactsDataSource          source;
    private final Handler                     handler      = new Handler(Looper.getMainLooper());
    /**
     * Entries are added in onPrepareLoad and removed in onBitmapLoaded or onBitmapFailed, so a
     * target stays strongly referenced for the whole load.
     */
    private final List<BaseAvatarTarget>      pendingTargets = Collections.synchronizedList(new ArrayList<BaseAvatarTarget>());
    /**
     * Maps a number to its "#RRGGBB" string. Nothing here removes entries, so the first color
     * computed for a number is returned on every later call.
     */
    private final HashMap<String, String>     numberColorCache = new HashMap<>();
    /**
     * Maps a contact id to the byte count of its last loaded photo, stored as 0 when loading
     * failed. Having a key means the photo has been checked at least once.
     */
    private final LongSparseArray<Integer>    photoSizes       = new LongSparseArray<>();

    public WebContactsService(AppDependencies manager, ContactsDataSource source) {
        this.manager = manager;
        this.source = source;
    }

    /**
     * Returns null for null input. The display name fills both the display name and the first
     * name, and the surname is left null. Each phone becomes a WebPhoneNumber carrying the
     * platform's localized type label.
     */
    private WebContact toWebContact(Contact contact) {
        if (contact != null) {
            WebContact.Builder builder = new WebContact.Builder()
                    .setId(contact.getId())
                    .setDisplayName(contact.getDisplayName())
                    .setFirstName(contact.getDisplayName())
                    .setSurname(null);
            Contact.Phone[] phones = contact.getPhones();
            List<WebContact.WebPhoneNumber> numbers = new ArrayList<>();
            // A contact with no phones gets an empty number list, not null.
            if (CollectionUtils.isNotEmpty(phones)) {
                for (Contact.Phone phone : phones) {
                    String number = phone.getNumber().toString();
                    String title = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(manager.getContext().getResources(),
                            phone.getType(), null);
                    numbers.add(new WebContact.WebPhoneNumber(number, title));
                }
            }
            builder.setPhoneNumbers(numbers);
            return builder.build();
        }
        return null;
    }

    /**
     * Converts the contacts in order, skipping null entries; null or empty input gives an empty
     * list.
     */
    private List<WebContact> toWebContacts(Contact... contacts) {
        List<WebContact> webContacts = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(contacts)) {
            WebContact webContact;
            for (Contact contact : contacts) {
                webContact = toWebContact(contact);
                if (webContact != null) {
                    webContacts.add(webContact);
                }
            }
        }
        return webContacts;
    }

    /**
     * Posting defers the Picasso call to a later turn of the main loop instead of running it on
     * the caller's thread.
     */
    private void loadAvatar(@NonNull Uri uri, @NonNull BaseAvatarTarget target) {
        handler.post(new LoadAvatarRunnable(this, uri, target));
    }

    protected final void notifyNumberBlockedState(@NonNull String number, boolean blocked) {
        if (listener != null) {
            if (blocked) {
                listener.onNumberBlocked(number);
            } else {
                listener.onNumberUnblocked(number);
            }
        }
    }

    /**
     * Nothing happens without a listener, not even photo checks. Order of work: report changed
     * contacts, recheck photos, report deletions, then report additions.
     */
    protected final void notifyContactsChanged(List<Long> changed, List<Long> added, List<Long> deleted) {
        if (listener != null) {
            // The set removes duplicate ids: with changed = [5] and stored sizes for contacts 5
            // and 7, photos are loaded once each for 5 and 7.
            HashSet<Long> photoCheck = new HashSet<>();
            if (CollectionUtils.isNotEmpty(changed)) {
                Contact contact;
                for (long contactId : changed) {
                    // The id is queued for a photo check even when the lookup below returns null.
                    photoCheck.add(contactId);
                    contact = manager.getContacts().getContactById(contactId);
                    if (contact != null) {
                        listener.onContactChanged(toWebContact(contact));
                    }
                }
            }
            // Also recheck the photo of every contact whose photo size is already known.
            for (int i = 0; i < photoSizes.size(); i++) {
                photoCheck.add(photoSizes.keyAt(i));
            }
            // These targets carry no callback, so a result reaches the listener only through
            // updatePhoto when the byte count differs; a contact seen for the first time has its
            // size stored without a notification.
            for (Long contactId : photoCheck) {
                loadAvatar(source.getPhotoUri(contactId), new ContactPhotoTarget(contactId));
            }
            if (CollectionUtils.isNotEmpty(deleted)) {
                for (long contactId : deleted) {
                    // Deleted ids are forwarded as given, without a contact lookup.
                    listener.onContactDeleted(contactId);
                }
            }
            if (CollectionUtils.isNotEmpty(added)) {
                Contact contact;
                for (long contactId : added) {
                    contact = manager.getContacts().getContactById(contactId);
                    // Added ids whose contact cannot be found are skipped silently.
                    if (contact != null) {
                        listener.onContactAdded(toWebContact(contact));
                    }
                }
            }
        }
    }

    @Override
    public void blockNumbers(List<String> numbers) {
        Timber.d("blockNumbers: {number: %1$s}", numbers);
        for (String number : numbers) {
            manager.getContactDirectory().blockNumber(number);
        }
    }

    @NonNull
    @Override
    public List<String> getBlockedNumbers() {
        Timber.d("getBlockedNumbers");
        manager.getContactDirectory();
        // Arrays.asList returns a fixed-size list backed by the blocked-contacts array.
        return Arrays.asList(ContactBlockingManager.getBlockedContacts());
    }

    @Override
    public WebContact getContact(String contactNumber) {
        Timber.d("getContact: {number: %1$s}", contactNumber);
        // toWebContact turns a null lookup result into a null return.
        return toWebContact(manager.getContacts().getContactByNumber(contactNumber));
    }

    @Override
    public void getContactAvatar(long contactId, String number, final AvatarLoadedCallback callback) {
        Timber.d("getContactAvatar: {contactId: %1$s, peer: %2$s}", contactId, number);
        if (manager.getContacts().getContactById(contactId) != null) {
            loadAvatar(source.getPhotoUri(contactId), new ContactAvatarTarget(this, contactId, callback));
        } else {
            if (!TextUtils.isEmpty(number)) {
                loadAvatar(source.getPhotoUriForNumber(number), new NumberAvatarTarget(this, callback, number));
            } else {
                callback.onAvatarLoaded(getNumberBackgroundColor(null), null);
            }
        }
    }

    @Override
    public String getContactBackgroundColor(long contactId) {
        Timber.d("getContactBackgroundColor: {contactId: %1$s}", contactId);
        Contact contact = manager.getContacts().getContactById(contactId);
        return getNumberBackgroundColor((contact != null && contact.getPrimaryNumberString() != null) ? contact.getPrimaryNumberString() : null);
    }

    @Override
    public void getContacts(int offset, int limit, final ContactsLoadedCallback callback) {
        Timber.d("getContacts: {offset: %1$s, count: %2$s}", offset, limit);

        // Copied so that subList below is a view of a private list.
        List<Contact> contacts = new ArrayList<>(manager.getContacts().getAllContacts());
        int total = contacts.size();

        List<Contact> result;
        if (offset >= total) {
            result = Collections.emptyList();
        } else {
            int end = (offset + limit);
            if (end > total) end = total;
            result = contacts.subList(offset, end);
        }
        if (callback != null) {
            // The second argument is the full contact count, not the size of the page.
            callback.onContacts(toWebContacts(result.toArray(new Contact[result.size()])), contacts.size());
        }
    }

    @Override
    public void getMostContacted(int offset, int limit, MostContactedLoadedCallback callback) {
        Timber.d("getMostContacted: {period: %1$s, count: %2$s}", offset, limit);
    }

    @Override
    public String getNumberBackgroundColor(String number) {
        if (TextUtils.isEmpty(number)) {
            return "#FFFFFF";
        }
        // Don't calculate the color for already known number
        if (numberColorCache.containsKey(number)) {
            return numberColorCache.get(number);
        }
        int color = source.getColorForNumber(number);
        // The mask drops the alpha byte and %06X zero-pads to six hex digits: 0xFF3366CC becomes
        // "#3366CC", and 0xFF0000FF becomes "#0000FF".
        String rgb = String.format("#%06X", 0xFFFFFF & color);
        numberColorCache.put(number, rgb);
        Timber.d("getNumberBackgroundColor: {number: %1$s, background: %2$s}", number, rgb);
        return rgb;
    }

    @Override
    public void subscribe(WebAccessContactsEventsListener listener) {
        this.listener = listener;
    }

    @Override
    public void unblockNumbers(List<String> numbers) {
        Timber.d("unblockNumbers: {numbers: %1$s}", numbers);
        // Mirrors blockNumbers: each number is unblocked separately, and no listener event is
        // raised.
        for (String number : numbers) {
            manager.getContactDirectory().unblockNumber(number);
        }
    }

    @Override
    public void unsubscribe() {
        listener = null;
    }

    /**
     * Keeps itself referenced in the pending list while the image is loading,
     * so the target is not collected before a result arrives.
     */
    abstract class BaseAvatarTarget implements Target {

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // Subclasses call this before their own handling, so the target has left the pending
            // list by the time results are reported.
            pendingTargets.remove(this);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            pendingTargets.remove(this);
        }

        @Override
        public final void onPrepareLoad(Drawable placeHolderDrawable) {
            // Final, so no subclass can skip registering itself while its load is pending.
            pendingTargets.add(this);
        }
    }

    /**
     * Tracks the photo size of a contact and notifies the listener when it changes.
     */
    class ContactPhotoTarget extends BaseAvatarTarget {

        /**
         * Read directly by ContactAvatarTarget to look up the contact's color.
         */
        long contactId;

        ContactPhotoTarget(long contactId) {
            this.contactId = contactId;
        }

        /**
         * On the first sighting of a contact the size is only recorded. Later, a change means a
         * different byte count: a stored 40000 followed by a failed load stores 0 and notifies the
         * listener with a null bitmap.
         */
        private void updatePhoto(@Nullable Bitmap b) {
            Integer cachedSize = photoSizes.get(contactId);
            int byteCount;
            if (cachedSize == null) {
                Timber.d("Contact avatar: checkPhotoUpdate(). New photo {contactId: %1$s}", contactId);
                photoSizes.put(contactId, (b != null ? b.getByteCount() : 0));
            } else {
                byteCount = (b != null ? b.getByteCount() : 0);
                // cachedSize is unboxed here, so the sizes are compared by value.
                if (cachedSize == byteCount) {
                    Timber.d("Contact avatar: checkPhotoUpdate(). No photo changes {contactId: %s, photoSize: %s}", contactId, cachedSize);
                } else {
                    Timber.d("Contact avatar: checkPhotoUpdate(). Photo changed {contactId: %1$s, old: %2$s, new: %3$s}", contactId, cachedSize, byteCount);
                    photoSizes.put(contactId, byteCount);
                    if (listener != null)
                        listener.onContactPhotoChanged(contactId, getContactBackgroundColor(contactId), b);
                }
            }
        }

        @Override
        public void onBitmapLoaded(Bitmap b, Picasso.LoadedFrom e) {
            super.onBitmapLoaded(b, e);
            Timber.d("Contact avatar: Photo loaded! {contactId: %1$s, photo: %2$s}", contactId, b.getByteCount());
            updatePhoto(b);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            super.onBitmapFailed(errorDrawable);
            Timber.d("Contact avatar: Photo failed! {contactId: %1$s, photo: %2$s}", contactId, 0);
            updatePhoto(null);
        }
    }


    /**
     * Platform lookups injected through the constructor: photo URIs by contact id or by number,
     * and a color int per number, which getNumberBackgroundColor formats and caches.
     */
    public interface ContactsDataSource {
        Uri getPhotoUri(long contactId);

        Uri getPhotoUriForNumber(String number);

        @ColorInt
        int getColorForNumber(String number);
    }
}
