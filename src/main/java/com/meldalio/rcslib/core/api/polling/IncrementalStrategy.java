package com.meldalio.rcslib.core.api.polling;

import com.meldalio.rcslib.core.telephony.PhoneNumber;
import com.meldalio.rcslib.core.telephony.PhoneNumbers;
import com.meldalio.rcslib.utils.CollectionUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Implementation of an incremental polling strategy. A changed number that is
 * registered is added to the matched numbers, and on each refresh only the
 * unmatched numbers are recomputed from the matched ones. See
 * {@link PollingMonitor}.
 *
 */
final class IncrementalStrategy implements PollStrategy {

    private PollingMonitor monitor;

    IncrementalStrategy(PollingMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public final void refresh() {
        synchronized (PollingMonitor.LOCK) {
            // unmatchedNumbers is rebuilt from scratch on every refresh. matchedNumbers only grows
            // here.
            if (CollectionUtils.isNotEmpty(monitor.registeredNumbers)) {
                // clear the unmatched numbers list.
                monitor.unmatchedNumbers.clear();

                // Until onNumberChanged has matched a number, unmatched stays empty and contacts
                // are not queried.
                if (CollectionUtils.isNotEmpty(monitor.matchedNumbers)) {
                    // update unmatched contacts.
                    List<PhoneNumber> unmatched = PhoneNumbers.toPhoneNumberList(monitor.getContacts().getRcsContacts());
                    HashSet<PhoneNumber> uCollection = new HashSet<PhoneNumber>(unmatched);

                    // compute updated matched list.
                    Iterator<com.meldalio.rcslib.core.telephony.PhoneNumber> iterator = uCollection.iterator();
                    // Keeps only RCS contacts that are already matched. For example, matched {A}
                    // and RCS {A,D} give {A}.
                    while (iterator.hasNext()) {
                        PhoneNumber number = iterator.next();
                        if (!monitor.matchedNumbers.contains(number)) {
                            iterator.remove();
                        }
                    }

                    // expand the unmatched list.
                    monitor.unmatchedNumbers.addAll(uCollection);
                }

                // finish when nothing is left unmatched.
                if (!monitor.hasUnmatchedNumbers()) {
                    monitor.onPollingFinished();
                } else {
                    monitor.notifyCountsChanged();
                }
            } else {
                monitor.matchedNumbers.clear();
                monitor.unmatchedNumbers.clear();
            }
        }
    }

    @Override
    public final void onNumberChanged(PhoneNumber number) {
        synchronized (PollingMonitor.LOCK) {
            // Unregistered numbers are ignored. The nested refresh takes LOCK again on the same
            // thread, which is allowed.
            if (monitor.registeredNumbers.contains(number)) {
                monitor.matchedNumbers.add(number);
                this.refresh();
            }
        }
    }
}
