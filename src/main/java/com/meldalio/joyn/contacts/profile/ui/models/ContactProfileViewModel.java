/*
 * Backs a contact profile screen. loadContact seeds LiveData for the main number, selected number,
 * avatar color, contact, contact info and an empty action list, then starts a background refresh
 * and subscribes to EventBus. Handlers for capability, contact-list and IMS registration events
 * update the contact info or re-resolve the contact, and onCleared drops the subscriptions.
 * loadContact must run first, since it injects contactsManager and the other methods read values
 * it sets.
 */
package com.meldalio.joyn.contacts.profile.ui.models;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.contacts.ContactIdGroups;
import com.meldalio.joyn.contacts.profile.ProfileItem;
import com.meldalio.joyn.contacts.profile.ui.BaseAvatarDrawable;
import com.meldalio.rcslib.core.EventBusUtils;
import com.meldalio.rcslib.core.api.contacts.Contact;
import com.meldalio.rcslib.core.api.contacts.ContactBlockingManager;
import com.meldalio.rcslib.core.api.contacts.ContactUtils;
import com.meldalio.rcslib.core.api.contacts.ContactsApi;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.api.contacts.RcsContactInfo;
import com.meldalio.rcslib.core.capability.CallStateEvent;
import com.meldalio.rcslib.core.settings.FlagValue;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import com.meldalio.rcslib.core.telephony.PhoneNumbers;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import timber.log.Timber;
import kotlin.jvm.functions.Function1;

public final class ContactProfileViewModel extends AndroidViewModel {

    /**
     * Each MutableLiveData is paired with a LiveData field that refers to the same object, so
     * observers get a read-only view while writes go through the mutable one.
     */
    private MutableLiveData<Integer>             avatarColorData = new MutableLiveData<>();
    private final LiveData<Integer>             avatarColor  = avatarColorData;

    private MutableLiveData<PhoneNumber>         phoneNumberData = new MutableLiveData<>();
    private final LiveData<PhoneNumber>         phoneNumber  = phoneNumberData;

    private MutableLiveData<Contact>             contactData     = new MutableLiveData<>();
    private final LiveData<Contact>             contact      = contactData;

    private MutableLiveData<List<ProfileItem>>   actionsData     = new MutableLiveData<>();
    private final LiveData<List<ProfileItem>>   actions      = actionsData;

    private MutableLiveData<PhoneNumber>         selectedNumberData = new MutableLiveData<>();
    private final LiveData<PhoneNumber>         selectedNumber     = selectedNumberData;

    private MutableLiveData<RcsContactInfo>  contactInfoData = new MutableLiveData<>();
    private final LiveData<RcsContactInfo> contactInfo     = contactInfoData;

    /**
     * Public so the members injector can assign them; both stay null until loadContact triggers
     * injection.
     */
    public ContactsApi2 contactsManager;
    public ContactBlockingManager blacklistManager;

    public ContactProfileViewModel(Application application) {
        super(application);
    }

    // Accessors for the background contact loader.
    public static MutableLiveData<Contact> getContactData(ContactProfileViewModel model) {
        return model.contactData;
    }

    public static MutableLiveData<PhoneNumber> getPhoneNumberData(ContactProfileViewModel model) {
        return model.phoneNumberData;
    }

    public static MutableLiveData<List<ProfileItem>> getActionsData(ContactProfileViewModel model) {
        return model.actionsData;
    }

    public LiveData<Integer> getAvatarColor() {
        return avatarColor;
    }

    /**
     * Flips the starred flag on the cached Contact object itself, saves the new flag through
     * ContactUtils, then posts the same object again so observers refresh; with no contact loaded
     * nothing happens.
     */
    public void toggleFavorite(final Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Contact contactValue = contactData.getValue();
        if (contactValue != null) {
            contactValue.setStarred(!contactValue.isStarred());
            ContactUtils.setStarred(context, contactValue, contactValue.isStarred());
            contactData.postValue(contactValue);
        }
    }

    public void loadContact(final PhoneNumber phoneNumber) {
        Intrinsics.checkParameterIsNotNull(phoneNumber, "phoneNumber");

        ((RcsApplication) getApplication()).getLocalRcsComponent().inject(this);

        // Dependencies are injected just above, before contactsManager is read below; these
        // setValue calls tie this method to the main thread.
        phoneNumberData.setValue(phoneNumber);
        selectedNumberData.setValue(phoneNumber);

        // The color depends only on the number string.
        avatarColorData.setValue(BaseAvatarDrawable.colorFor(phoneNumber.getNumber()));

        contactData.setValue(contactsManager.getContactByNumber(phoneNumber));
        contactInfoData.setValue(ContactsApi2.getContactInfo(phoneNumber));
        // Actions start empty, and while they stay empty updateSelectedNumber ignores every
        // number.
        actionsData.setValue((List) CollectionsKt.emptyList());

        refreshContactAsync();

        // Guarded so a repeated loadContact call does not register twice, which EventBus rejects
        // with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        EventBusUtils.registerSubscriber(this);
    }

    public LiveData<PhoneNumber> getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * The number and info are posted and applied later, while the contact is set at once, so
     * observers can see the new contact before the new number.
     */
    public void postPhoneNumber(PhoneNumber phoneNumber) {
        Intrinsics.checkParameterIsNotNull(phoneNumber, "phoneNumber");
        phoneNumberData.postValue(phoneNumber);
        contactInfoData.postValue(ContactsApi2.getContactInfo(phoneNumber));
        contactData.setValue(contactsManager.getContactByNumber(phoneNumber));
    }

    /**
     * Meant for use after loadContact has set a number. A null value takes the Intrinsics.throwNpe() path instead
     * of being returned.
     */
    public PhoneNumber requirePhoneNumber() {
        Object value = phoneNumber.getValue();
        if (value == null) {
            Intrinsics.throwNpe();
        }
        return (PhoneNumber) value;
    }

    /**
     * Only numbers listed as PHONE items in the current actions are accepted; for example, right
     * after loadContact, with actions empty, a call with any number changes nothing.
     */
    public void updateSelectedNumber(PhoneNumber phoneNumber) {
        Intrinsics.checkParameterIsNotNull(phoneNumber, "phoneNumber");
        if (isPhoneProfileItem(actionsData.getValue(), phoneNumber)) {
            selectedNumberData.postValue(phoneNumber);
            contactInfoData.postValue(ContactsApi2.getContactInfo(phoneNumber));
        }
    }

    /**
     * Compares each item's string value with PhoneNumbers.isSameNumberAsString rather than plain
     * equality; a null list gives false.
     */
    private boolean isPhoneProfileItem(List<ProfileItem> items, PhoneNumber number) {
        if (items == null) {
            return false;
        }
        for (ProfileItem item : items) {
            if (item.getType() == ProfileItem.ProfileItemType.PHONE && PhoneNumbers.isSameNumberAsString(number, item.getValue())) {
                return true;
            }
        }
        return false;
    }

    public LiveData<Contact> getContact() {
        return contact;
    }

    public LiveData<List<ProfileItem>> getActions() {
        return actions;
    }

    public LiveData<PhoneNumber> getSelectedNumber() {
        return selectedNumber;
    }

    /**
     * Same rule as requirePhoneNumber, applied to the selected number.
     */
    public PhoneNumber requireSelectedNumber() {
        Object value = selectedNumber.getValue();
        if (value == null) {
            Intrinsics.throwNpe();
        }
        return (PhoneNumber) value;
    }

    public LiveData<RcsContactInfo> getContactInfo() {
        return contactInfo;
    }

    public void onPermissionsGranted() {
        Timber.d("permissionsGranted");
        resolveContact();
    }

    /**
     * Checks the main number, not the selected one, through ContactsApi.isImBlocked;
     * blacklistManager is not consulted.
     */
    public boolean isNumberBlocked() {
        return ContactsApi.isImBlocked(phoneNumberData.getValue());
    }

    public boolean isFavorite() {
        final Contact contactValue = contact.getValue();
        return contactValue != null && contactValue.isStarred();
    }

    public void reload() {
        resolveContact();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        EventBus.getDefault().unregister(this);
        EventBusUtils.unregisterSubscriber(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCapabilitiesReceived(CallStateEvent ev) {
        Intrinsics.checkParameterIsNotNull(ev, "ev");
        final PhoneNumber value = phoneNumberData.getValue();
        // Events for other numbers are ignored; the match is against the main number, not the
        // selected one.
        if (!PhoneNumber.areSameNumbers(value, ev.number)) {
            return;
        }
        Timber.v("onEventCapabilitiesReceived for " + ev.number + " " + ev.capabilities, new Object[0]);
        RcsContactInfo contactInfo;
        // With no capabilities, or none for an RCS service, the cached info (fetched if absent)
        // has its capabilities cleared and is marked unregistered; otherwise info fetched for the
        // number takes the new capabilities and is marked registered. The result is posted even
        // when null.
        if (ev.capabilities == null || !ev.capabilities.isAnyRCSServiceSupported()) {
            contactInfo = contactInfoData.getValue();
            if (contactInfo == null) {
                contactInfo = ContactsApi2.getContactInfo(phoneNumberData.getValue());
            }
            if (contactInfo != null) {
                contactInfo.resetCapabilities();
            }
            if (contactInfo != null) {
                contactInfo.markUnregistered();
            }
        } else {
            contactInfo = ContactsApi2.getContactInfo(phoneNumberData.getValue());
            if (contactInfo != null) {
                contactInfo.setCapabilities(ev.capabilities);
                contactInfo.markRegistered();
            }
        }
        contactInfoData.postValue(contactInfo);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventContactList(ContactIdGroups ev) {
        Intrinsics.checkParameterIsNotNull(ev, "ev");
        Timber.d("onEventContactList");
        // A change in the contact list can alter or remove this contact, so it is looked up again.
        resolveContact();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventImsRegistration(FlagValue ev) {
        Intrinsics.checkParameterIsNotNull(ev, "ev");
        // The event value is only logged; the contact info is fetched again for the main number
        // regardless.
        Timber.v("handleImsConnected: " + ev.empty, new Object[0]);
        contactInfoData.postValue(ContactsApi2.getContactInfo(phoneNumberData.getValue()));
    }

    private void resolveContact() {
        Contact contactData = this.contactData.getValue();
        // First re-reads the cached contact by id; if nothing is cached or that id no longer
        // resolves, it falls back to a lookup by the main number.
        if (contactData == null || (contactData = contactsManager.getContactById(contactData.getId())) == null) {
            contactData = contactsManager.getContactByNumber(phoneNumberData.getValue());
        }
        if (contactData != null) {
            final Contact.Phone[] phones = contactData.getPhones();
            // If the contact's phones no longer include the main number, the contact's primary
            // number takes its place. For example, main number A, phones B and C, primary B: B
            // becomes the main number and its info is loaded. A null phone array or null primary
            // leaves A, and the selected number is never touched here.
            if (phones != null && Arrays.stream(phones).noneMatch((t) -> PhoneNumber.areSameNumbers(t.getNumber(), phoneNumberData.getValue()))) {
                final PhoneNumber primaryPhoneNumber = contactData.getPrimaryPhoneNumber();
                if (primaryPhoneNumber != null) {
                    Timber.v("Contact phone number " + phoneNumberData.getValue() + " not found. Replacing the main number to " + primaryPhoneNumber, new Object[0]);
                    phoneNumberData.setValue(primaryPhoneNumber);
                    contactInfoData.setValue(ContactsApi2.getContactInfo(primaryPhoneNumber));
                }
            }
        }
        final Contact contact = contactData;
        // Set even when null, which clears the cached contact, and a background refresh follows.
        this.contactData.setValue(contact);
        refreshContactAsync();
    }

    private void refreshContactAsync() {
        // Anko's doAsync runs a ContactDetailsLoader built with this model off the calling thread.
        org.jetbrains.anko.AsyncKt.doAsync(this, (Function1) new ContactDetailsLoader(this));
    }
}
