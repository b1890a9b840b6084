/*
 * Empty marker interface that declares no methods for implementers.
 */
package com.brasavik.rcs.core.ims.service.ec.callunanswered;

public interface ITerminatorCallUnansweredSession {
}
