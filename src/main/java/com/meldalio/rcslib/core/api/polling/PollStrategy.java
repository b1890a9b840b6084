package com.meldalio.rcslib.core.api.polling;

import com.meldalio.rcslib.core.telephony.PhoneNumber;

/**
 * Main interface that stores all required methods for all defined polling
 * strategies.
 */
interface PollStrategy {

    /**
     * Requests the {@link PollingMonitor} start the polling process.
     */
    void refresh();

    /**
     * Requests the strategy to react on a changed number.
     *
     * @param number The changed number.
     */
    void onNumberChanged(PhoneNumber number);
}
