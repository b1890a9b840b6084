/*
 * Rebuilds WebLinkMetadata objects from a Parcel and allocates typed arrays of them, as
 * Parcelable.Creator requires.
 */
package com.meldalio.rcslib.utils.web;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A WebLinkMetadata Creator
 */
final class WebLinkMetadataCreator implements Parcelable.Creator
{

	@Override
	public final Object createFromParcel(Parcel parcel)
	{
		return new WebLinkMetadata(parcel);
	}

	@Override
	public final Object[] newArray(int size)
	{
		return new WebLinkMetadata[size];
	}
}
