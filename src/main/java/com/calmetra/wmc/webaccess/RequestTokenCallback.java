package com.calmetra.wmc.webaccess;

import android.text.TextUtils;

import com.calmetra.wmc.webaccess.callbacks.RequestCallback;
import com.calmetra.wmc.webaccess.callbacks.RequestCodeCallback;
import com.calmetra.wmc.webaccess.utils.Preferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback for the code request: passes on the received code, stores the session token and reports the result.
 * On a request error the WebSocket client is disconnected and the result is reported as failed.
 */
final class RequestTokenCallback implements RequestCallback
{
	final WebAccess webAccess;
	final long requestTime;
	final RequestCodeCallback callback;

	RequestTokenCallback(final WebAccess webAccess, final long requestTime, final RequestCodeCallback callback)
	{
		this.webAccess = webAccess;
		this.requestTime = requestTime;
		this.callback = callback;
	}

	@Override
	public final void onError(final int code, final String message)
	{
		// Both paths stop the disconnect timer first.
		webAccess.stopDisconnectTimer();
		webAccess.disconnectWebSocketClient();
		callback.onResult(false, null);
	}

	@Override
	public final void onResult(final JSONObject response)
	{
		webAccess.stopDisconnectTimer();

		try
		{
			// getString throws JSONException when a key is absent, so code and sessionToken must
			// both be present for the callback to run.
			String code = response.getString("code");
			if (code != null)
			{
				long responseTime = System.currentTimeMillis();
				webAccess.setLastCode(code, responseTime, requestTime);
			}

			String token = response.getString("sessionToken");

			if (!TextUtils.isEmpty(token))
				Preferences.setWebAccessToken(webAccess.context, token);

			callback.onResult(true, code);
		}
		catch (final JSONException e)
		{
			// On a parse failure the client is disconnected and the result is reported as failed.
			webAccess.debug("Web.WebAccess", "Unable to parse code message=" + e.getMessage());
			webAccess.disconnectWebSocketClient();
			callback.onResult(false, null);
		}
	}
}
