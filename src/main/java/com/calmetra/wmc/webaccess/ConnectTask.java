/*
 * Opens the WebSocket connection for a WebSocketClient. It does nothing if the client is already
 * connected. Otherwise it builds a TLS context and installs it in the shared default
 * AsyncHttpClient, turns the configured ws or wss URL into http or https, and adds either a user
 * token or a resume id as a query parameter. It then starts the upgrade request, with
 * WebSocketConnectHandler receiving the socket and ConnectFutureCallback receiving completion.
 * Every early exit clears client.connecting so that a later connect call is accepted.
 */
package com.calmetra.wmc.webaccess;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpGet;
import com.calmetra.wmc.webaccess.utils.ServerConfig;
import com.calmetra.wmc.webaccess.utils.UserParamEncoder;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

/**
 * ConnectTask.
 * Creates a new connection to server.
 */

final class ConnectTask implements Runnable
{
	final WebSocketClient client;
	final Context context;
	final String token;
	final String sessionHeader;

	ConnectTask(final WebSocketClient client, final Context context, final String token, final String sessionHeader)
	{
		this.client = client;
		this.context = context;
		this.token = token;
		this.sessionHeader = sessionHeader;
	}

	@Override
	public final void run()
	{
		// if already connected do nothing
		if (client.isConnected())
		{
			client.logger.debug("Web.WebSocketClient", "WebSocket already connected");
			client.connecting = false;
			return;
		}

		SSLContext sslContext;
		try
		{
			// If Play Services can't install or update the security provider, TLSv1.2 is never
			// requested and the code falls back to the generic "TLS" protocol.
			ProviderInstaller.installIfNeeded(context);
			sslContext = SSLContext.getInstance("TLSv1.2");
		}
		catch (GooglePlayServicesRepairableException e)
		{
			client.logger.debug("Web.WebSocketClient", e.getClass().getName() + " : " + e.getMessage());
			try
			{
				sslContext = SSLContext.getInstance("TLS");
			}
			catch (NoSuchAlgorithmException e2)
			{
				client.logger.debug("Web.WebSocketClient", e2.getClass().getName() + " : " + e2.getMessage());
				client.connecting = false;
				client.onClose(-1, e2.getMessage());
				return;
			}
		}
		catch (NoSuchAlgorithmException e)
		{
			client.logger.debug("Web.WebSocketClient", e.getClass().getName() + " : " + e.getMessage());
			client.connecting = false;
			client.onClose(-1, e.getMessage());
			return;
		}
		catch (GooglePlayServicesNotAvailableException e)
		{
			client.logger.debug("Web.WebSocketClient", e.getClass().getName() + " : " + e.getMessage());
			try
			{
				sslContext = SSLContext.getInstance("TLS");
			}
			catch (NoSuchAlgorithmException e2)
			{
				client.logger.debug("Web.WebSocketClient", e2.getClass().getName() + " : " + e2.getMessage());
				client.connecting = false;
				client.onClose(-1, e2.getMessage());
				return;
			}
		}

		try
		{
			// Null arguments select the platform's default key and trust managers. A
			// KeyManagementException is only logged, and the connection still goes ahead.
			sslContext.init(null, null, null);
		}
		catch (KeyManagementException e1)
		{
			client.logger.debug("Web.WebSocketClient", e1.getClass().getName() + " : " + e1.getMessage());
		}

		sslContext.createSSLEngine();

		// This replaces the TLS context of the process-wide default client, so it applies to every
		// other request made through that instance.
		AsyncHttpClient.getDefaultInstance().getSSLSocketMiddleware().setSSLContext(sslContext);

		// Make sure the server URL uses an http(s) scheme
		if (ServerConfig.url.startsWith("wss://"))
			ServerConfig.url = ServerConfig.url.replaceFirst("wss://", "https://");
		else if (ServerConfig.url.startsWith("ws://"))
			ServerConfig.url = ServerConfig.url.replaceFirst("ws://", "http://");

		// ServerConfig.url was rewritten in place above, so the http or https scheme stays for
		// later connects. With an empty resumeId a new session is requested with the encoded token
		// (u); otherwise the session is resumed with the id (r).
		String serverUrl = ServerConfig.url;
		if (TextUtils.isEmpty(client.resumeId))
			serverUrl += "?u=" + UserParamEncoder.encode(token, client.logger);
		else
			serverUrl += "?r=" + client.resumeId;

		AsyncHttpGet wsRequest = new AsyncHttpGet(serverUrl);
		// Header w_r carries the encodedData argument that was passed to WebSocketClient.connect.
		wsRequest.addHeader("w_r", sessionHeader);

		client.logger.debug("Web.WebSocketClient", "Connecting to: " + serverUrl);

		AsyncHttpClient.getDefaultInstance().websocket(wsRequest, ServerConfig.url.startsWith("https") ? "https" : "http",
				new WebSocketConnectHandler(this)).setCallback(new ConnectFutureCallback(this));
	}

}
