/*
 * Serves contact commands from web clients and forwards local contact changes to them as events.
 * Request methods read their parameters from the request JSON and call IWebAccessContacts. They
 * then either reply at once with a response message or hand a response callback to the contacts
 * layer. contactToJson turns contacts into JSON and asks IWebAccessChat for the cached
 * capabilities of each number. Listener methods build event messages and send them under a new
 * transaction id without a target client. subscribe and unsubscribe share a lock and flag, so the
 * listener is registered at most once at a time.
 */
package com.calmetra.wmc.webaccess.controllers;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.util.Base64;

import com.calmetra.wmc.webaccess.ChannelClient;
import com.calmetra.wmc.webaccess.WebAccess;
import com.calmetra.wmc.webaccess.interfaces.IWebAccessChat;
import com.calmetra.wmc.webaccess.interfaces.IWebAccessContacts;
import com.calmetra.wmc.webaccess.listeners.WebAccessContactsEventsListener;
import com.calmetra.wmc.webaccess.objects.WebCapabilities;
import com.calmetra.wmc.webaccess.objects.WebContact;
import com.calmetra.wmc.webaccess.objects.WebUri;
import com.calmetra.wmc.webaccess.utils.MessageBuilder;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controller to handle contacts related commands.
 * It also processes and sends contacts related events
 */
public final class WebContactsController implements WebAccessContactsEventsListener {
    WebAccess webAccess;
    private IWebAccessContacts contacts;
    private IWebAccessChat chat;
    private final Object lock = new Object();
    /**
     * Guarded by lock; true from a subscribe until the next unsubscribe.
     */
    private boolean subscribed;

    public WebContactsController(WebAccess webAccess, IWebAccessContacts contacts, IWebAccessChat chat) {
        this.webAccess = webAccess;
        this.contacts = contacts;
        this.chat = chat;
    }

    /**
     * Transform the contacts that have phone numbers in a json array
     */
    static JSONArray contactsToJson(WebContactsController controller, List<WebContact> contactList) throws JSONException {
        // Contacts with no numbers are skipped, and so is any whose JSON comes out empty. The
        // controller is passed in because contactToJson is an instance method that needs the chat
        // capabilities cache.
        JSONArray array = new JSONArray();
        for (WebContact contact : contactList) {
            if (contact.getNumbersCount() != 0) {
                JSONObject obj = controller.contactToJson(contact);
                if (obj.length() > 0) {
                    array.put(obj);
                }
            }
        }
        return array;
    }

    /**
     * Transform a list of uris in a json array
     */
    static JSONArray urisToJson(List<WebUri> uris) throws JSONException {
        JSONArray array = new JSONArray();
        // Each uri contributes only its non-null fields. A uri with peer, alias and contactId all
        // null is dropped, so the array can be shorter than the list.
        for (WebUri uri : uris) {
            JSONObject obj = new JSONObject();
            if (uri.getPeer() != null) {
                obj.put("peer", uri.getPeer());
            }
            if (uri.getAlias() != null) {
                obj.put("alias", uri.getAlias());
            }
            if (uri.getContactId() != null) {
                obj.put("contactId", uri.getContactId());
            }
            if (obj.length() > 0) {
                array.put(obj);
            }
        }
        return array;
    }

    /**
     * Transform a contact in a json
     */
    @NonNull
    final JSONObject contactToJson(WebContact contact) throws JSONException {
        // Each of id, name, firstName and surname is written only when the contact returns a
        // non-null value.
        final JSONObject newContact = new JSONObject();
        if (contact.getId() != null) {
            newContact.put("id", contact.getId());
        }
        if (contact.getDisplayName() != null) {
            newContact.put("name", contact.getDisplayName());
        }
        if (contact.getFirstName() != null) {
            newContact.put("firstName", contact.getFirstName());
        }
        if (contact.getSurname() != null) {
            newContact.put("surname", contact.getSurname());
        }
        // The numbers array is written whenever the list is non-null, even when empty, unlike the
        // emails array below.
        if (contact.getPhoneNumbers() != null) {
            JSONArray numbers = new JSONArray();
            for (WebContact.WebPhoneNumber number : contact.getPhoneNumbers()) {
                JSONObject phone = new JSONObject();
                phone.put("number", number.number);
                phone.put("label", number.label);
                // Capabilities come from a cache. With nothing cached, the number is sent without
                // imAvailable and isRcs, and a false capability is left out rather than sent as
                // false.
                WebCapabilities capabilities = chat.getCachedCapabilities(number.number);
                if (capabilities != null) {
                    if (capabilities.isImAvailable()) {
                        phone.put("imAvailable", true);
                    }
                    if (capabilities.isRcs()) {
                        phone.put("isRcs", true);
                    }
                }
                numbers.put(phone);
            }
            newContact.put("numbers", numbers);
        }
        if (contact.getEmails() != null) {
            JSONArray emails = new JSONArray();
            for (WebContact.WebEmail email : contact.getEmails()) {
                JSONObject mail = new JSONObject();
                mail.put("email", email.address);
                mail.put("label", email.label);
                emails.put(mail);
            }
            // An email list that yields no entries is not written at all.
            if (emails.length() > 0) {
                newContact.put("emails", emails);
            }
        }
        return newContact;
    }

    static void writeAvatar(String color, Bitmap bitmap, JSONObject obj) throws JSONException {
        // This is a package-visible entry point to the private putAvatar, for callers outside this
        // class.
        putAvatar(color, bitmap, obj);
    }

    private static void putAvatar(String color, Bitmap bitmap, final JSONObject obj) throws JSONException {
        // Color is set first. The image is added only when a bitmap is given: it is compressed as
        // a PNG at quality 100, then Base64-encoded with NO_WRAP so the string has no line breaks.
        obj.put("color", color);
        if (bitmap != null) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, buffer);
            String image = Base64.encodeToString(buffer.toByteArray(), Base64.NO_WRAP);
            obj.put("image", image);
        }
    }

    /**
     * Subscribe to contacts related events
     */
    public final void subscribe() {
        // The flag check makes repeated calls harmless; only the first call after construction or
        // unsubscribe registers this controller with contacts.
        synchronized (lock) {
            if (!subscribed) {
                contacts.subscribe(this);
                subscribed = true;
            }
        }
    }

    /**
     * Get blocked numbers
     */
    public final void getBlockedNumbers(final String transactionId, final ChannelClient m_client) {
        // The send happens after the try block, so a JSON error still sends whatever fields were
        // set before the error, possibly without a status.
        final List<String> numbers = contacts.getBlockedNumbers();
        final String action = MessageBuilder.buildPrefix("d",
                "res", "getBlockedNumbers");
        final JSONObject response = new JSONObject();
        try {
            response.put("tid", transactionId);

            // Numbers are copied one by one into a JSONArray, in the order the contacts layer
            // returns them.
            final JSONArray jsonArray = new JSONArray();
            for (String number : numbers) {
                jsonArray.put(number);
            }

            response.put("numbers", jsonArray);
            response.put("status", 200);
        } catch (JSONException e) {
            webAccess.debug("Web.ContactsController",
                    "Unable to create response for transactionId: " + transactionId + "action: " + "getBlockedNumbers" + "; code: " + e.getMessage());
        }
        final String msg = action + response.toString();
        webAccess.sendData(transactionId, msg, m_client);
    }

    /**
     * Get contacts
     */
    public final void getContacts(final String transactionId, JSONObject data, ChannelClient client) {
        // A missing offset starts at 0 and a missing count gives -1. Both are passed as they are
        // to the contacts layer, and ContactsResponseCallback sends the reply later.
        int offset = data.optInt("offset", 0);
        int count = data.optInt("count", -1);
        contacts.getContacts(offset, count, new ContactsResponseCallback(this, transactionId, client));
    }

    /**
     * Unsubscribe to contacts related events
     */
    public final void unsubscribe() {
        synchronized (lock) {
            // This mirrors subscribe: the contacts listener is removed only if one was registered,
            // so a second call does nothing.
            if (subscribed) {
                contacts.unsubscribe();
                subscribed = false;
            }
        }
    }

    /**
     * Get a  contact avatar bitmap
     */
    public final void getContactAvatar(String transactionId, JSONObject data, ChannelClient client) {
        // Without peer, the number is an empty string; without id, the id is -1. The same values
        // go both to the contacts layer and to the callback that builds the reply.
        String number = data.optString("peer", "");
        long id = data.optLong("id", -1);
        contacts.getContactAvatar(id, number, new AvatarResponseCallback(this, transactionId, client, id, number));
    }

    /**
     * Block contact numbers
     */
    public final void blockNumbers(String transactionId, JSONObject data, ChannelClient client) throws JSONException {
        // getJSONArray throws when numbers is missing or not an array. The exception reaches the
        // caller before anything is blocked or any reply is sent.
        JSONArray numbersList = data.getJSONArray("numbers");
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < numbersList.length(); i++) {
            numbers.add(numbersList.getString(i));
        }
        // The reply reports 200 without checking any result from blockNumbers.
        contacts.blockNumbers(numbers);
        final String action = MessageBuilder.buildPrefix("d",
                "res", "blockNumbers");
        final JSONObject response = new JSONObject();
        try {
            response.put("tid", transactionId);
            response.put("status", 200);
        } catch (JSONException e) {
            webAccess.debug("Web.ContactsController",
                    "Unable to create response for transactionId: " + transactionId + "action: " + "blockNumbers" + "; code: " + e.getMessage());
        }
        final String msg = action + response.toString();
        webAccess.sendData(transactionId, msg, client);
    }

    /**
     * Unblock contact numbers
     */
    public final void unblockNumbers(String transactionId, JSONObject data, ChannelClient client) throws JSONException {
        // This follows the same steps as blockNumbers: a bad numbers field throws before anything
        // changes, and the reply is always status 200.
        JSONArray numbersList = data.getJSONArray("numbers");
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < numbersList.length(); i++) {
            numbers.add(numbersList.getString(i));
        }
        contacts.unblockNumbers(numbers);
        final String action = MessageBuilder.buildPrefix("d",
                "res", "unblockNumbers");
        final JSONObject response = new JSONObject();
        try {
            response.put("tid", transactionId);
            response.put("status", 200);
        } catch (JSONException e) {
            webAccess.debug("Web.ContactsController",
                    "Unable to create response for transactionId: " + transactionId + "action: " + "unblockNumbers" + "; code: " + e.getMessage());
        }
        final String msg = action + response.toString();
        webAccess.sendData(transactionId, msg, client);
    }

    public final void getMostContacted(String transactionId, JSONObject data, ChannelClient client) {
        // Period defaults to 0 and count to -1 when absent; MostContactedHandler builds and sends
        // the reply.
        int period = data.optInt("period", 0);
        int count = data.optInt("count", -1);
        contacts.getMostContacted(period, count, new MostContactedHandler(this, transactionId, client));
    }

    /**
     * Contact added
     */
    @Override
    public void onContactAdded(WebContact newContact) {
        try {
            // Contacts without numbers produce no event, matching the filter in contactsToJson.
            if (newContact.getNumbersCount() == 0) {
                return;
            }
            final JSONObject obj = contactToJson(newContact);
            // Of the events here, only contactAdded adds the background color, looked up by
            // contact id.
            String color = contacts.getContactBackgroundColor(newContact.getId());
            obj.put("color", color);
            String action = MessageBuilder.buildPrefix("d",
                    "evt", "contactAdded");
            String message = action + obj.toString();
            // Events use a freshly created transaction id and the two-argument sendData, which
            // takes no ChannelClient.
            webAccess.sendData(webAccess.createTransactionId(), message);
        } catch (JSONException e) {
            webAccess.debug("Web.ContactsController", "Unable to send event for contact added" + "; code: " + e.getMessage());
        }
    }

    /**
     * Contact changed
     */
    @Override
    public void onContactChanged(WebContact updatedContact) {
        try {
            // A null or number-less contact is dropped silently, so clients get no update for it.
            if (updatedContact == null || updatedContact.getNumbersCount() == 0) {
                return;
            }
            final JSONObject obj = contactToJson(updatedContact);
            String action = MessageBuilder.buildPrefix("d", "evt",
                    "contactUpdated");
            String message = action + obj.toString();
            webAccess.sendData(webAccess.createTransactionId(), message);
        } catch (JSONException e) {
            webAccess.debug("Web.ContactsController", "Unable to send event for contact changed" + "; code: " + e.getMessage());
        }
    }

    /**
     * Contact deleted
     */
    @Override
    public void onContactDeleted(long id) {
        try {
            final JSONObject obj = new JSONObject();
            // The event carries only the id, with no other contact data.
            obj.put("id", id);
            String action = MessageBuilder.buildPrefix("d", "evt",
                    "contactDeleted");
            String message = action + obj.toString();
            webAccess.sendData(webAccess.createTransactionId(), message);
        } catch (JSONException e) {
            webAccess.debug("Web.ContactsController", "Unable to send event for contact deleted" + "; code: " + e.getMessage());
        }
    }

    /**
     * Contact photo changed
     */
    @Override
    public void onContactPhotoChanged(long id, String color, Bitmap avatar) {
        try {
            // A photo change is sent under the same contactUpdated action as a full update, but
            // holds only id, color and, when present, the image.
            String action = MessageBuilder.buildPrefix("d", "evt",
                    "contactUpdated");
            final JSONObject obj = new JSONObject();
            obj.put("id", id);
            putAvatar(color, avatar, obj);
            String message = action + obj.toString();
            webAccess.sendData(webAccess.createTransactionId(), message);
        } catch (JSONException e) {
            webAccess.debug("Web.ContactsController", "Unable to send event for contact photo changed" + "; code: " +
                    e.getMessage());
        }
    }

    /**
     * Number blocked
     */
    @Override
    public void onNumberBlocked(String number) {
        try {
            final JSONObject obj = new JSONObject();
            // The number is sent exactly as received from the contacts layer.
            obj.put("number", number);
            String action = MessageBuilder.buildPrefix("d", "evt",
                    "numberBlocked");
            String message = action + obj.toString();
            webAccess.sendData(webAccess.createTransactionId(), message);
        } catch (JSONException e) {
            webAccess.debug("Web.ContactsController", "Unable to send event for contact deleted" + "; code: " + e.getMessage());
        }
    }

    /**
     * Number unblocked
     */
    @Override
    public void onNumberUnblocked(String number) {
        try {
            final JSONObject obj = new JSONObject();
            // This mirrors onNumberBlocked, with the numberUnblocked action.
            obj.put("number", number);
            String action = MessageBuilder.buildPrefix("d", "evt",
                    "numberUnblocked");
            String message = action + obj.toString();
            webAccess.sendData(webAccess.createTransactionId(), message);
        } catch (JSONException e) {
            webAccess.debug("Web.ContactsController", "Unable to send event for contact deleted" + "; code: " + e.getMessage());
        }
    }
}
