/*
 * A deferred job that, when run, asks the owner's account controller to place an ordinary call to
 * the stored peer.
 */
package com.meldalio.rcslib.webaccess;

final class CsCallStarter implements Runnable {
    final WebAccessCalls owner;
    final String peer;

    CsCallStarter(WebAccessCalls owner, String peer) {
        this.owner = owner;
        this.peer = peer;
    }

    @Override
    public final void run() {
        owner.service.getAccountController().startCall(peer);
    }
}
