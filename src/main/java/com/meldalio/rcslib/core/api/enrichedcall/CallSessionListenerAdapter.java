package com.meldalio.rcslib.core.api.enrichedcall;

/**
 * This adapter class provides empty implementations
 * of the methods from {@link CallSessionListener}.
 *
 * Any custom listener that cares only about a subset of the methods of
 * {@link CallSessionListener} can simply subclass this adapter class
 * instead of implementing the interface directly.
 *
 */
public abstract class CallSessionListenerAdapter implements CallSessionListener
{
    /** {@inheritDoc} */
    @Override
    public void onStarted() {}

    /** {@inheritDoc} */
    @Override
    public void onProgress(long currentValue, long maxValue) {}

    /** {@inheritDoc} */
    @Override
    public void onFinished(String fileUrl, String thumbnailUrl) {}

    /** {@inheritDoc} */
    @Override
    public void onError() {}
}
