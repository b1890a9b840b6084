package com.meldalio.joyn.calls.precall;

import com.brasavik.rcs.provider.ec.EnrichedCallLog;

/**
 * Call Composer request which holds the call composer info together with a number
 */
public final class CallComposerRequest {

    private final EnrichedCallLog.CallComposer.Info info;
    private final String number;

    /**
     * Both values are stored as given and never changed. The number is a plain string, not a
     * PhoneNumber.
     */
    public CallComposerRequest(EnrichedCallLog.CallComposer.Info info, String number) {
        this.info = info;
        this.number = number;
    }

    /**
     * @return the call composer info
     */
    public EnrichedCallLog.CallComposer.Info getInfo() {
        return info;
    }

    /**
     * @return the number of this request
     */
    public String getNumber() {
        return number;
    }

}
