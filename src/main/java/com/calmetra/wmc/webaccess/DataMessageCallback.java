package com.calmetra.wmc.webaccess;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.callback.DataCallback;

/**
 * Callback that handles incoming message as byte array.
 * The callback is internal of a class that implements web socket connection.
 */
final class DataMessageCallback implements DataCallback
{
	final WebSocketConnectHandler handler;

	DataMessageCallback(final WebSocketConnectHandler handler)
	{ this.handler = handler; }

	@Override
    public final void onDataAvailable(final DataEmitter dataEmitter, final ByteBufferList bb)
	{
		// The bytes are copied out before recycle hands the buffers back, so bb must not be used
		// afterwards.
		handler.task.client.onBinaryMessage(bb.getAllByteArray());
		bb.recycle();
	}
}
