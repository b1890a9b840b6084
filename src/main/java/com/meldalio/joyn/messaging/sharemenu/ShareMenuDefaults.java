/*
 * Declares no members; it has only the implicit public constructor.
 */
package com.meldalio.joyn.messaging.sharemenu;

public final class ShareMenuDefaults {

}
