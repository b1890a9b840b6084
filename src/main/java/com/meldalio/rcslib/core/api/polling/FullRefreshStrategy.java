/*
 * Rebuilds the monitor's matched and unmatched sets from scratch on every refresh, holding
 * PollingMonitor.LOCK. Matched becomes every contact number that is registered; unmatched becomes
 * the RCS contact numbers that are also in matched. It then either ends polling or reports new
 * counts. A changed number simply triggers the same full refresh.
 */
package com.meldalio.rcslib.core.api.polling;

import com.meldalio.rcslib.core.telephony.PhoneNumber;
import com.meldalio.rcslib.core.telephony.PhoneNumbers;
import com.meldalio.rcslib.utils.CollectionUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Polling strategy that recomputes the matched and unmatched numbers from the
 * contacts on every refresh.
 */
final class FullRefreshStrategy implements PollStrategy {

    private PollingMonitor monitor;
    
    FullRefreshStrategy(PollingMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public final void refresh() {
        // Same lock that PollingMonitor and IncrementalStrategy take when writing the number sets.
        synchronized (PollingMonitor.LOCK) {
            if (CollectionUtils.isNotEmpty(monitor.registeredNumbers)) {
                // update matched contacts.
                List<PhoneNumber> matched = PhoneNumbers.toPhoneNumberList(monitor.getContacts().getAllContacts());
                // Copying into HashSets removes duplicate numbers from the contact lists.
                HashSet<PhoneNumber> mCollection = new HashSet<PhoneNumber>(matched);
                // update unmatched contacts.
                List<PhoneNumber> unmatched = PhoneNumbers.toPhoneNumberList(monitor.getContacts().getRcsContacts());
                HashSet<PhoneNumber> uCollection = new HashSet<PhoneNumber>(unmatched);

                // compute matched contact list.
                Iterator<com.meldalio.rcslib.core.telephony.PhoneNumber> iterator = mCollection.iterator();
                // Example: registered {A,B}, all contacts {A,B,C}, RCS contacts {B,C} give matched
                // {A,B} and then unmatched {B}.
                while (iterator.hasNext()) {
                    PhoneNumber number = iterator.next();
                    if (!monitor.registeredNumbers.contains(number)) {
                        iterator.remove();
                    }
                }

                // compute unmatched contact list.
                iterator = uCollection.iterator();
                while (iterator.hasNext()) {
                    PhoneNumber number = iterator.next();
                    if (!mCollection.contains(number)) {
                        iterator.remove();
                    }
                }

                // update the matched numbers.
                monitor.matchedNumbers.clear();
                monitor.matchedNumbers.addAll(mCollection);

                // update the unmatched numbers.
                monitor.unmatchedNumbers.clear();
                monitor.unmatchedNumbers.addAll(uCollection);
                
                // stop on any unmatched numbers.
                if (!monitor.hasUnmatchedNumbers()) {
                    monitor.onPollingFinished();
                } else {
                    monitor.notifyCountsChanged();
                }
            } else {
                // With no registered numbers both sets are emptied and no listener is notified.
                monitor.matchedNumbers.clear();
                monitor.unmatchedNumbers.clear();
            }
        }
    }

    @Override
    public void onNumberChanged(PhoneNumber number) {
        // The number is ignored; any change triggers a full recomputation.
        refresh();
    }

}
