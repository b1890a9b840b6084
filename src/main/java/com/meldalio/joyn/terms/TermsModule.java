/*
 * Empty module class whose instance is handed to the terms factories.
 */
package com.meldalio.joyn.terms;

public final class TermsModule {
}
