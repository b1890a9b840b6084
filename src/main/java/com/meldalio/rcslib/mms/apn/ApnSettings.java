package com.meldalio.rcslib.mms.apn;

import android.text.TextUtils;

/**
 * A class to hold APN settings
 */
public final class ApnSettings
{
	/**
	 * Fields are set only by the constructor and have no setters, so an instance never changes
	 * after creation.
	 */
	private String	centerUrl;
	private int	port;
	private String	proxy;

	/**
	 * Constructor
	 */
	public ApnSettings(String centerUrl, String proxy, int port)
	{
		this.centerUrl = centerUrl;
		this.port = port;
		this.proxy = proxy;
	}

	/**
	 * Gets the MMSC address (URL)
	 */
	public final String getCenterUrl()
	{
		return centerUrl;
	}

	/**
	 * Gets the MMSC port number
	 */
	public final int getPort()
	{
		return port;
	}

	/**
	 * Gets the proxy host address
	 */
	public final String getProxy()
	{
		return proxy;
	}

	/**
	 * Checks whether a proxy is set in the entry or not
	 */
	public final boolean hasProxy()
	{
		// An empty proxy counts as no proxy, the same as null, so check this before using
		// getProxy().
		return !TextUtils.isEmpty(proxy);
	}

	@Override
	public final String toString()
	{
		// @formatter:off
		return new StringBuilder().append("{ centerUrl: ").append(centerUrl)
									.append(", port: ").append(port)
									.append(", proxy: ").append(proxy)
									.append(" }").toString();
		// @formatter:on
	}
}
