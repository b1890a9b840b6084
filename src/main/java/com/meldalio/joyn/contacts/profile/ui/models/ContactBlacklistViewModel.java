/*
 * Tracks the blocked state of one phone number and the block dialog title as LiveData for the
 * profile screen. bindContact must run first: it injects dependencies, stores the number, posts
 * the initial blocked flag and registers for EventBus block events. updateContact later swaps the
 * number without registering again. Block and unblock requests go through the parent class's
 * READ_CONTACTS check, each with its own follow-up action. Block events for the current number
 * update the flag until onCleared unregisters the model.
 */
package com.meldalio.joyn.contacts.profile.ui.models;

import android.Manifest;
import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.StringRes;

import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.contacts.PhoneNumberEvent;
import com.meldalio.joyn.permissions.ui.models.PermissionsAndroidViewModel;
import com.meldalio.rcslib.core.api.contacts.ContactBlockingManager;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import com.meldalio.rcslib.core.telephony.PhoneNumbers;
import com.meldalio.rcslib.utils.livedata.SingleEventLiveData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class ContactBlacklistViewModel extends PermissionsAndroidViewModel {
    /**
     * Written through getDialogTitleSource and exposed to observers only as the read-only
     * dialogTitle view of the same object.
     */
    private SingleEventLiveData<BlockDialogTitle> dialogTitleSource = new SingleEventLiveData<>();

    private final LiveData<BlockDialogTitle> dialogTitle = dialogTitleSource;

    /**
     * Every write uses postValue, because writes come both from callers and from EventBus
     * background delivery.
     */
    private MutableLiveData<Boolean> blockedState = new MutableLiveData<Boolean>();

    private final LiveData<Boolean> blockedStateLiveData = blockedState;

    public ContactBlockingManager blacklistHelper;

    private PhoneNumber currentNumber;

    public ContactBlacklistViewModel(Application application) {
        super(application);
    }

    public final ContactBlockingManager getBlacklistHelper() {
        return blacklistHelper;
    }

    public final void bindContact(PhoneNumber contact) {
        ((RcsApplication) getApplication()).getLocalRcsComponent().inject(this);
        this.currentNumber = contact;
        // postValue applies the value later on the main thread, so getValue right after this still
        // returns the previous flag. For example, isBlocked() called straight after the first bind
        // returns false even for a blocked number.
        blockedState.postValue(ContactBlockingManager.isBlocked(contact));
        // The isRegistered guard lets bindContact run more than once without EventBus rejecting a
        // second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public final LiveData<BlockDialogTitle> getDialogTitle() {
        return dialogTitle;
    }

    /**
     * Unlike bindContact, this neither injects nor registers, so block events only arrive if
     * bindContact ran earlier.
     */
    public final void updateContact(PhoneNumber contact) {
        this.currentNumber = contact;
        blockedState.postValue(ContactBlockingManager.isBlocked(contact));
    }

    public final LiveData<Boolean> getBlockedStateLiveData() {
        return blockedStateLiveData;
    }

    public final Boolean isBlocked() {
        Boolean isBlocked = blockedState.getValue();
        // Returns false while no value has been delivered, so the result is never null.
        return isBlocked == null ? Boolean.valueOf(false) : isBlocked;
    }

    public final void requestPermissionAndBlock() {
        // Requests READ_CONTACTS under request code 0 with BlockTitleUpdater as the follow-up. The
        // unblock variant below uses the same code with BlockToggleAction.
        checkAndRequestPermissions(new String[]{
                Manifest.permission.READ_CONTACTS
        }, 0, new BlockTitleUpdater(this));
    }

    public final void requestPermissionAndUnblock() {
        checkAndRequestPermissions(new String[]{
                Manifest.permission.READ_CONTACTS
        }, 0, new BlockToggleAction(this));
    }

    @Override
    protected final void onPermissionsGranted() {
        // Runs when the parent class reports the permissions as granted. It re-enters the
        // permission check with BlockTitleUpdater as the follow-up.
        requestPermissionAndBlock();
    }

    @Override
    protected final void onCleared() {
        super.onCleared();
        // Unregisters so the bus stops holding this model and delivering events to it once it is
        // cleared.
        EventBus.getDefault().unregister(this);
    }

    /**
     * BACKGROUND mode can deliver this off the main thread, which is why the flag is updated with
     * postValue rather than setValue.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public final void onContactBlockEvent(PhoneNumberEvent ev) {
        // Events for other numbers are ignored. The comparison uses the latest number from
        // bindContact or updateContact: after updateContact(B), an event for A no longer changes
        // the flag.
        if (PhoneNumbers.isSameNumberAsString(currentNumber, ev.getPhoneNumber())) {
            blockedState.postValue(ev.isSelected());
        }
    }

    /**
     * These static accessors let the lambda classes in this package reach the private fields.
     */
    static final SingleEventLiveData<BlockDialogTitle> getDialogTitleSource(ContactBlacklistViewModel viewModel) {
        return viewModel.dialogTitleSource;
    }

    static final MutableLiveData<Boolean> getBlockedState(ContactBlacklistViewModel viewModel) {
        return viewModel.blockedState;
    }

    static final PhoneNumber getCurrentNumber(ContactBlacklistViewModel viewModel) {
        return viewModel.currentNumber;
    }

    /**
     * Wraps the string resource id of a dialog title. Equality depends only on that id, so new
     * BlockDialogTitle(r).equals(new BlockDialogTitle(r)) is true and both hash alike.
     */
    public static final class BlockDialogTitle {
        private final int titleRes;

        public BlockDialogTitle(@StringRes
                int titleRes) {
            this.titleRes = titleRes;
        }

        public final int getTitleRes() {
            return titleRes;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o instanceof BlockDialogTitle) {
                BlockDialogTitle request = (BlockDialogTitle) o;
                if (titleRes == request.titleRes) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public int hashCode() {
            // The id itself is the hash, which stays consistent with equals comparing only
            // titleRes.
            return titleRes;
        }

        @Override
        public String toString() {
            return "FeedbackRequest(title=" + titleRes + ")";
        }
    }
}
