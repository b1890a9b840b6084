/*
 * Dagger members injector for FileTransferAcceptFragment. create builds it with one provider per
 * injected field. Each injectMembers call pulls a value from every provider and stores it in the
 * fragment's package-private contacts, fileTransfer and chatService fields.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.api.messaging.MessagingApi2;
import com.meldalio.rcslib.core.api.messaging.MessagingApi3;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class FileTransferAcceptFragmentMembersInjector implements MembersInjector<FileTransferAcceptFragment> {
    private static final boolean assertionsOff;

    static {
        assertionsOff = true;
    }

    /**
     * One provider per injected fragment field, matched by type.
     */
    private final Provider<ContactsApi2> contactsProvider;
    private final Provider<MessagingApi2> fileTransferProvider;
    private final Provider<MessagingApi3> chatServiceProvider;

    private FileTransferAcceptFragmentMembersInjector(Provider<ContactsApi2> contactsProvider,
                                                      Provider<MessagingApi2> fileTransferProvider,
                                                      Provider<MessagingApi3> chatServiceProvider) {
        if (!assertionsOff && contactsProvider == null) {
            throw new AssertionError();
        }
        this.contactsProvider = contactsProvider;
        if (!assertionsOff && fileTransferProvider == null) {
            throw new AssertionError();
        }
        this.fileTransferProvider = fileTransferProvider;
        if (!assertionsOff && chatServiceProvider == null) {
            throw new AssertionError();
        }
        this.chatServiceProvider = chatServiceProvider;
    }

    @Override
    public final void injectMembers(FileTransferAcceptFragment instance) {
        // A null fragment fails fast with NullPointerException before any provider is called.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The providers are asked again on every injection, so what the fragment receives depends
        // on each provider's scoping.
        instance.contacts = contactsProvider.get();
        instance.fileTransfer = fileTransferProvider.get();
        instance.chatService = chatServiceProvider.get();
    }

    /**
     * Static factory; the constructor is private, so this is the only way to obtain an injector.
     */
    public static MembersInjector<FileTransferAcceptFragment> create(Provider<ContactsApi2> contactsProvider,
                                                                     Provider<MessagingApi2> fileTransferProvider,
                                                                     Provider<MessagingApi3> chatServiceProvider) {
        return new FileTransferAcceptFragmentMembersInjector(contactsProvider, fileTransferProvider, chatServiceProvider);
    }
}
