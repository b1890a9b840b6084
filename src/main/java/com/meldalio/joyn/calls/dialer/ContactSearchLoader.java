/*
 * Searches contacts on a background thread for the typed query. The constructor injects the
 * ContactsApi2 and strips the query to dialable characters. loadInBackground then scans every
 * contact and keeps those whose display name matches the PatternMatcher, or any of whose numbers
 * contains the query according to QueryMatcher. Each kept contact becomes a scored ContactEntry,
 * and the list is sorted with SearchResultComparator.
 */
package com.meldalio.joyn.calls.dialer;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.calls.dialer.util.NumberClassifiers;
import com.meldalio.joyn.calls.dialer.util.PatternMatcher;
import com.meldalio.joyn.preferences.JoynPreferences;
import com.meldalio.rcslib.core.api.contacts.Contact;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import timber.log.Timber;

/**
 * Searches the contact store for contacts whose name or number matches
 * the query.
 *
 */
public final class ContactSearchLoader extends AsyncTaskLoader {
    /**
     * Package-private so ContactSearchLoaderInjector can assign it during the inject call in the
     * constructor; loadInBackground relies on it being set by then.
     */
    ContactsApi2 contactManager;
    private String query;

    public ContactSearchLoader(Context context, String query) {
        super(context);
        RcsApplication.getRcsComponent().inject(this);
        // Both matchers and the empty check see only this stripped form, so a query with no
        // dialable characters yields an empty list.
        this.query = PatternMatcher.stripNonDialable(query, NumberClassifiers.getClassifier());
    }

    @Override
    public final Object loadInBackground() {
        // If there is no query, do not return all contacts.
        if(TextUtils.isEmpty(query)) {
            return Collections.emptyList();
        }

        PatternMatcher patternMatcher = new PatternMatcher(query);
        QueryMatcher queryMatcher = new QueryMatcher(query);
        List<ContactEntry> result = new ArrayList<ContactEntry>();

        for (Contact contact : contactManager.getContacts()) {
            // Checked once per contact; a cancelled load returns null instead of a partial list.
            if (isLoadInBackgroundCanceled()) {
                Timber.d("Dialer loader for " + query + "canceled.");
                return null;
            }

            boolean sig = false;
            if (!patternMatcher.matches(contact.getDisplayName())) {
                for (int i = 0; i < contact.getPhones().length; i++) {
                    if (queryMatcher.containsQuery(contact.getPhones()[i].getNumber().getNumber())) {
                        sig = true;
                        break;
                    }
                }
            } else {
                sig = true;
            }
            if (sig) {
                ContactEntry resultContact = new ContactEntry(contact.getId(),
                                                              contact.getPreferredName(JoynPreferences.isContactsOrderLastName(getContext())),
                                                              contact.getPrimaryNumberString());
                // getRanges reflects the matches call made for this contact's name at the check
                // above; a failed name match leaves it empty, so the score starts at 0.
                int score = patternMatcher.getRanges().size();
                for (Contact.Phone phone : contact.getPhones()) {
                    String number = phone.getNumber().toString();
                    List<QueryMatcher.Span> matches = queryMatcher.findMatches(number);
                    // Non-matching phones are still added with count 0, so every phone is listed
                    // and they sort after the matching ones.
                    if (matches.isEmpty()) {
                        resultContact.addPhone(phone, 0);
                    } else {
                        resultContact.addPhone(phone, matches.size());
                        // Example: query "12" on number "1212" gives spans (0,2) and (2,4), adding
                        // 2 to the score.
                        score += matches.size();
                    }
                }
                resultContact.setScore(score);
                resultContact.sortPhones();
                result.add(resultContact);
            }
        }

        Collections.sort(result, new SearchResultComparator(this));
        return result;
    }

    @Override
    protected final boolean onCancelLoad() {
        super.onCancelLoad();
        return true;
    }

    @Override
    protected final void onStartLoading() {
        // Starts a new load on every start rather than delivering an earlier result.
        forceLoad();
    }

}
