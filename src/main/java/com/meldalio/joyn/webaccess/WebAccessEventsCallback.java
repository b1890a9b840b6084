/*
 * Serves as the ChatHistoryHost handed to the history bridge. It stores only the module.
 */
package com.meldalio.joyn.webaccess;

import com.meldalio.rcslib.webaccess.WebHistoryAdapter;

final class WebAccessEventsCallback implements
        WebHistoryAdapter.ChatHistoryHost {

    private final WebAccessModule module;

    WebAccessEventsCallback(WebAccessModule module) { this.module = module; }

}
