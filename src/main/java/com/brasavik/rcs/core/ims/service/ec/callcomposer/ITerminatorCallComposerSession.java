/*
 * Adds no members to ICallComposerSession; implementing it only tags a session type.
 */
package com.brasavik.rcs.core.ims.service.ec.callcomposer;

public interface ITerminatorCallComposerSession extends ICallComposerSession {
}
