/*
 * Implements the call log context as an empty adapter that only keeps a reference to the module.
 */
package com.meldalio.joyn.calls;

import com.meldalio.rcslib.core.api.calls.CallLogEntry;

final class CoreCallsAdapter implements CallLogEntry.CallLogContext {

    final CallComponents module;

    CoreCallsAdapter(CallComponents module) {
        this.module = module;
    }

}
