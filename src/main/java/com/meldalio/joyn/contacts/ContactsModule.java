/*
 * An empty type that the factories and adapters receive and keep; it holds no state.
 */
package com.meldalio.joyn.contacts;

public final class ContactsModule {
}
